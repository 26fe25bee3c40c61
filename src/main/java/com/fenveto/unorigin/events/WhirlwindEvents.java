/*
 * Drives the server-side wind abilities once per player tick, based on marker strings in the
 * player's m_19880_ set. One-shot markers (air blast, cyclone) are removed as soon as they are
 * read, so each fires once. Flight and shield are checked again every tick, and neither runs while
 * the aura-depleted marker is present. Two static collections shared by all players carry state
 * between ticks: flightGranted remembers whom this class gave flight to, and cycloneTimers counts
 * down each running cyclone. Logging out clears both for that player.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WhirlwindEvents {

    /**
     * Players currently flying through grantFlight. Membership limits the upward launch to the
     * first granted tick, and revokeFlight leaves alone any player not in this set.
     */
    private static final Set<UUID> flightGranted = new HashSet<>();
    /**
     * Ticks left on each running cyclone. The entry is set to 20 when triggered, lowered by
     * tickCyclone, and removed when it reaches zero.
     */
    private static final Map<UUID, Integer> cycloneTimers = new HashMap<>();

    /**
     * RGB components in the 0-1 range, run through AuraColor.dust together with the player. Light
     * is used for the blast and shield, gray for the cyclone and ambient ring, and dark replaces
     * either when the am_black marker is present.
     */
    private static final Vector3f WIND_LIGHT = new Vector3f(0.88f, 0.90f, 0.93f);
    private static final Vector3f WIND_GRAY  = new Vector3f(0.50f, 0.52f, 0.56f);
    private static final Vector3f WIND_DARK  = new Vector3f(0.18f, 0.18f, 0.20f);

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both the START and END phases, so keeping only END makes all this
        // work run once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        UUID uuid = player.m_20148_();
        boolean active = player.m_19880_().contains("un_origin.active.whirlwind");
        boolean black = player.m_19880_().contains("un_origin.am_black");

        // keep a running cyclone going
        if (cycloneTimers.containsKey(uuid)) {
            // This runs before the active check, so a cyclone still counts down and ends even
            // after the whirlwind marker is gone, and its map entry does not linger.
            tickCyclone(player, level, black);
        }

        if (!active) {
            // Leaving the mode takes back flight granted here. For players never granted flight,
            // this call returns at once.
            revokeFlight(player);
            return;
        }

        boolean depleted = player.m_19880_().contains("un_origin.aura_depleted");

        // air blast
        if (player.m_19880_().contains("un_origin.whirlwind_air_blast")) {
            // The marker is removed before blasting, so one marker gives exactly one blast.
            player.m_20137_("un_origin.whirlwind_air_blast");
            airBlast(player, level, black);
        }

        // cyclone
        if (player.m_19880_().contains("un_origin.whirlwind_cyclone")) {
            player.m_20137_("un_origin.whirlwind_cyclone");
            // Re-triggering a running cyclone resets it to 20. Because tickCyclone already ran
            // earlier this tick, the next 20 ticks each pull: t goes 19 down to 1, and the call
            // where t hits 0 both removes the entry and still pulls.
            cycloneTimers.put(uuid, 20);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12317_, SoundSource.PLAYERS, 1.1f, 0.5f);
        }

        // flight
        if (player.m_19880_().contains("un_origin.whirlwind_flight") && !depleted) {
            grantFlight(player);
        } else {
            // This branch covers both a missing flight marker and a depleted aura.
            revokeFlight(player);
        }

        // wind shield
        if (player.m_19880_().contains("un_origin.whirlwind_shield") && !depleted) {
            windShield(player, level, black);
        }

        // ambient wind ring around the player every 5 ticks
        if (player.f_19797_ % 5 == 0) {
            ambientWind(player, level, black);
        }
    }

    // --- AIR BLAST ---

    private static void airBlast(ServerPlayer player, ServerLevel level, boolean black) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1f).m_82541_();
        double range = 9.5;
        // This is the minimum dot product between the unit look vector and the unit direction to
        // the target. A value of 0.45 accepts targets within about 63 degrees of the aim.
        double cone = 0.45; // cosine - wide forward cone

        // The box is a cube around the player. The distance check in the loop trims it to a 9.5
        // radius measured from the eye.
        AABB box = player.m_20191_().m_82400_(range);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box,
                e -> e != player && e.m_6084_());

        for (LivingEntity target : targets) {
            // Aims at the target's middle (half of m_20206_ above its position), measured from the
            // player's eye.
            Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(eye);
            double dist = to.m_82553_();
            // Very small distances are skipped so the vector is never normalized near zero length.
            if (dist > range || dist < 0.001) continue;
            if (look.m_82526_(to.m_82541_()) < cone) continue;

            target.m_6469_(level.m_269111_().m_269075_(player), 7.0f);

            // knock back
            Vec3 push = look.m_82490_(2.5);
            // Horizontal push is the look vector times 2.5, and the vertical part is always 0.4.
            // For example, looking flat along +x gives (2.5, 0.4, 0).
            target.m_20334_(push.f_82479_, 0.4, push.f_82481_);
            target.f_19864_ = true;

            // brief slowness
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, true));
        }

        Vector3f col = black ? WIND_DARK : WIND_LIGHT;
        // The particle trail runs from d = 1.0 in steps of 0.8, giving 11 points (1.0 through
        // 9.0). Spread grows as 0.18 times d, so it widens from 0.18 to 1.62 to draw a cone.
        for (double d = 1.0; d <= range; d += 0.8) {
            Vec3 c = eye.m_82549_(look.m_82490_(d));
            double spread = d * 0.18;
            level.m_8767_(new DustParticleOptions(AuraColor.dust(player, col), 1.2f),
                    c.f_82479_, c.f_82480_, c.f_82481_, 6, spread, spread, spread, 0.02);
            level.m_8767_(black ? ParticleTypes.f_123762_ : ParticleTypes.f_123796_,
                    c.f_82479_, c.f_82480_, c.f_82481_, 3, spread, spread, spread, 0.03);
        }

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.7f);
    }

    // --- CYCLONE ---

    private static void tickCyclone(ServerPlayer player, ServerLevel level, boolean black) {
        UUID uuid = player.m_20148_();
        // The timer drops before the pull. The tick that removes the entry still pulls and draws
        // particles.
        int t = cycloneTimers.get(uuid) - 1;
        if (t <= 0) {
            cycloneTimers.remove(uuid);
        } else {
            cycloneTimers.put(uuid, t);
        }

        Vec3 center = player.m_20182_().m_82520_(0, 1, 0);
        double radius = 8.5;

        // The cube box is trimmed in the loop to a sphere of radius 8.5 around a point one block
        // above the player's feet.
        AABB box = new AABB(
                center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius
        );
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box,
                e -> e != player && e.m_6084_());

        for (LivingEntity target : targets) {
            Vec3 toCenter = center.m_82546_(target.m_20182_());
            double dist = toCenter.m_82553_();
            // Targets closer than 0.6 are left alone, which avoids normalizing a tiny vector and
            // jittering at the centre.
            if (dist > radius || dist < 0.6) continue;

            // damp current motion and pull toward center
            Vec3 pull = toCenter.m_82541_().m_82490_(0.18);
            // New velocity is 0.6 times the old velocity plus a 0.18 pull, with the vertical pull
            // scaled down to 0.4 of that. For example, a still target 5 blocks along -x gets
            // (0.18, 0, 0).
            target.m_20256_(target.m_20184_().m_82490_(0.6).m_82520_(pull.f_82479_, pull.f_82480_ * 0.4, pull.f_82481_));
            target.f_19864_ = true;
        }

        // spiral particles
        Vector3f col = black ? WIND_DARK : WIND_GRAY;
        for (int i = 0; i < 12; i++) {
            // There are 12 points spaced PI/6 (30 degrees) apart, rotating 0.4 radians per tick.
            // The radius cycles through 2.0, 3.2 and 4.4 using i % 3, and the height bobs by up to
            // ±0.8.
            double ang = player.f_19797_ * 0.4 + (i * Math.PI / 6.0);
            double r = 2.0 + (i % 3) * 1.2;
            double px = center.f_82479_ + Math.cos(ang) * r;
            double pz = center.f_82481_ + Math.sin(ang) * r;
            double py = center.f_82480_ + Math.sin(player.f_19797_ * 0.2 + i) * 0.8;
            level.m_8767_(new DustParticleOptions(AuraColor.dust(player, col), 1.1f),
                    px, py, pz, 1, 0, 0, 0, 0);
        }
    }

    // --- WIND SHIELD (deflect projectiles) ---

    private static void windShield(ServerPlayer player, ServerLevel level, boolean black) {
        // Distances are measured from half of m_20206_ above the player, not from the feet.
        Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
        double radius = 4.0;

        AABB box = player.m_20191_().m_82400_(radius);
        List<Entity> nearby = level.m_6443_(Entity.class, box,
                e -> (e instanceof AbstractArrow || e instanceof ThrowableItemProjectile) && e.m_6084_());

        for (Entity proj : nearby) {
            // don't deflect our own
            if (proj instanceof AbstractArrow arrow && arrow.m_19749_() == player) continue;
            if (proj instanceof ThrowableItemProjectile tp && tp.m_19749_() == player) continue;

            Vec3 away = proj.m_20182_().m_82546_(center);
            double dist = away.m_82553_();
            if (dist > radius || dist < 0.001) continue;

            // deflect velocity
            Vec3 vel = proj.m_20184_();
            // A non-negative dot product between the velocity and the outward vector means the
            // projectile is not closing in, so only incoming ones are turned.
            if (vel.m_82526_(away) >= 0) continue; // already moving away

            Vec3 awayN = away.m_82541_();
            // Removes the velocity component along the outward normal, keeps the sideways part,
            // and adds 0.35 outward. For example, velocity (-1, 0, 0) hitting from +x becomes (0,
            // 0, 0) + (0.35, 0, 0).
            Vec3 deflected = vel.m_82546_(awayN.m_82490_(vel.m_82526_(awayN))).m_82549_(awayN.m_82490_(0.35));
            proj.m_20256_(deflected);
            proj.f_19864_ = true;

            if (proj instanceof AbstractArrow arrow) {
                arrow.m_5602_(player);
            }
        }

        // shield ring particles
        if (player.f_19797_ % 3 == 0) {
            Vector3f col = black ? WIND_DARK : WIND_LIGHT;
            for (int i = 0; i < 8; i++) {
                double ang = player.f_19797_ * 0.5 + (i * Math.PI / 4.0);
                double px = center.f_82479_ + Math.cos(ang) * 1.4;
                double pz = center.f_82481_ + Math.sin(ang) * 1.4;
                level.m_8767_(new DustParticleOptions(AuraColor.dust(player, col), 0.9f),
                        px, center.f_82480_, pz, 1, 0, 0, 0, 0);
            }
        }
    }

    // --- AMBIENT ---

    private static void ambientWind(ServerPlayer player, ServerLevel level, boolean black) {
        Vec3 base = player.m_20182_().m_82520_(0, 1, 0);
        Vector3f col = black ? WIND_DARK : WIND_GRAY;
        for (int i = 0; i < 3; i++) {
            // 2.094 is roughly 2π/3, so the three points sit 120 degrees apart on a 0.7-radius
            // ring.
            double ang = player.f_19797_ * 0.3 + i * 2.094;
            double px = base.f_82479_ + Math.cos(ang) * 0.7;
            double pz = base.f_82481_ + Math.sin(ang) * 0.7;
            level.m_8767_(new DustParticleOptions(AuraColor.dust(player, col), 0.8f),
                    px, base.f_82480_, pz, 1, 0.05, 0.1, 0.05, 0);
        }
    }

    // --- FLIGHT ---

    private static void grantFlight(ServerPlayer player) {
        // Players for whom m_7500_ or m_5833_ is true are neither changed nor recorded, so
        // revokeFlight will later skip them too.
        if (player.m_7500_() || player.m_5833_()) return;
        if (!flightGranted.contains(player.m_20148_())) {
            flightGranted.add(player.m_20148_());
            // Only on the first granted tick, the vertical velocity is set to 0.4 and horizontal
            // motion is kept, lifting the player off the ground.
            player.m_20334_(player.m_20184_().f_82479_, 0.4, player.m_20184_().f_82481_);
            player.f_19864_ = true;
        }
        // These values are set again on every tick the flight marker holds. The 0.085 here is put
        // back to 0.05 by revokeFlight.
        player.m_150110_().f_35936_ = true;
        player.m_150110_().f_35935_ = true;
        player.m_150110_().m_35943_(0.085f);
        player.m_6885_();
        player.f_19789_ = 0f;
    }

    private static void revokeFlight(ServerPlayer player) {
        // The removal result acts as the guard, so calling this every inactive tick costs only one
        // set lookup.
        if (!flightGranted.remove(player.m_20148_())) return;
        // These players are dropped from the set but keep their abilities unchanged.
        if (player.m_7500_() || player.m_5833_()) return;
        player.m_150110_().f_35936_ = false;
        player.m_150110_().f_35935_ = false;
        player.m_150110_().m_35943_(0.05f);
        player.m_6885_();
        // Applies effect f_19591_ for 60 ticks at amplifier 0, with the ambient and visible flags
        // both false.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 0, false, false));
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_19880_().contains("un_origin.active.whirlwind")) {
            // Cuts fall distance to 10%, so 30 blocks counts as 3. This applies to any living
            // entity carrying the active marker, not just players.
            event.setDistance(event.getDistance() * 0.1f);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Clears both shared structures so a player's state does not carry into their next
            // session.
            revokeFlight(player);
            cycloneTimers.remove(player.m_20148_());
        }
    }
}
