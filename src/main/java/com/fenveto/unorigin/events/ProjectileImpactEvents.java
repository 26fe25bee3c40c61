package com.fenveto.unorigin.events;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Projectile impact handling — guard deflection + Ice Lance + Water Surge.
 * <ul>
 *     <li><b>Guard deflection</b>: projectiles hitting a player tagged
 *         {@code un_origin.ar_guard_on} or {@code un_origin.as_storm_on} are
 *         <i>deflected</i> — reversed, losing speed, stamped with the guard
 *         as owner. {@code un_origin.as_storm_on} also catches impacts
 *         landing near the player.</li>
 *     <li><b>Ice Lance</b>: impact conjures drifts of snow on nearby ground.
 *         Entities struck are briefly slowed.</li>
 *     <li><b>Water Surge</b>: impact creates a lingering water puddle at
 *         the hit point; a small radius is "watered" for the next 6 seconds
 *         and anything walking through gets slowed. Ticks server-side.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ProjectileImpactEvents {

    // Packed block pos → ticks remaining. Server-side. Cleared when 0.
    private static final Map<Long, Integer> waterPuddles = new HashMap<>();
    // Packed block pos → dimension the puddle was created in.
    private static final Map<Long, ResourceKey<Level>> puddleLevels = new HashMap<>();
    /**
     * Counted down once per tick end of its own level and removed on reaching 0, so a new puddle slows for
     * 119 ticks.
     */
    private static final int PUDDLE_LIFETIME = 120; // 6 sec at 20 TPS
    /**
     * Half-width of the slow box around the puddle block. Particles spread over 0.6 and 0.5 of it.
     */
    private static final double PUDDLE_RADIUS = 3.0;

    /**
     * Half-edge of a cube, not a sphere, so a corner player up to about 8.66 blocks away (sqrt of
     * 75) can still absorb the impact.
     */
    private static final double STORM_RADIUS = 5.0;

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (projectile == null) return;
        // The ServerLevel cast below depends on this check.
        if (projectile.m_9236_().m_5776_()) return;

        ServerLevel level = (ServerLevel) projectile.m_9236_();
        HitResult hit = event.getRayTraceResult();
        Vec3 loc = hit.m_82450_();

        // --- 1) Guard deflection: deflect before any spell effect fires. ---
        if (deflectGuarded(level, projectile, hit, event)) {
            // Spell effects are skipped for this impact only. The projectile keeps its spell tag,
            // and it can't be deflected again, so its next impact applies the effect.
            return;
        }

        // --- 2) Spell-specific effects (only reached if not deflected). ---
        if (projectile.m_19880_().contains("un_origin_ice_lance")) {
            // Ice Lance does nothing on a MISS result; Water Surge below makes a puddle for any
            // hit type.
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                spawnIceSnow(level, loc);
            }
            if (hit.m_6662_() == HitResult.Type.ENTITY) {
                applyEntitySlow(hit);
            }
        } else if (projectile.m_19880_().contains("un_origin_water_surge")) {
            createWaterPuddle(level, loc);
            if (hit.m_6662_() == HitResult.Type.ENTITY) {
                applyEntitySlow(hit);
            }
        }
    }

    /**
     * If the impact hits a guarding player, or lands near a storm-guarded
     * player, reverse the projectile and make that player its owner. Returns
     * true when the projectile was deflected and the impact was cancelled.
     */
    private static boolean deflectGuarded(ServerLevel level, Projectile projectile,
                                          HitResult hit, ProjectileImpactEvent event) {
        // Already-deflected projectiles don't get a second chance to boomerang.
        if (projectile.m_19880_().contains("un_origin_deflected")) return false;

        // Decide whether the impact is aimed at a guarding player.
        Entity shooter = projectile.m_19749_();
        ServerPlayer guard = null;

        // On a direct hit, either guard tag counts.
        if (hit.m_6662_() == HitResult.Type.ENTITY
                && hit instanceof EntityHitResult ehr
                && ehr.m_82443_() instanceof ServerPlayer sp
                && isGuarding(sp)) {
            guard = sp;
        }
        // The nearby fallback only counts the storm tag, so ar_guard_on protects against direct
        // hits only.
        if (guard == null) {
            // Splash check — the nearest storm-guarded player absorbs nearby impacts.
            Vec3 loc = hit.m_82450_();
            // Squared distances are enough to rank players.
            double best = Double.MAX_VALUE;
            for (ServerPlayer sp : level.m_45976_(ServerPlayer.class,
                    new AABB(loc.f_82479_ - STORM_RADIUS, loc.f_82480_ - STORM_RADIUS, loc.f_82481_ - STORM_RADIUS,
                            loc.f_82479_ + STORM_RADIUS, loc.f_82480_ + STORM_RADIUS, loc.f_82481_ + STORM_RADIUS))) {
                if (!sp.m_19880_().contains("un_origin.as_storm_on")) continue;
                double d = sp.m_20182_().m_82557_(loc);
                if (d < best) { best = d; guard = sp; }
            }
        }
        // No guard means normal impact handling continues.
        if (guard == null) return false;

        // Shooter is the guard themselves? Let their own stuff through.
        if (shooter != null && shooter.m_20148_().equals(guard.m_20148_())) return false;

        // Reverse the projectile at 60% speed, steering it horizontally away
        // from the guard.
        projectile.m_20049_("un_origin_deflected");
        // Plain reversal at 60% speed, e.g. (1, 0, 0) becomes (-0.6, 0, 0).
        Vec3 back = projectile.m_20184_().m_82490_(-0.6);
        Vec3 away = projectile.m_20182_().m_82546_(guard.m_20182_());
        Vec3 flat = new Vec3(away.f_82479_, 0, away.f_82481_);
        // Steering needs more than 0.1 blocks of horizontal offset from the guard. Otherwise the
        // plain reversal is kept, including any downward part.
        if (flat.m_82556_() > 0.01) {
            flat = flat.m_82541_().m_82490_(back.m_82553_());
            // Horizontal speed takes the full reversed length and vertical speed is at least 0.05.
            // So (0.3, -0.5, 0) reversed to length about 0.35 keeps that as horizontal speed with
            // y = 0.3.
            back = new Vec3(flat.f_82479_, Math.max(0.05, back.f_82480_), flat.f_82481_);
        }
        projectile.m_20256_(back);
        // Flags the velocity change so it is sent to clients.
        projectile.f_19812_ = true;
        // Stamp with the guard so the projectile counts as theirs.
        projectile.m_5602_(guard);

        // Sparkle + sound so the player feels the save.
        level.m_8767_(ParticleTypes.f_123797_,
                projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(),
                6, 0.2, 0.2, 0.2, 0.08);
        // A null player means everyone nearby hears it, the guard included.
        level.m_5594_(null, projectile.m_20183_(),
                SoundEvents.f_12346_, SoundSource.PLAYERS, 0.7f, 1.3f);

        // Cancel the impact so the projectile keeps flying.
        event.setCanceled(true);
        // True tells the caller to skip spell effects.
        return true;
    }

    private static boolean isGuarding(ServerPlayer sp) {
        return sp.m_19880_().contains("un_origin.ar_guard_on")
                || sp.m_19880_().contains("un_origin.as_storm_on");
    }

    private static void spawnIceSnow(ServerLevel level, Vec3 loc) {
        // Drop 2-4 snow piles of 1-3 layers at random spots within 2.5 blocks
        // of the impact, resting on sturdy ground.
        int piles = 2 + level.f_46441_.m_188503_(3);
        for (int i = 0; i < piles; i++) {
            // Offsets are uniform over a 5x5 square, not a circle.
            double ox = (level.f_46441_.m_188500_() * 2 - 1) * 2.5;
            double oz = (level.f_46441_.m_188500_() * 2 - 1) * 2.5;
            int bx = (int) Math.floor(loc.f_82479_ + ox);
            int bz = (int) Math.floor(loc.f_82481_ + oz);
            // The ground search covers by+2 down to by-2.
            int by = (int) Math.floor(loc.f_82480_);
            // Walk down to a valid ground spot. Skip if we can't find one in 5.
            BlockPos pos = findGround(level, new BlockPos(bx, by + 2, bz));
            if (pos == null) continue;
            BlockState current = level.m_8055_(pos);
            BlockState below = level.m_8055_(pos.m_7495_());
            // findGround accepts any non-air floor; snow is placed only on a sturdy top face.
            if (current.m_60795_() && below.m_60783_(level, pos.m_7495_(), Direction.UP)) {
                int layers = 1 + level.f_46441_.m_188503_(3);
                // Flag 3 causes block updates and sends the change to clients.
                level.m_7731_(pos, Blocks.f_50125_.m_49966_()
                        .m_61124_(SnowLayerBlock.f_56581_, layers), 3);
            }
        }
        level.m_8767_(ParticleTypes.f_175821_, loc.f_82479_, loc.f_82480_ + 0.2, loc.f_82481_,
                30, 1.2, 0.3, 1.2, 0.02);
    }

    /**
     * Checks start through start-4 and returns the highest air block resting on non-air, e.g.
     * start y=66 checks 66 down to 62. Returns null if none qualifies.
     */
    private static BlockPos findGround(ServerLevel level, BlockPos start) {
        // Drop 5 blocks looking for air-above-solid.
        for (int i = 0; i < 5; i++) {
            BlockPos p = start.m_6625_(i);
            if (level.m_8055_(p).m_60795_()
                    && !level.m_8055_(p.m_7495_()).m_60795_()) {
                return p;
            }
        }
        return null;
    }

    private static void createWaterPuddle(ServerLevel level, Vec3 loc) {
        // Keyed by the block holding the hit point. A second hit in the same block resets the
        // lifetime rather than adding a puddle.
        long key = BlockPos.m_121882_((int) Math.floor(loc.f_82479_), (int) Math.floor(loc.f_82480_), (int) Math.floor(loc.f_82481_));
        waterPuddles.put(key, PUDDLE_LIFETIME);
        puddleLevels.put(key, level.m_46472_());
        level.m_8767_(ParticleTypes.f_123769_, loc.f_82479_, loc.f_82480_ + 0.1, loc.f_82481_,
                40, PUDDLE_RADIUS * 0.6, 0.1, PUDDLE_RADIUS * 0.6, 0.05);
        level.m_8767_(ParticleTypes.f_123804_, loc.f_82479_, loc.f_82480_ + 0.1, loc.f_82481_,
                20, PUDDLE_RADIUS * 0.6, 0.0, PUDDLE_RADIUS * 0.6, 0.0);
    }

    private static void applyEntitySlow(HitResult hit) {
        if (hit instanceof EntityHitResult ehr && ehr.m_82443_() instanceof LivingEntity le) {
            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 0, false, true));
        }
    }

    @SubscribeEvent
    public static void onServerTick(net.minecraftforge.event.TickEvent.LevelTickEvent event) {
        // Runs once per level per tick, on the END phase.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (event.level.m_5776_()) return;
        if (waterPuddles.isEmpty()) return;

        ServerLevel level = (ServerLevel) event.level;
        // An explicit iterator is needed to remove entries while looping.
        java.util.Iterator<Map.Entry<Long, Integer>> it = waterPuddles.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Integer> e = it.next();
            if (!level.m_46472_().equals(puddleLevels.get(e.getKey()))) continue;
            int remaining = e.getValue() - 1;
            if (remaining <= 0) {
                it.remove();
                puddleLevels.remove(e.getKey());
                continue;
            }
            // Writes the new count into the map entry.
            e.setValue(remaining);
            BlockPos center = BlockPos.m_122022_(e.getKey());
            // Horizontal center of the block; cy is its bottom face.
            double cx = center.m_123341_() + 0.5, cy = center.m_123342_(), cz = center.m_123343_() + 0.5;
            // Periodic ambient particles so the puddle doesn't look static.
            if (remaining % 8 == 0) {
                level.m_8767_(ParticleTypes.f_123769_, cx, cy + 0.1, cz,
                        6, PUDDLE_RADIUS * 0.5, 0.0, PUDDLE_RADIUS * 0.5, 0.02);
            }
            // Box is 6 wide, from 1 below to 1.5 above the puddle block's base.
            AABB area = new AABB(cx - PUDDLE_RADIUS, cy - 1.0, cz - PUDDLE_RADIUS,
                    cx + PUDDLE_RADIUS, cy + 1.5, cz + PUDDLE_RADIUS);
            for (LivingEntity le : level.m_45976_(LivingEntity.class, area)) {
                // Short slow while inside the puddle's area.
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 0, true, false));
            }
        }
    }
}
