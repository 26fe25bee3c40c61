/*
 * Drives light-based abilities from the player tick, with triggers arriving as strings in the
 * player's tag set and un_origin.has.aura_manipulation adding dark and orange particles. Each
 * server-side end-of-tick pass keeps a light block ahead of the player, fires a one-shot forward
 * flash cone or radial pulse, and runs a 200-tick beacon countdown. Flash and pulse both go
 * through applyFlash, which shares the FLASH_LOCK cooldown map that a separate server-tick handler
 * counts down. Strength scales with the power_level score through scaleFactor, and per-player
 * state sits in static maps keyed by the m_20149_ string.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.network.FlashPacket;
import com.fenveto.unorigin.network.UnOriginNetwork;
import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * These maps are keyed by the player's m_20149_() string and are never cleared on logout, so
 * entries persist for the life of the server.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class IlluminationEvents {

    /**
     * Last spot where this player's light block was written; the entry is removed whenever the
     * light is cleared or forgotten, so a present entry means a light is believed to be there.
     */
    private static final Map<String, BlockPos> handLightPos = new HashMap<>();
    /**
     * Level holding the stored spot, so a light left behind after the player changes level can be
     * cleared in the right level; entries are overwritten but never removed.
     */
    private static final Map<String, ServerLevel> handLightLevel = new HashMap<>();
    /**
     * Remaining beacon ticks per player; set to 200 by the trigger and lowered by one in
     * beaconTick, so zero or absent means the beacon is off.
     */
    private static final Map<String, Integer> beaconTimers = new HashMap<>();

    /**
     * Base dust colors; each is passed through AuraColor.dust with the source entity before use.
     */
    private static final Vector3f WHITE  = new Vector3f(1.0f, 1.0f, 1.0f);
    private static final Vector3f BLACK  = new Vector3f(0.06f, 0.06f, 0.06f);
    private static final Vector3f ORANGE = new Vector3f(0.98f, 0.627f, 0.224f);

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase with a ServerPlayer in a ServerLevel continues, so each ability runs
        // once per player tick and block and entity changes go through the ServerLevel.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;
        if (!(p.m_9236_() instanceof ServerLevel sl)) return;

        String uuid = p.m_20149_();
        var tags = p.m_19880_();
        boolean aura = tags.contains("un_origin.has.aura_manipulation");

        // Runs every tick regardless of the other triggers, because it must also remove the block
        // once its tag is gone.
        handLightTick(p, sl, uuid);

        // Each one-shot trigger is handled and then its tag string is passed to m_20137_; the
        // beacon trigger only resets the timer to 200, so a repeat restarts the full duration
        // instead of adding to it.
        if (tags.contains("un_origin.illumination_flash_burst")) {
            flashBurst(p, sl, aura);
            p.m_20137_("un_origin.illumination_flash_burst");
        }
        if (tags.contains("un_origin.illumination_beacon_light")) {
            beaconTimers.put(uuid, 200);
            p.m_20137_("un_origin.illumination_beacon_light");
        }
        if (tags.contains("un_origin.illumination_dazzling_pulse")) {
            dazzlingPulse(p, sl, aura);
            p.m_20137_("un_origin.illumination_dazzling_pulse");
        }

        // Runs after the triggers, so a beacon started this tick applies its effect on the same
        // tick.
        beaconTick(p, sl, uuid, aura);
    }

    /**
     * Keeps at most one light block per player in one level, moving it when the target spot
     * changes and restoring the old spot afterwards.
     */
    private static void handLightTick(ServerPlayer p, ServerLevel sl, String uuid) {
        boolean on = p.m_19880_().contains("un_origin.illumination_hand_light");
        BlockPos cur = handLightPos.get(uuid);
        ServerLevel curLevel = handLightLevel.getOrDefault(uuid, sl);
        // A stored light in a level other than the current one is cleared there and forgotten
        // first, so the rest of the method only deals with the current level.
        if (cur != null && curLevel != sl) {
            clearLight(curLevel, cur);
            handLightPos.remove(uuid);
            cur = null;
        }

        if (!on) {
            if (cur != null) {
                clearLight(sl, cur);
                handLightPos.remove(uuid);
            }
            return;
        }

        // position the light slightly in the player's look direction (like an
        // arm extended forward)
        Vec3 look = p.m_20252_(1.0f);
        // The spot lies 0.6 times the look components from the player and 1.2 above; e.g. a base
        // coordinate of 10.0 with a look component of 1.0 gives 10.6.
        double fx = p.m_20185_() + look.f_82479_ * 0.6;
        double fz = p.m_20189_() + look.f_82481_ * 0.6;
        BlockPos next = BlockPos.m_274561_(fx, p.m_20186_() + 1.2, fz);

        // Small moves by the m_123331_ measure keep the light where it is, so the block is not
        // rewritten every tick.
        if (cur != null && cur.m_123331_(next) <= 2) return; // small move, skip re-place

        // The new block is written and recorded before the old one is cleared, so there is no tick
        // without a light between the two steps.
        if (canPlaceLight(sl, next)) {
            BlockState at = sl.m_8055_(next);
            // wet is true when the spot holds f_49990_ whose fluid state passes m_76170_, or an
            // existing f_152480_ with f_61362_ set, so moving within such a spot keeps the flag.
            boolean wet = (at.m_60713_(Blocks.f_49990_) && at.m_60819_().m_76170_())
                    || (at.m_60713_(Blocks.f_152480_) && at.m_61143_(BlockStateProperties.f_61362_));
            // LightBlock.f_153657_ is set to 15 and f_61362_ carries wet into the placed state,
            // which is how clearLight later knows to put back f_49990_ rather than f_50016_.
            sl.m_7731_(next,
                    Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15)
                            .m_61124_(BlockStateProperties.f_61362_, wet), 3);
            handLightPos.put(uuid, next);
            handLightLevel.put(uuid, sl);
            if (cur != null) clearLight(sl, cur);
        } else if (cur != null && !canPlaceLight(sl, cur)) {
            // previous spot also gone — forget it (will retry next tick)
            handLightPos.remove(uuid);
        }
    }

    /**
     * A spot qualifies when m_60795_ holds or it already holds f_152480_ or f_49990_; the same
     * test decides whether a stored spot is still usable.
     */
    private static boolean canPlaceLight(ServerLevel sl, BlockPos pos) {
        BlockState s = sl.m_8055_(pos);
        return s.m_60795_() || s.m_60713_(Blocks.f_152480_) || s.m_60713_(Blocks.f_49990_);
    }

    /**
     * Acts only if the spot still holds f_152480_, so a block something else put there is left
     * alone; the stored f_61362_ flag picks the replacement.
     */
    private static void clearLight(ServerLevel sl, BlockPos pos) {
        BlockState s = sl.m_8055_(pos);
        if (s.m_60713_(Blocks.f_152480_)) {
            sl.m_7731_(pos, s.m_61143_(BlockStateProperties.f_61362_)
                    ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /**
     * Forward flash: entities within range of the eye point and inside a forward cone get
     * applyFlash, then particles and a sound play at the player.
     */
    private static void flashBurst(ServerPlayer p, ServerLevel sl, boolean aura) {
        double range = 8.0;
        double s = scaleFactor(p);
        // With s from 0 to 1 this gives 40 to 100 ticks; e.g. s = 0.5 gives 70.
        int blindTicks = (int)(40 + 60 * s); // ~2–5 s

        Vec3 from = p.m_146892_();
        Vec3 look = p.m_20252_(1.0f).m_82541_();
        // Cubic query box of half-size range around the eye point; the loop trims it to a sphere
        // and a cone.
        AABB box = new AABB(from.m_82492_(range, range, range),
                from.m_82520_(range, range, range));
        List<LivingEntity> affected = sl.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != p);
        for (LivingEntity e : affected) {
            // Measured from the eye point to the target's mid-height, so a target in a box corner
            // beyond range is skipped.
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(from);
            if (to.m_82553_() > range) continue;
            double dot = to.m_82541_().m_82526_(look);
            // Values below 0.5 reject targets off to the side or behind, leaving the forward cone.
            if (dot < 0.5) continue; // not in front
            applyFlash(e, blindTicks);
        }

        flashCone(sl, p, from, look, range, aura);
        sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 0.8f, 1.6f);
    }

    /**
     * Radial pulse: every living entity other than the player inside the sphere is hit regardless
     * of facing, and each also gets f_19597_ for 40 ticks.
     */
    private static void dazzlingPulse(ServerPlayer p, ServerLevel sl, boolean aura) {
        double s = scaleFactor(p);
        // Radius runs 4 to 7 and blindTicks 60 to 120; e.g. s = 0.5 gives radius 5.5 and 90 ticks.
        double radius = 4.0 + 3.0 * s;
        int blindTicks = (int)(60 + 60 * s); // ~3–6 s

        Vec3 center = p.m_20182_().m_82520_(0, 1.0, 0);
        AABB box = new AABB(center.m_82492_(radius, radius, radius),
                center.m_82520_(radius, radius, radius));
        List<LivingEntity> affected = sl.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != p && e.m_20238_(center) <= (radius * radius));
        for (LivingEntity e : affected) {
            applyFlash(e, blindTicks);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, true));
        }

        flashSphere(sl, p, center, radius, aura);
        sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    /**
     * While the timer is positive, nearby entities passing m_20145_ get f_19619_ for 30 ticks;
     * reapplied each tick, it does not lapse while the beacon runs.
     */
    private static void beaconTick(ServerPlayer p, ServerLevel sl, String uuid, boolean aura) {
        int t = beaconTimers.getOrDefault(uuid, 0);
        if (t <= 0) return;

        double s = scaleFactor(p);
        // Radius grows from 12 to 24 with s; e.g. s = 0.5 gives 18.
        double radius = 12 + 12 * s;
        Vec3 center = p.m_20182_().m_82520_(0, 1.0, 0);
        AABB box = new AABB(center.m_82492_(radius, radius, radius),
                center.m_82520_(radius, radius, radius));

        List<LivingEntity> near = sl.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != p && e.m_20145_()
                        && e.m_20238_(center) <= radius * radius);
        for (LivingEntity e : near) {
            e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 30, 0, false, false));
        }

        // Particles only when p.f_19797_ is a multiple of 5, so one tick in five.
        if (p.f_19797_ % 5 == 0) {
            sl.m_8767_(
                    new DustParticleOptions(AuraColor.dust(p, WHITE), 1.5f),
                    p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 8, 0.5, 0.6, 0.5, 0.0);
            if (aura) {
                // dark core + narrow orange streaks during Manipulation
                sl.m_8767_(
                        new DustParticleOptions(AuraColor.dust(p, BLACK), 1.5f),
                        p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 4, 0.6, 0.7, 0.6, 0.0);
                sl.m_8767_(
                        new DustParticleOptions(AuraColor.dust(p, ORANGE), 1.2f),
                        p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 3, 0.5, 0.6, 0.5, 0.0);
            }
        }

        // Decrement comes after the effects, so a timer set to 200 runs effects on 200 ticks,
        // counting from 200 down to 1.
        beaconTimers.put(uuid, t - 1);
    }

    private static void applyFlash(LivingEntity e, int ticks) {
        // An entity already in FLASH_LOCK is skipped entirely, so an overlapping flash and pulse
        // neither stack nor extend the effect.
        if (FLASH_LOCK.containsKey(e.m_20148_())) return; // already stunned recently
        // Lock lasts the effect time plus 100 ticks; e.g. 70 ticks of f_19610_ gives a 170-tick
        // lock counted down by onFlashLockTick.
        FLASH_LOCK.put(e.m_20148_(), ticks + 100);
        e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, true));
        // Players also receive a FlashPacket with the same tick count, sent only to that player.
        if (e instanceof ServerPlayer sp) {
            UnOriginNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new FlashPacket(ticks));
        }
    }

    /**
     * Remaining cooldown per entity UUID, filled by applyFlash and emptied by onFlashLockTick;
     * being static, it is initialized when the class loads, before any handler runs.
     */
    private static final Map<UUID, Integer> FLASH_LOCK = new HashMap<>();

    @SubscribeEvent
    public static void onFlashLockTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (FLASH_LOCK.isEmpty()) return;
        // Decrement first, then drop entries at or below 0, so an entry at 1 is removed on this
        // tick.
        FLASH_LOCK.replaceAll((id, t) -> t - 1);
        FLASH_LOCK.values().removeIf(t -> t <= 0);
    }

    /**
     * Places particles at points along the look ray every 0.7 blocks, from distance 1.0 up to
     * range.
     */
    private static void flashCone(ServerLevel sl, Entity src, Vec3 from, Vec3 look,
                                   double range, boolean aura) {
        double step = 0.7;
        for (double d = 1.0; d <= range; d += step) {
            Vec3 pt = from.m_82549_(look.m_82490_(d));
            // Spread is 0.28 at d = 1.0 and about 1.29 at d = 7.3, which gives the widening shape.
            double spread = 0.12 + d * 0.16; // cone widens with distance

            // main white streamer
            sl.m_8767_(
                    new DustParticleOptions(AuraColor.dust(src, WHITE), 1.6f),
                    pt.f_82479_, pt.f_82480_, pt.f_82481_, 4, spread, spread, spread, 0.0);

            // faint sparkle
            sl.m_8767_(ParticleTypes.f_123810_,
                    pt.f_82479_, pt.f_82480_, pt.f_82481_, 2, spread * 0.6, spread * 0.6, spread * 0.6, 0.01);

            if (aura) {
                // dark cores + a few orange embers mixed into the brilliance
                sl.m_8767_(
                        new DustParticleOptions(AuraColor.dust(src, BLACK), 1.6f),
                        pt.f_82479_, pt.f_82480_, pt.f_82481_, 2, spread, spread, spread, 0.0);
                sl.m_8767_(
                        new DustParticleOptions(AuraColor.dust(src, ORANGE), 1.3f),
                        pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, spread, spread, spread, 0.0);
            }
        }
    }

    /**
     * A bloom of 30 dust particles at the center with spread scaled by radius, plus a ring of
     * points at the full radius.
     */
    private static void flashSphere(ServerLevel sl, Entity src, Vec3 center,
                                     double radius, boolean aura) {
        // central bloom
        sl.m_8767_(
                new DustParticleOptions(AuraColor.dust(src, WHITE), 2.0f),
                center.f_82479_, center.f_82480_, center.f_82481_, 30, radius * 0.45, radius * 0.4, radius * 0.45, 0.02);

        int rings = 28;
        for (int i = 0; i < rings; i++) {
            // Steps of 2π/28, about 12.9 degrees, space the ring points evenly; px and pz are the
            // cosine and sine offsets at that radius.
            double a = (2 * Math.PI) * ((double) i / rings);
            double px = Math.cos(a) * radius;
            double pz = Math.sin(a) * radius;

            // Three layers at offsets -0.6, 0 and 0.6, giving 84 ring positions per pulse.
            for (double y = -0.6; y <= 0.6; y += 0.6) {
                double x = center.f_82479_ + px, ly = center.f_82480_ + y, z = center.f_82481_ + pz;

                // bright white ring — the dominant color
                sl.m_8767_(
                        new DustParticleOptions(AuraColor.dust(src, WHITE), 1.8f),
                        x, ly, z, 2, 0.15, 0.15, 0.15, 0.0);
                // soft sparkle between the white
                sl.m_8767_(ParticleTypes.f_123810_,
                        x, ly, z, 1, 0.1, 0.1, 0.1, 0.01);

                if (aura) {
                    // dark cores hollowed into the blast + orange interlaces
                    sl.m_8767_(
                            new DustParticleOptions(AuraColor.dust(src, BLACK), 1.8f),
                            x, ly, z, 1, 0.18, 0.18, 0.18, 0.0);
                    sl.m_8767_(
                            new DustParticleOptions(AuraColor.dust(src, ORANGE), 1.4f),
                            x, ly, z, 1, 0.15, 0.15, 0.15, 0.0);
                }
            }
        }
    }

    /**
     * Maps power_level linearly so 11 or less gives 0 and 100 or more gives 1; e.g. 55 gives 44/89
     * ≈ 0.49, and a score of 0 from a failed lookup clamps to 0.
     */
    private static double scaleFactor(ServerPlayer player) {
        int level = score(player, "power_level");
        double t = (level - 11.0) / 89.0;
        if (t < 0) t = 0;
        if (t > 1) t = 1;
        return t;
    }

    /**
     * Returns 0 when the objective is missing or any exception is thrown, so callers never see a
     * scoreboard error; the entry is looked up by the string from m_7755_().getString().
     */
    private static int score(ServerPlayer player, String obj) {
        try {
            ServerScoreboard sb = player.f_8924_.m_129896_();
            Objective o = sb.m_83477_(obj);
            return o == null ? 0 : sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) {
            return 0;
        }
    }
}
