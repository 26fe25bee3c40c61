/*
 * Server-side handlers for a "warhead" move set. While either warhead tag is on a player, their
 * plain melee hits deal extra damage and push the victim back. Three moves (rush, uppercut, slam)
 * start when a trigger tag appears on the player. The player tick removes that tag in the same
 * tick, so each trigger fires once, and keeps the move going through per-player state in static
 * maps keyed by UUID. Logout clears those entries so a player who leaves mid-move resumes nothing.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.MissileEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handlers are static and registered by annotation, so the three maps and the flag below are
 * shared by every player on the server; only the UUID key separates them.
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class WarheadEvents {

    // active dashes: player uuid -> {vx,vy,vz, timer}
    private static final Map<UUID, double[]> DASH = new HashMap<>();
    // active uppercuts: player uuid -> {targetId, timer}
    private static final Map<UUID, int[]> UPPER = new HashMap<>();
    // active slams: player uuid -> {ticks elapsed}
    private static final Map<UUID, int[]> SLAM = new HashMap<>();
    // Set while the tick below runs rush, uppercut and slam, so their own hits get no Payload Fists.
    private static boolean abilityHit = false;

    /**
     * Either of the two tags counts, so both tag variants get Payload Fists.
     */
    private static boolean warheadActive(ServerPlayer p) {
        return p.m_19880_().contains("un_origin.active.warhead") || p.m_19880_().contains("un_origin.active.warhead_am");
    }

    /**
     * Reads a custom aura colour from the player's persistent data, falling back to the given
     * colour when the settings compound is absent.
     */
    private static int auraTint(ServerPlayer player, int fallback) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_("un_origin_settings")) return fallback;
        int c = root.m_128469_("un_origin_settings").m_128451_("AuraColor");
        // 0 and -1 both mean no colour was chosen; a missing AuraColor key also reads as 0, so it
        // falls back too.
        return (c == -1 || c == 0) ? fallback : c;
    }

    // ── Payload Fists melee augment: +2 dmg and a knockback shove ──
    @SubscribeEvent
    public static void onPayloadFists(LivingHurtEvent event) {
        // Damage is only changed on the server; client-side hurt events are ignored.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getSource().m_7640_() instanceof ServerPlayer player)) return;
        if (!event.getSource().m_276093_(DamageTypes.f_268464_)) return;
        if (!warheadActive(player)) return;
        // Rush, uppercut and slam hits in the tick handler use a player-attack source too, so
        // without this flag they would pass the damage-type check and get the extra 2 damage. Hits
        // that happen while a missile is dealing damage are skipped for the same reason.
        if (abilityHit || MissileEntity.hitting) return;
        LivingEntity victim = event.getEntity();
        // Allies of the attacker are neither boosted nor shoved.
        if (victim.m_7307_(player)) return;

        ServerLevel level = player.m_284548_();
        event.setAmount(event.getAmount() + 2f);

        // Knockback is horizontal only. Example: victim 3 blocks east gives flat (3,0,0),
        // normalised and scaled to (0.35,0,0), plus 0.08 upward added to the victim's current
        // velocity.
        Vec3 away = victim.m_20182_().m_82546_(player.m_20182_());
        Vec3 flat = new Vec3(away.f_82479_, 0, away.f_82481_);
        // When the two are within 0.1 blocks horizontally there is no usable direction, so no
        // shove is applied, but the particles and sound still play.
        if (flat.m_82556_() > 0.01) {
            flat = flat.m_82541_().m_82490_(0.35);
            victim.m_20256_(victim.m_20184_().m_82520_(flat.f_82479_, 0.08, flat.f_82481_));
            victim.f_19864_ = true;
        }
        level.m_8767_(ParticleTypes.f_123744_,
                victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6, victim.m_20189_(),
                5, 0.2, 0.2, 0.2, 0.03);
        level.m_8767_(ParticleTypes.f_123762_,
                victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6, victim.m_20189_(),
                4, 0.2, 0.2, 0.2, 0.02);
        level.m_5594_(null, victim.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 0.5f,
                1.2f + player.m_217043_().m_188501_() * 0.2f);
    }

    // ── server tick: drive rush / uppercut / slam movement ──
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in START and END phases; acting only on END runs each move once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        Set<String> tags = player.m_19880_();
        // Raised before any move can deal damage and lowered at the end, so every hurt call in
        // between skips Payload Fists.
        abilityHit = true;

        // ── Rush ──
        if (tags.contains("un_origin.wh_rush_trigger")) {
            player.m_20137_("un_origin.wh_rush_trigger");
            Vec3 look = player.m_20154_();
            double sp = 1.9;
            // Velocity is fixed for the whole dash. Looking level north gives (0, 0.12, -1.9) with
            // timer 12. Looking straight down clamps y to -0.2, so vy becomes -0.12+0.12 = 0 and
            // the rush never drives the player downward.
            DASH.put(player.m_20148_(), new double[]{look.f_82479_ * sp, Math.max(-0.2, look.f_82480_) * 0.6 + 0.12, look.f_82481_ * sp, 12});
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0f, 0.8f);
        }
        double[] dash = DASH.get(player.m_20148_());
        if (dash != null) {
            // The timer is decremented before use, so a dash started at 12 runs 12 ticks unless it
            // hits something first.
            dash[3]--;
            player.m_20334_(dash[0], dash[1], dash[2]);
            player.f_19864_ = true;
            // Fall distance is zeroed every dash tick so a dash off a ledge does not cause fall
            // damage from the dash itself.
            player.f_19789_ = 0;

            // trail behind the player
            Vec3 back = new Vec3(-dash[0], 0, -dash[2]).m_82541_();
            level.m_8767_(ParticleTypes.f_123744_,
                    player.m_20185_() + back.f_82479_ * 0.7, player.m_20186_() + 0.6, player.m_20189_() + back.f_82481_ * 0.7,
                    3, 0.15, 0.2, 0.15, 0.04);
            level.m_8767_(ParticleTypes.f_123762_,
                    player.m_20185_() + back.f_82479_ * 1.0, player.m_20186_() + 0.7, player.m_20189_() + back.f_82481_ * 1.0,
                    2, 0.2, 0.2, 0.2, 0.02);

            // hit check
            LivingEntity hit = null;
            // Only the first living, non-allied entity within 1.4 blocks of the player's box is
            // struck; the loop breaks at once.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(1.4),
                    en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                hit = e;
                break;
            }
            if (hit != null) {
                DASH.remove(player.m_20148_());
                LivingEntity victim = hit;
                // Invulnerability ticks are cleared so the 9 damage lands even if the target was
                // hurt moments ago.
                victim.f_19802_ = 0;
                victim.m_6469_(level.m_269111_().m_269075_(player), 9.0f);
                Vec3 s = new Vec3(dash[0], 0, dash[2]).m_82541_();
                victim.m_20334_(s.f_82479_ * 1.2, 0.5, s.f_82481_ * 1.2);
                victim.f_19864_ = true;
                // shockwave around the struck target
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        victim.m_20191_().m_82400_(3.0),
                        en -> en != player && en != victim && en.m_6084_() && !en.m_7307_(player))) {
                    e.f_19802_ = 0;
                    e.m_6469_(level.m_269111_().m_269075_(player), 4.0f);
                    Vec3 push = e.m_20182_().m_82546_(victim.m_20182_());
                    push = new Vec3(push.f_82479_, 0, push.f_82481_);
                    // A bystander standing on the victim's spot has no push direction, so it is
                    // thrown along the dash direction instead.
                    push = push.m_82556_() < 0.01 ? s : push.m_82541_();
                    e.m_20334_(push.f_82479_ * 0.8, 0.35, push.f_82481_ * 0.8);
                    e.f_19864_ = true;
                }
                // After impact the player keeps only 20% of their speed, which stops them running
                // through the target.
                player.m_20256_(player.m_20184_().m_82490_(0.2));
                level.m_8767_(ParticleTypes.f_123813_,
                        victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_(),
                        3, 0.4, 0.4, 0.4, 0.0);
                level.m_8767_(ParticleTypes.f_123744_,
                        victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_(),
                        14, 0.5, 0.5, 0.5, 0.1);
                level.m_5594_(null, victim.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9f, 0.95f);
                TremorEvents.quakeShake(level, victim.m_20182_(), 18.0, 3, player);
            } else if (dash[3] <= 0) {
                DASH.remove(player.m_20148_());
                level.m_8767_(ParticleTypes.f_123796_,
                        player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                        6, 0.4, 0.1, 0.4, 0.02);
            }
        }

        // ── Uppercut ──
        if (tags.contains("un_origin.wh_upper_trigger")) {
            player.m_20137_("un_origin.wh_upper_trigger");
            Vec3 look = player.m_20154_();
            LivingEntity target = null;
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(2.8),
                    en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                Vec3 to = e.m_20182_().m_82546_(player.m_20182_());
                Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
                // Entities behind or beside the player are skipped: the horizontal dot with the
                // look direction must be at least 0.3, roughly within 72 degrees of facing.
                // Entities almost directly above or below are always accepted.
                if (flat.m_82556_() > 0.01 && flat.m_82541_().m_82526_(new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_()) < 0.3) {
                    continue;
                }
                target = e;
                break;
            }
            if (target != null) {
                target.f_19802_ = 0;
                target.m_6469_(level.m_269111_().m_269075_(player), 8.0f);
                Vec3 hf = new Vec3(look.f_82479_, 0, look.f_82481_);
                // When looking straight up or down the look has no horizontal part, so the target
                // is launched toward +Z.
                hf = hf.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : hf.m_82541_();
                target.m_20334_(hf.f_82479_ * 0.4, 1.35, hf.f_82481_ * 0.4);
                target.f_19864_ = true;
                // The player hops up 0.9 with their horizontal speed unchanged to follow the
                // target into the air.
                player.m_20334_(player.m_20184_().f_82479_, 0.9, player.m_20184_().f_82481_);
                player.f_19864_ = true;
                player.f_19789_ = 0;
                // Stores the target's numeric entity id and a 15-tick delay for the follow-up
                // spike.
                UPPER.put(player.m_20148_(), new int[]{target.m_19879_(), 15});
                level.m_8767_(ParticleTypes.f_123744_,
                        target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(),
                        10, 0.3, 0.4, 0.3, 0.06);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0f, 0.7f);
                player.m_21011_(InteractionHand.MAIN_HAND, true);
            }
        }
        int[] upper = UPPER.get(player.m_20148_());
        if (upper != null) {
            upper[1]--;
            if (upper[1] <= 0) {
                UPPER.remove(player.m_20148_());
                // The id is resolved again after 15 ticks. If the entity is gone, dead or already
                // on the ground, the uppercut ends with no spike.
                if (level.m_6815_(upper[0]) instanceof LivingEntity t && t.m_6084_() && !t.m_20096_()) {
                    t.f_19802_ = 0;
                    t.m_6469_(level.m_269111_().m_269075_(player), 6.0f);
                    t.m_20334_(0, -1.4, 0);
                    t.f_19864_ = true;
                    level.m_8767_(ParticleTypes.f_123813_,
                            t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(),
                            1, 0, 0, 0, 0);
                    level.m_8767_(ParticleTypes.f_123744_,
                            t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(),
                            12, 0.4, 0.4, 0.4, 0.08);
                    level.m_5594_(null, t.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8f, 1.1f);
                }
            }
        }

        // ── Slam ──
        if (tags.contains("un_origin.wh_slam_trigger")) {
            player.m_20137_("un_origin.wh_slam_trigger");
            Vec3 look = player.m_20154_();
            Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_);
            dir = dir.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : dir.m_82541_();
            // Launches the player 1.4 upward with a small forward drift, defaulting to +Z when the
            // look has no horizontal part.
            player.m_20334_(dir.f_82479_ * 0.35, 1.4, dir.f_82481_ * 0.35);
            player.f_19864_ = true;
            player.f_19789_ = 0;
            // The counter starts at 0 and counts ticks since launch.
            SLAM.put(player.m_20148_(), new int[]{0});
            level.m_8767_(ParticleTypes.f_123744_,
                    player.m_20185_(), player.m_20186_(), player.m_20189_(), 16, 0.4, 0.2, 0.4, 0.1);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.2f, 0.6f);
        }
        int[] slam = SLAM.get(player.m_20148_());
        if (slam != null) {
            slam[0]++;
            player.f_19789_ = 0;
            // For the first 8 ticks the player rises freely; after that an extra 0.1 downward is
            // added each tick to speed the fall.
            if (slam[0] > 8) {
                player.m_20256_(player.m_20184_().m_82520_(0, -0.1, 0));
                player.f_19864_ = true;
                level.m_8767_(ParticleTypes.f_123744_,
                        player.m_20185_(), player.m_20186_() + 1.6, player.m_20189_(), 2, 0.2, 0.2, 0.2, 0.03);
            }
            // Landing only counts after tick 8, because on the trigger tick the player is still
            // standing on the ground and would detonate at once.
            if (slam[0] > 8 && player.m_20096_()) {
                SLAM.remove(player.m_20148_());
                Vec3 c = player.m_20182_();
                int tint = auraTint(player, 0xD0D6DE);
                // Every living non-ally within 5 blocks of the player's box takes 10 damage, is
                // pushed out 1.0 horizontally and 0.6 up, and burns for 3 seconds.
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(5.0),
                        en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                    e.f_19802_ = 0;
                    e.m_6469_(level.m_269111_().m_269075_(player), 10.0f);
                    Vec3 pu = e.m_20182_().m_82546_(c);
                    pu = new Vec3(pu.f_82479_, 0, pu.f_82481_);
                    pu = pu.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : pu.m_82541_();
                    e.m_20334_(pu.f_82479_ * 1.0, 0.6, pu.f_82481_ * 1.0);
                    e.f_19864_ = true;
                    e.m_20254_(3);
                }
                level.m_8767_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 1, 0, 0, 0, 0);
                for (int i = 0; i < 24; i++) {
                    // 24 points spaced 15 degrees apart on a circle of radius 3.5 around the
                    // landing spot.
                    double a = (Math.PI * 2) * i / 24;
                    level.m_8767_(ParticleTypes.f_123744_,
                            c.f_82479_ + Math.cos(a) * 3.5, c.f_82480_ + 0.3, c.f_82481_ + Math.sin(a) * 3.5,
                            2, 0.15, 0.2, 0.15, 0.05);
                }
                // ring of four missiles launched outward
                for (int i = 0; i < 4; i++) {
                    // Missiles leave at 45, 135, 225 and 315 degrees, diagonal to the axes, each
                    // starting 1.2 above the landing point and moving 0.5 outward and 0.55 upward.
                    double a = Math.PI / 4 + i * (Math.PI / 2);
                    MissileEntity ms = new MissileEntity(ModEntities.MISSILE.get(), level);
                    ms.m_6034_(c.f_82479_, c.f_82480_ + 1.2, c.f_82481_);
                    ms.configure(player.m_20148_(), 1.6f, 0.6f,
                            new Vec3(Math.cos(a) * 0.5, 0.55, Math.sin(a) * 0.5), null);
                    ms.configureExplosive(1, 0.03, -1, tint, 0);
                    level.m_7967_(ms);
                }
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.3f, 0.7f);
                TremorEvents.quakeShake(level, c, 26.0, 4, player);
            } else if (slam[0] > 70) {
                SLAM.remove(player.m_20148_());
            }
        }
        // Cleared so hits outside this tick, such as ordinary melee, get Payload Fists again.
        abilityHit = false;
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops any move still in progress for a leaving player so the maps do not keep stale
        // entries.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        UUID u = p.m_20148_();
        DASH.remove(u);
        UPPER.remove(u);
        SLAM.remove(u);
    }
}
