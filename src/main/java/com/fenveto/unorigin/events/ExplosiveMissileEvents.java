/*
 * Turns one-shot player tags into missile launches on each server tick, and runs timed multi-shot
 * queues. Each tick, onPlayerTick removes any trigger tag it finds and spawns MissileEntity
 * instances, through fireMissile or, for the mortar, directly. While a homing sustain tag is
 * present, acquire refreshes a lock stored in the player's persistent data, and lockedTarget reads
 * it back only if it is at most 100 ticks old. The volley and barrage triggers only fill
 * per-player arrays in HUNTER_QUEUE and BARRAGE_QUEUE; each tick after that counts them down and
 * fires one missile per step, and onLoggedOut drops both entries.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.MissileEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Orchestrates the Explosive Technique. {@link MissileEntity} handles the physics; this class handles:
 *
 * <ul>
 *   <li>Missile launches for the minor EM trigger tags.</li>
 *   <li>The mortar launch.</li>
 *   <li>Homing Explosive Missile (HEM): lock tracking during sustain, seeker launch, hunter volleys,
 *       and the HEM barrage.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class ExplosiveMissileEvents {
    /**
     * Hunter volley state per player: [0] missiles still to fire, starting at 4; [1] ticks to wait
     * before the next shot; [2..5] up to four target entity ids, with -1 for an empty slot.
     */
    private static final Map<UUID, int[]> HUNTER_QUEUE = new HashMap<>();
    /**
     * Barrage state per player: [0] shots remaining, starting at 10; [1] ticks left before the
     * next shot.
     */
    private static final Map<UUID, int[]> BARRAGE_QUEUE = new HashMap<>();

    /**
     * Returns the player's AuraColor from the un_origin_settings compound, but uses the fallback
     * when that compound is absent or the stored color is -1 or 0.
     */
    private static int auraTint(ServerPlayer player, int fallback) {
        CompoundTag forge = player.getPersistentData();
        if (!forge.m_128441_("un_origin_settings")) return fallback;
        int c = forge.m_128469_("un_origin_settings").m_128451_("AuraColor");
        return (c == -1 || c == 0) ? fallback : c;
    }

    /**
     * Rotates v about the vertical axis and keeps y unchanged; for example (1, 0, 0) turned by 90
     * degrees gives x = 1·0 − 0·1 = 0 and z = 1·1 + 0 = 1, so (0, 0, 1).
     */
    private static Vec3 rotateYaw(Vec3 v, double degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        return new Vec3(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82479_ * sin + v.f_82481_ * cos);
    }

    /** Living entity within {@code range} most aligned with the look direction (dot above {@code minDot}), or null. */
    private static LivingEntity acquire(ServerPlayer player, double range, double minDot) {
        // bestDot starts at minDot, so an entity qualifies only with a dot product strictly above
        // the threshold; 0.965 is roughly a 15 degree cone around the look vector.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity best = null;
        double bestDot = minDot;
        for (LivingEntity e : player.m_284548_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(range),
                en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
            // Aims at the entity's mid-height, measured from the player's eye.
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            // Skips entities practically at the eye, where the normalized offset would be
            // unreliable.
            if (to.m_82556_() < 0.5) continue;
            double dot = to.m_82541_().m_82526_(look);
            if (dot > bestDot) {
                bestDot = dot;
                best = e;
            }
        }
        return best;
    }

    /**
     * Sorts candidates by distance to the player and keeps the closest max; the result may be a
     * subList view of the queried list.
     */
    private static List<LivingEntity> nearestTargets(ServerPlayer player, double range, int max) {
        List<LivingEntity> list = player.m_284548_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(range),
                en -> en != player && en.m_6084_() && !en.m_7307_(player));
        list.sort((a, b) -> Double.compare(a.m_20280_(player), b.m_20280_(player)));
        return list.size() > max ? list.subList(0, max) : list;
    }

    /**
     * Spawns the missile 0.7 blocks ahead of the eye along dir and 0.15 lower, with velocity dir ×
     * speed. When a target id (≥ 0) is given, the last configure argument is null; otherwise dir
     * is passed. The launch sound pitch varies randomly between 0.85 and 1.05.
     */
    private static void fireMissile(ServerLevel level, ServerPlayer player, Vec3 dir, float blast, float size,
                                    double speed, int mode, double gravity, int target, int split, int tint) {
        Vec3 pos = player.m_146892_().m_82549_(dir.m_82490_(0.7)).m_82520_(0, -0.15, 0);
        MissileEntity ms = new MissileEntity(ModEntities.MISSILE.get(), level);
        ms.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        ms.configure(player.m_20148_(), blast, size, dir.m_82490_(speed), target >= 0 ? null : dir);
        ms.configureExplosive(mode, gravity, target, tint, split);
        level.m_7967_(ms);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS,
                0.9F, 0.85F + player.m_217043_().m_188501_() * 0.2F);
    }

    /** Locked target id for the acting player if their sustained HEM lock is still fresh (within 5s). */
    private static int lockedTarget(ServerPlayer player) {
        CompoundTag pd = player.getPersistentData();
        long t = pd.m_128454_("un_origin_hem_lock_t");
        // A lock older than 100 ticks (5 s at 20 ticks per second) counts as no lock.
        if (player.m_284548_().m_46467_() - t > 100) return -1;
        return pd.m_128441_("un_origin_hem_lock") ? pd.m_128451_("un_origin_hem_lock") : -1;
    }

    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at the END phase, and only for server players.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        ServerLevel level = player.m_284548_();
        CompoundTag pd = player.getPersistentData();

        int tintEm = auraTint(player, 0xFF7A3C);
        int tintHem = auraTint(player, 0xE0483C);

        // ── Minor EM triggers ────────────────────────────────────────
        if (player.m_19880_().contains("un_origin.em_shot_trigger")) {
            // Removing the tag before firing means each tag produces exactly one launch.
            player.m_20137_("un_origin.em_shot_trigger");
            fireMissile(level, player, player.m_20154_(), 3.2F, 1.0F, 1.15, 1, 0.0, -1, 0, tintEm);
        }
        if (player.m_19880_().contains("un_origin.em_volley_trigger")) {
            player.m_20137_("un_origin.em_volley_trigger");
            Vec3 look = player.m_20154_();
            // Five missiles fanned at −16, −8, 0, 8 and 16 degrees, each with split 2.
            for (int i = -2; i <= 2; i++) {
                fireMissile(level, player, rotateYaw(look, i * 8.0), 2.2F, 0.8F, 1.1, 1, 0.0, -1, 2, tintEm);
            }
        }
        if (player.m_19880_().contains("un_origin.em_mortar_trigger")) {
            player.m_20137_("un_origin.em_mortar_trigger");
            Vec3 look = player.m_20154_();
            // The horizontal part is scaled by 0.85 and the vertical part is at least 0.35 + 0.62;
            // looking level gives y = 0.97, looking straight up gives 0.4 + 0.62 = 1.02. The
            // vector is used as the velocity without normalizing.
            Vec3 dir = new Vec3(look.f_82479_ * 0.85, Math.max(0.35, look.f_82480_ * 0.4) + 0.62, look.f_82481_ * 0.85);
            Vec3 pos = player.m_146892_().m_82549_(look.m_82490_(0.6));
            MissileEntity ms = new MissileEntity(ModEntities.MISSILE.get(), level);
            ms.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            ms.configure(player.m_20148_(), 4.2F, 1.35F, dir, null);
            ms.configureExplosive(3, 0.045, -1, tintEm, 0);
            level.m_7967_(ms);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12512_, SoundSource.PLAYERS, 1.0F, 0.7F);
        }

        // ── HEM acquisition while sustained ──────────────────────────
        boolean hemOn = player.m_19880_().contains("un_origin.active.homing_explosive_missile")
                || player.m_19880_().contains("un_origin.active.homing_explosive_missile_am");
        if (hemOn) {
            // Refreshes the lock and its timestamp on every tick the player aims within the tight
            // cone, so the lock stays fresh while the player keeps looking at the target.
            LivingEntity looked = acquire(player, 30.0, 0.965);
            if (looked != null) {
                pd.m_128405_("un_origin_hem_lock", looked.m_19879_());
                pd.m_128356_("un_origin_hem_lock_t", level.m_46467_());
            }
            int lockId = lockedTarget(player);
            if (lockId >= 0 && level.m_6815_(lockId) instanceof LivingEntity locked && locked.m_6084_()) {
                // Mark the locked target and draw a ring above it every 5 ticks
                locked.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 12, 0, false, false));
                if (player.f_19797_ % 5 == 0) {
                    double ey = locked.m_20186_() + locked.m_20206_() * 0.85;
                    for (int i = 0; i < 6; i++) {
                        // Six particles spaced 60 degrees apart on a radius-0.8 circle at 85% of
                        // the target's height; the angle advances 0.2 radians per game tick, so
                        // the ring turns between draws.
                        double ang = level.m_46467_() * 0.2 + i * (Math.PI / 3.0);
                        level.m_8767_(ParticleTypes.f_123810_,
                                locked.m_20185_() + Math.cos(ang) * 0.8, ey, locked.m_20189_() + Math.sin(ang) * 0.8,
                                1, 0, 0, 0, 0);
                    }
                }
            }
        }

        // ── Launches ─────────────────────────────────────────────────
        if (player.m_19880_().contains("un_origin.hem_seek_trigger")) {
            player.m_20137_("un_origin.hem_seek_trigger");
            // Prefers a fresh lock; otherwise it tries a wider cone (0.92). If both fail, the
            // missile flies unguided with target −1.
            int target = lockedTarget(player);
            if (target < 0) {
                LivingEntity lockCandidate = acquire(player, 30.0, 0.92);
                target = lockCandidate == null ? -1 : lockCandidate.m_19879_();
            }
            fireMissile(level, player, player.m_20154_(), 2.8F, 0.95F, 1.05, 1, 0.0, target, 0, tintHem);
        }

        if (player.m_19880_().contains("un_origin.hem_volley_trigger")) {
            player.m_20137_("un_origin.hem_volley_trigger");
            List<LivingEntity> targets = nearestTargets(player, 26.0, 4);
            // A delay of 0 lets the first hunter shot fire later in this same tick, because the
            // queue is processed below.
            int[] queue = {4, 0, -1, -1, -1, -1};
            for (int i = 0; i < targets.size(); i++) queue[2 + i] = targets.get(i).m_19879_();
            // With no nearby targets, slot 2 takes the lock, which may also be −1.
            if (targets.isEmpty()) queue[2] = lockedTarget(player);
            // put replaces any volley already in progress for this player.
            HUNTER_QUEUE.put(player.m_20148_(), queue);
        }

        if (player.m_19880_().contains("un_origin.hem_barrage_trigger")) {
            player.m_20137_("un_origin.hem_barrage_trigger");
            BARRAGE_QUEUE.put(player.m_20148_(), new int[]{10, 0});
        }

        // Hunter volley: 4 missiles, one every 5 ticks, fanned ±15°
        int[] hq = HUNTER_QUEUE.get(player.m_20148_());
        if (hq != null) {
            if (hq[1] <= 0) {
                // idx runs 0..3 across the four shots. The probe starts at slot idx and wraps
                // around to the first live target; for example, shot 2 with slots [a, b, −1, −1]
                // checks slots 2, 3 and 0 and picks a.
                int idx = 4 - hq[0];
                int target = -1;
                for (int probe = 0; probe < 4; probe++) {
                    int cand = hq[2 + ((idx + probe) % 4)];
                    if (cand >= 0 && level.m_6815_(cand) instanceof LivingEntity lt && lt.m_6084_()) {
                        target = cand;
                        break;
                    }
                }
                // Fan angles (idx − 1.5) × 10 give −15, −5, 5 and 15 degrees.
                Vec3 dir = rotateYaw(player.m_20154_(), (idx - 1.5) * 10.0);
                fireMissile(level, player, dir, 2.4F, 0.8F, 1.05, 1, 0.0, target, 0, auraTint(player, 0xE0483C));
                hq[0]--;
                // Setting the delay to 4 means four ticks of decrementing and then a shot on the
                // fifth tick, so shots come 5 ticks apart.
                if (hq[0] <= 0) HUNTER_QUEUE.remove(player.m_20148_());
                else hq[1] = 4;
            } else {
                hq[1]--;
            }
        }

        // Barrage: 10 missiles at the locked or aimed-at target, one every 10 ticks, scattered
        int[] bq = BARRAGE_QUEUE.get(player.m_20148_());
        if (bq != null) {
            if (bq[1] > 0) {
                bq[1]--;
            } else {
                int target = lockedTarget(player);
                if (target < 0) {
                    LivingEntity barrageCandidate = acquire(player, 30.0, 0.90);
                    target = barrageCandidate == null ? -1 : barrageCandidate.m_19879_();
                }
                // Random scatter in [−7, 7) degrees. The target is chosen again for each shot,
                // with a 0.90 cone when there is no lock.
                Vec3 dir = rotateYaw(player.m_20154_(), (player.m_217043_().m_188500_() - 0.5) * 14.0);
                fireMissile(level, player, dir, 1.5F, 0.6F, 1.1, 1, 0.0, target, 0, auraTint(player, 0xE0483C));
                bq[0]--;
                if (bq[0] <= 0) BARRAGE_QUEUE.remove(player.m_20148_());
                else bq[1] = 9;
            }
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            // Both queues are keyed by UUID, so without this an unfinished volley or barrage entry
            // would stay in the map.
            HUNTER_QUEUE.remove(id);
            BARRAGE_QUEUE.remove(id);
        }
    }
}
