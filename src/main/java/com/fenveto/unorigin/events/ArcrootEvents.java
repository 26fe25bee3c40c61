/*
 * Runs three trigger-tag abilities for server players, all from onPlayerTick at the end phase.
 * Each ability fires when its tag is present and removes the tag first, so one tag gives one use.
 * LASH acts within that tick. TETHER and ROOTSTORM store per-player state in static maps keyed by
 * UUID, and later ticks advance it; a new trigger overwrites the stored entry and restarts it.
 * acquire picks targets, handPos and vineArc draw the particle vines, and onLoggedOut drops both
 * entries for a departing player.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.SpikeEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Arcrooter abilities, driven by trigger tags.
 *
 *   LASH    — vine-arc onto the living entity best in your aim cone: a hit,
 *             a brief slow, and a pull toward you.  A miss just cracks the vine.
 *   TETHER  — leash one entity in aim for 80 ticks.  While it holds, the target
 *             is slowed and takes small charges every 10 ticks, and you gain
 *             Speed and Haste; past 14 blocks the tether snaps.  When it runs
 *             out the leash discharges, slamming the target down.
 *   ROOTSTORM — a line of thunder-roots erupts ahead of you, one every few
 *             ticks; each zaps nearby foes and the final one launches them outward.
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class ArcrootEvents {

    // ------------------------------------------------------------------
    //  ROOTSTORM STATE — tick-driven wavefront.
    // ------------------------------------------------------------------
    private static final Map<UUID, double[]> ROOTSTORM = new HashMap<>();
    // double[] = { edgeX, edgeZ, dirX, dirZ, stepsLeft, wait }

    // ------------------------------------------------------------------
    //  TETHER STATE — player UUID → { targetId, ticksLeft }.
    // ------------------------------------------------------------------
    private static final Map<UUID, int[]> TETHER = new HashMap<>();

    /**
     * Returns the entity whose dot score against look is highest and strictly above cone, or null
     * when none beats it, since bestDot starts at cone. For example, with cone 0.86 a candidate
     * scoring 0.90 wins over one at 0.87, and one scoring exactly 0.86 is never chosen.
     */
    private static LivingEntity acquire(ServerPlayer player, double range, double cone) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity best = null;
        double bestDot = cone;
        for (LivingEntity e : player.m_284548_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(range),
                en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
            // Measures from eye to a point raised by half the entity's height value, so the score
            // follows the body's middle. The next line skips points almost at the eye, where the
            // direction would be unreliable.
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            if (to.m_82556_() < 0.5) continue;
            double dot = to.m_82541_().m_82526_(look);
            if (dot > bestDot) { bestDot = dot; best = e; }
        }
        return best;
    }

    /**
     * The vine origin sits half a look-length ahead of eye and 0.3 lower, and every vine in this
     * class starts there.
     */
    private static Vec3 handPos(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        return player.m_146892_().m_82549_(look.m_82490_(0.5)).m_82520_(0, -0.3, 0);
    }

    /** A jagged vine/arc visual between two points. */
    private static void vineArc(ServerLevel level, Vec3 a, Vec3 b) {
        Vec3 d = b.m_82546_(a);
        // steps is at least 6, otherwise 2.5 per unit of d, truncated. For example, points 4.0
        // apart give 10 steps and, since i runs to steps inclusive, 11 particles.
        int steps = (int) Math.max(6, d.m_82553_() * 2.5);
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            // f runs from 0 to 1, and sin(f times pi) times 0.35 is 0 at both ends and 0.35 at f =
            // 0.5, so the line bows upward in the middle while still meeting a and b.
            Vec3 p = a.m_82549_(d.m_82490_(f)).m_82520_(0, Math.sin(f * Math.PI) * 0.35, 0);
            // Even and odd indices alternate between two particle types, and only the odd ones get
            // a nonzero speed.
            if (i % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123748_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
            } else {
                level.m_8767_(ParticleTypes.f_175830_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.02);
            }
        }
    }

    // ------------------------------------------------------------------
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the end phase for a server player runs, so each ability advances once per player
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();

        // --------------------------------------------------------------
        //  LASH — vine-lock the aimed entity and yank it toward the player.
        // --------------------------------------------------------------
        if (player.m_19880_().contains("un_origin.ar_lash_trigger")) {
            // The tag is removed before acting, so a tag set once fires once, even when nothing is
            // in aim.
            player.m_20137_("un_origin.ar_lash_trigger");
            // 9.0 and 0.86 are LASH's reach and cone; TETHER uses a longer reach of 12.0 with a
            // slightly tighter cone of 0.88.
            LivingEntity target = acquire(player, 9.0, 0.86);
            if (target != null) {
                Vec3 src = handPos(player);
                vineArc(level, src, target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0));
                target.f_19802_ = 0;
                target.m_6469_(level.m_269111_().m_269075_(player), 6.0f);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 2, false, false));
                // yank toward the player at a fixed horizontal speed
                Vec3 pull = player.m_20182_().m_82546_(target.m_20182_());
                Vec3 flat = new Vec3(pull.f_82479_, 0, pull.f_82481_);
                if (flat.m_82556_() > 0.04) {
                    // Normalizing and then scaling gives the same 0.6 horizontal speed at any
                    // distance, plus a fixed 0.15 upward.
                    flat = flat.m_82541_().m_82490_(0.6);
                    target.m_20334_(flat.f_82479_, 0.15, flat.f_82481_);
                    target.f_19864_ = true;
                }
                level.m_5594_(null, target.m_20183_(),
                        SoundEvents.f_144245_, SoundSource.PLAYERS, 1.0f, 1.5f);
            } else {
                // On a miss the vine ends 3.5 along look from eye, so the crack is still drawn.
                Vec3 tip = player.m_146892_().m_82549_(player.m_20154_().m_82490_(3.5));
                vineArc(level, handPos(player), tip);
                level.m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12456_, SoundSource.PLAYERS, 0.9f, 1.3f);
            }
        }

        // --------------------------------------------------------------
        //  TETHER — forge a leash onto one mobile entity in aim.
        // --------------------------------------------------------------
        if (player.m_19880_().contains("un_origin.ar_tether_trigger")) {
            player.m_20137_("un_origin.ar_tether_trigger");
            LivingEntity target = acquire(player, 12.0, 0.88);
            if (target != null) {
                // Stores the target's int id rather than the entity, with 80 ticks left. A second
                // trigger overwrites this entry and restarts the count.
                TETHER.put(player.m_20148_(), new int[]{ target.m_19879_(), 80 });
                vineArc(level, handPos(player), target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0));
                level.m_5594_(null, player.m_20183_(),
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 0.9f);
            } else {
                player.m_5661_(Component.m_237113_("§eNo conductor in reach."), true);
            }
        }

        // --------------------------------------------------------------
        //  TETHER maintenance
        // --------------------------------------------------------------
        int[] tether = TETHER.get(player.m_20148_());
        // Maintenance runs in the same tick a tether is created, so the first pass already takes
        // the count from 80 to 79.
        if (tether != null) {
            tether[1]--;
            // The id is looked up again each tick in the player's current level. A missing entity,
            // or one failing m_6084_, counts as broken.
            LivingEntity target = level.m_6815_(tether[0]) instanceof LivingEntity le && le.m_6084_()
                    ? le : null;
            // Breaks only at a distance over 14.0; exactly 14.0 still holds.
            boolean broken = target == null || target.m_20270_(player) > 14.0;

            if (broken) {
                TETHER.remove(player.m_20148_());
                player.m_5661_(Component.m_237113_("§eThe tether snaps."), true);
            } else {
                // arc charges through it
                if ((player.f_19797_ % 2) == 0) {
                    vineArc(level, handPos(player),
                            target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0));
                }
                // After the decrement the count runs from 79 down to 0, so charges land at 70, 60
                // and so on down to 10 and 0. That makes eight hits of 1.5, and the last lands in
                // the same tick as the discharge.
                if (tether[1] % 10 == 0) {
                    target.f_19802_ = 0;
                    target.m_6469_(level.m_269111_().m_269548_(), 1.5f);
                }
                // slow the target, quicken the caster
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 1, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 8, 0, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 8, 0, false, false));

                // Reached on the 80th maintenance tick. The entry is removed first, so the
                // discharge fires once.
                if (tether[1] <= 0) {
                    // discharge: the leash slams it down
                    TETHER.remove(player.m_20148_());
                    target.f_19802_ = 0;
                    target.m_6469_(level.m_269111_().m_269075_(player), 6.0f);
                    // Downward velocity of 0.6 with no horizontal part, followed by a 40-tick
                    // effect at amplifier 3.
                    target.m_20334_(0, -0.6, 0);
                    target.f_19864_ = true;
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3, false, false));
                    level.m_8767_(ParticleTypes.f_175830_,
                            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                            target.m_20189_(), 18, 0.4, 0.5, 0.4, 0.12);
                    level.m_5594_(null, target.m_20183_(),
                            SoundEvents.f_12089_, SoundSource.PLAYERS, 0.7f, 1.4f);
                    player.m_5661_(Component.m_237113_("§eCapacitor discharge!"), true);
                }
            }
        }

        // --------------------------------------------------------------
        //  ROOTSTORM arm
        // --------------------------------------------------------------
        if (player.m_19880_().contains("un_origin.ar_storm_trigger")) {
            player.m_20137_("un_origin.ar_storm_trigger");
            Vec3 look = player.m_20154_();
            Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_);
            // Flattens look onto the ground plane. When the player looks nearly straight up or
            // down, the horizontal part is too small to normalize, so the storm falls back to
            // direction (0, 0, 1).
            dir = dir.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : dir.m_82541_();
            // start a little ahead of the player
            ROOTSTORM.put(player.m_20148_(),
                    new double[]{ player.m_20185_() + dir.f_82479_ * 1.8, player.m_20189_() + dir.f_82481_ * 1.8,
                            dir.f_82479_, dir.f_82481_, 8.0, 0.0 });
        }

        // --------------------------------------------------------------
        //  ROOTSTORM wavefront advance
        // --------------------------------------------------------------
        double[] rs = ROOTSTORM.get(player.m_20148_());
        if (rs != null) {
            // wait counts idle ticks and is set to 2 after each non-final root. Roots therefore
            // appear every third tick, at ticks 0, 3 and so on up to 21 for all eight.
            if (rs[5] > 0) {
                rs[5] -= 1.0;
            } else {
                // Ground height comes from the MOTION_BLOCKING heightmap at the floored edge
                // column, and the spike sits 0.05 above it.
                int gy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                        (int) Math.floor(rs[0]), (int) Math.floor(rs[1]));
                Vec3 pos = new Vec3(rs[0], gy + 0.05, rs[1]);
                // stepsLeft starts at 8 and drops by one per root, so the root spawned at 1 is the
                // eighth and final one.
                boolean last = rs[4] <= 1.0;

                SpikeEntity spike = new SpikeEntity(ModEntities.SPIKE.get(), level);
                spike.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                spike.configure(player.m_20148_(), 0,
                        4.5f,
                        last ? 1.3f : 1.0f,
                        0,
                        0.55f,
                        null, null);
                // The second angle is atan2(dirX, dirZ) in degrees: direction (0, 1) gives 0 and
                // (1, 0) gives 90.
                spike.setTilt(10f, (float) (Math.atan2(rs[2], rs[3]) * (180.0 / Math.PI)));
                level.m_7967_(spike);

                // every root zaps nearby foes; the final one hits harder and launches them outward
                double zapR = last ? 3.0 : 2.2;
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        new AABB(
                                pos.m_82520_(-zapR, -1, -zapR), pos.m_82520_(zapR, 2.5, zapR)),
                        en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                    e.f_19802_ = 0;
                    e.m_6469_(level.m_269111_().m_269075_(player),
                            last ? 7.0f : 2.5f);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 1, false, false));
                    if (last) {
                        Vec3 away = e.m_20182_().m_82546_(pos);
                        Vec3 flat = new Vec3(away.f_82479_, 0, away.f_82481_);
                        // An entity straight over pos has no horizontal offset, so it is launched
                        // along (0, 0, 1) instead of along a zero vector.
                        flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
                        e.m_20334_(flat.f_82479_ * 0.8, 0.4, flat.f_82481_ * 0.8);
                        e.f_19864_ = true;
                    }
                }
                level.m_8767_(ParticleTypes.f_175830_,
                        pos.f_82479_, pos.f_82480_ + 0.8, pos.f_82481_, last ? 24 : 8,
                        last ? 1.4 : 0.4, 0.6, last ? 1.4 : 0.4, last ? 0.15 : 0.06);
                level.m_5594_(null, BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_),
                        last ? SoundEvents.f_12089_ : SoundEvents.f_144245_,
                        SoundSource.PLAYERS, last ? 0.8f : 0.9f, last ? 1.2f : 1.1f);

                // The final root passes pos, 16.0, 3 and the player to TremorEvents.quakeShake,
                // then ends the storm by removing its entry.
                if (last) {
                    TremorEvents.quakeShake(level, pos, 16.0, 3, player);
                    ROOTSTORM.remove(player.m_20148_());
                } else {
                    // Each non-final root moves the edge 1.6 along the stored direction and sets
                    // the two-tick wait.
                    rs[0] += rs[2] * 1.6;
                    rs[1] += rs[3] * 1.6;
                    rs[4] -= 1.0;
                    rs[5] = 2.0;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops both entries, so a player who logs back in has no tether or storm running.
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            TETHER.remove(id);
            ROOTSTORM.remove(id);
        }
    }
}
