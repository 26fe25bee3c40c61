/*
 * Runs a tag-driven time-manipulation power set on the server and keeps all its timed state in
 * static maps shared across players. Each player tick records health and food history for every
 * player. For players carrying the active tag, it also applies the acceleration or deceleration
 * flow and turns one-shot request tags into actions such as freeze, rewind, shift, strike and
 * delayed damage. Each server tick then advances the frozen entities, frozen projectiles, recall
 * markers and pending delayed hits that those actions registered. Power scales through the
 * power_level scoreboard value, momentum and aura are kept as scoreboard scores, and logging out
 * clears a player's entries.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.group.GroupManager;
import com.fenveto.unorigin.init.ModBlocks;
import com.fenveto.unorigin.settings.AuraColor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * TIME MANIPULATION:
 *
 *   • Control: Freeze (AoE, shorter vs higher power level players), Rewind
 *     (restore recent health/food and clear debuffs — self, or an ally in sight
 *     when crouching), Shift (short blink, or crouch to set/recall a marker).
 *   • Combat: Strike (freeze the target, step beside it, hit and knock it away),
 *     Delayed Effect (store damage, released after a few seconds).
 *   • Flow: Time Acceleration (speed buffs, drains Aura while active) or Time
 *     Deceleration (slows everything around, including projectiles; crouch picks it).
 *   • Offense/Utility stance switch.
 *   • MOMENTUM: a score built by movement while accelerating, blinks and freezes.
 *     Strike reads it for extra damage and knockback, then spends it.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TimeManipulationEvents {

    /**
     * Base color handed to AuraColor.dust, which may recolor it per player. It is also the
     * fallback tint for delayed hits whose owner can no longer be found.
     */
    public static final Vector3f TIME_PINK = new Vector3f(1.0f, 0.435f, 0.753f);
    /**
     * Fixed grey used for every freeze and deceleration particle, whatever the player's aura
     * color.
     */
    private static final Vector3f FROZEN_GREY = new Vector3f(0.62f, 0.62f, 0.66f);

    /**
     * Nothing else in this class runs for a player unless this entity tag is present, and other
     * active players are exempt from the deceleration field.
     */
    private static final String TAG_ACTIVE = "un_origin.active.time_manipulation";
    /**
     * Scoreboard objective that holds momentum, keyed by player name and kept between 0 and 100 by
     * every writer in this class.
     */
    private static final String OBJ_MOMENTUM = "un_origin.tm_momentum";

    // ---- state --------------------------------------------------------------

    private static class FrozenLiving {
        /**
         * The caster that last froze the entity; hasOwnedFreeze looks this up to pause the slow
         * momentum bleed.
         */
        final java.util.UUID owner;
        /**
         * Position the entity is teleported back to on every server tick while frozen.
         */
        final Vec3 anchor;
        /**
         * The entity's no-AI flag from before the first freeze, restored by unfreeze; re-freezes
         * copy it forward so a stacked freeze never saves its own forced value.
         */
        final boolean priorNoAi;
        /**
         * Not final because callers set it after construction, again copying it from any existing
         * entry.
         */
        boolean priorNoGravity;
        /**
         * Server ticks left; decremented before the check, so a value of 40 holds the entity for
         * 39 pinned ticks.
         */
        int ticks;
        FrozenLiving(java.util.UUID owner, Vec3 anchor, boolean priorNoAi, int ticks) {
            this.owner = owner; this.anchor = anchor; this.priorNoAi = priorNoAi; this.ticks = ticks;
        }
    }

    /**
     * Saved state for one projectile held in mid-air by Freeze, keyed by the projectile's UUID in
     * FROZEN_PROJ.
     */
    private static class FrozenProjectile {
        final Vec3 anchor;
        /**
         * Velocity the projectile had when first frozen, given back when the timer runs out so it
         * resumes its old flight.
         */
        final Vec3 delta;
        final boolean priorNoGravity;
        int ticks;
        FrozenProjectile(Vec3 anchor, Vec3 delta, boolean priorNoGravity, int ticks) {
            this.anchor = anchor; this.delta = delta; this.priorNoGravity = priorNoGravity; this.ticks = ticks;
        }
    }

    /**
     * One history sample; only health and food level are captured, nothing about position or
     * effects.
     */
    private static class Snapshot {
        final float health;
        final int food;
        Snapshot(float health, int food) { this.health = health; this.food = food; }
    }

    /**
     * Recall marker placed by crouch-Shift, at most one per player in MARKERS.
     */
    private static class Marker {
        final Vec3 pos;
        final float yaw, pitch;
        /**
         * Velocity at placement, reapplied after the teleport back so the player keeps the motion
         * they had then.
         */
        final Vec3 delta;
        /**
         * Set after construction. The recall teleport runs in this level, so it can bring the
         * player back across dimensions.
         */
        ServerLevel level;
        /**
         * Lifetime in server ticks; tickMarkers drops the marker when it reaches zero.
         */
        int ticks;
        Marker(Vec3 pos, float yaw, float pitch, Vec3 delta, int ticks) {
            this.pos = pos; this.yaw = yaw; this.pitch = pitch; this.delta = delta; this.ticks = ticks;
        }
    }

    /**
     * Pending damage from Delayed Effect; entities are held by UUID and looked up again when the
     * hit lands.
     */
    private static class DelayedStrike {
        final java.util.UUID target, owner;
        final float damage;
        int ticks;
        DelayedStrike(java.util.UUID target, java.util.UUID owner, float damage, int ticks) {
            this.target = target; this.owner = owner; this.damage = damage; this.ticks = ticks;
        }
    }

    /**
     * All maps and the list are static and shared by every player. Tick and command handlers use
     * them, with no synchronization.
     */
    private static final Map<java.util.UUID, FrozenLiving> FROZEN = new HashMap<>();
    private static final Map<java.util.UUID, FrozenProjectile> FROZEN_PROJ = new HashMap<>();
    /**
     * Per-player ring of up to 60 snapshots taken every second tick, about 120 ticks of history,
     * newest at the tail.
     */
    private static final Map<java.util.UUID, ArrayDeque<Snapshot>> HISTORY = new HashMap<>();
    private static final Map<java.util.UUID, Marker> MARKERS = new HashMap<>();
    private static final List<DelayedStrike> DELAYED = new ArrayList<>();

    /**
     * LAST_POS and DIST_ACC feed trackMomentum: the last sampled position and the fraction of a
     * block moved that has not yet been converted into momentum.
     */
    private static final Map<java.util.UUID, Vec3> LAST_POS = new HashMap<>();
    private static final Map<java.util.UUID, Double> DIST_ACC = new HashMap<>();
    private static final Map<java.util.UUID, Integer> DECAY_TIMER = new HashMap<>();

    // ---- TICK ---------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so everything below sees the player after this tick's movement.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        // History is recorded before the active-tag check, so players without the power also have
        // samples that an ally rewind can read.
        recordHistory(player);

        boolean active = player.m_19880_().contains(TAG_ACTIVE);

        if (!active) {
            // Without the power, momentum drops by 4 every 40 ticks until it reaches zero.
            if (player.f_19797_ % 40 == 0) decayMomentum(player, true);
            return;
        }

        Vector3f aura = AuraColor.dust(player, TIME_PINK);
        double lv = level(player);

        // Ambient grey and aura puffs every 30 ticks while the power is active.
        if (player.f_19797_ % 30 == 0) {
            level.m_8767_(new DustParticleOptions(FROZEN_GREY, 0.7f),
                    player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                    2, 0.7, 0.6, 0.7, 0
            );
            level.m_8767_(new DustParticleOptions(aura, 0.9f),
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    3, 0.4, 0.6, 0.4, 0
            );
        }

        boolean accel = player.m_19880_().contains("un_origin.tm_accel");
        boolean decel = player.m_19880_().contains("un_origin.tm_decel");

        // Acceleration wins if both flow tags are present. The three effects last 8 ticks and are
        // reapplied every tick, so they lapse shortly after the tag goes away.
        if (accel) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 8, 3, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 8, 2, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 8, 1, false, false));
            // Aura drains by 2 every 20 ticks; addScore clamps it at 0 and does nothing if the
            // aura objective does not exist.
            if (player.f_19797_ % 20 == 0) addScore(player, "un_origin.aura", -2);
            if (player.f_19797_ % 2 == 0) {
                level.m_8767_(new DustParticleOptions(aura, 0.8f),
                        player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(),
                        2, 0.15, 0.45, 0.15, 0
                );
            }
            // Momentum only builds from movement while accelerating.
            trackMomentum(player);
        } else if (decel) {
            // Radius grows linearly from 8 blocks at frac 0 to 16 at frac 1; power_level 55 gives
            // frac of about 0.494 and a radius of about 11.95.
            double radius = 8.0 + 8.0 * frac(lv);
            if (player.f_19797_ % 20 == 0) addScore(player, "un_origin.aura", -3);
            AABB box = new AABB(
                    player.m_20185_() - radius, player.m_20186_() - radius, player.m_20189_() - radius,
                    player.m_20185_() + radius, player.m_20186_() + radius, player.m_20189_() + radius
            );
            // Entities that are already frozen are skipped so the two effects don't stack. The box
            // query is a cube, and the next check trims it to a sphere.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                    le -> le.m_6084_() && le != player && !FROZEN.containsKey(le.m_20148_()))) {
                if (e.m_20280_(player) > radius * radius) continue;
                if (e instanceof ServerPlayer sp && sp.m_19880_().contains(TAG_ACTIVE)) continue;
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 3, false, false));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 8, 2, false, false));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 8, 0, false, false));
            }
            for (Projectile pr : level.m_6443_(Projectile.class, box,
                    q -> q.m_6084_() && q.m_19749_() != player && !FROZEN_PROJ.containsKey(q.m_20148_()))) {
                // Projectiles are trimmed to the sphere too. Those owned by the caster and those
                // already frozen were filtered out above.
                if (pr.m_20280_(player) > radius * radius) continue;
                Vec3 d = pr.m_20184_();
                // Only projectiles faster than 0.05 blocks per tick (squared speed 0.0025) are
                // scaled to 55% of their speed, and this repeats every tick they stay in range, so
                // they slow down quickly.
                if (d.m_82556_() > 0.0025) {
                    pr.m_20256_(d.m_82490_(0.55));
                    pr.f_19864_ = true;
                }
            }
            // Every 8 ticks a grey puff marks the field's edge. The angle is (tick mod 360) times
            // 0.35 radians, so the marker jumps around the circle instead of tracing it smoothly.
            if (player.f_19797_ % 8 == 0) {
                double ang = (player.f_19797_ % 360) * 0.35;
                double px = player.m_20185_() + Math.cos(ang) * radius;
                double pz = player.m_20189_() + Math.sin(ang) * radius;
                level.m_8767_(new DustParticleOptions(FROZEN_GREY, 1.0f), px, player.m_20186_() + 1.0, pz, 2, 0.2, 0.8, 0.2, 0);
            }
        }
        // Slow momentum bleed while not accelerating and not holding any freeze.
        if (!accel && !hasOwnedFreeze(player)) {
            if (player.f_19797_ % 40 == 0) decayMomentum(player, false); // passive, slow
        }

        // A player with neither stance tag is put into utility stance, so the switch below always
        // toggles between exactly one of the two.
        if (!player.m_19880_().contains("un_origin.tm_utility_mode") && !player.m_19880_().contains("un_origin.tm_offense_mode"))
            player.m_20049_("un_origin.tm_utility_mode");
        // consume reads and removes each request tag, so every request fires at most once; within
        // one tick they are handled in this fixed order.
        if (consume(player, "un_origin.tm_stance_switch")) {
            if (player.m_19880_().contains("un_origin.tm_offense_mode")) {
                player.m_20137_("un_origin.tm_offense_mode");
                player.m_20049_("un_origin.tm_utility_mode");
                player.m_5661_(Component.m_237113_("§d⌛ Utility Stance"), true);
            } else {
                player.m_20137_("un_origin.tm_utility_mode");
                player.m_20049_("un_origin.tm_offense_mode");
                player.m_5661_(Component.m_237113_("§c⌛ Offense Stance"), true);
            }
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8f, 1.4f);
        }
        // Crouching when the flow starts picks deceleration, otherwise acceleration; both set one
        // flow tag and clear the other.
        if (consume(player, "un_origin.tm_flow_start")) {
            if (player.m_6144_()) {
                player.m_20137_("un_origin.tm_accel");
                player.m_20049_("un_origin.tm_decel");
            } else {
                player.m_20137_("un_origin.tm_decel");
                player.m_20049_("un_origin.tm_accel");
            }
        }
        if (consume(player, "un_origin.tm_freeze")) doFreeze(player, level, lv);
        // Crouch picks the ally version of Rewind and of Shift; standing uses the self rewind and
        // the blink.
        if (consume(player, "un_origin.tm_rewind")) {
            if (player.m_6144_()) doRewindAlly(player, level, lv, aura);
            else doRewindSelf(player, level, lv, aura);
        }
        if (consume(player, "un_origin.tm_shift")) {
            if (player.m_6144_()) doRecall(player, level, aura);
            else doBlink(player, level, lv, aura);
        }
        if (consume(player, "un_origin.tm_strike")) doStrike(player, level, lv, aura);
        if (consume(player, "un_origin.tm_delayed")) doDelayed(player, level, lv, aura);
    }

    /**
     * Timers are advanced once per server tick, separately from player ticks, so frozen entities,
     * markers and delayed hits keep counting even when their caster is not active.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        tickFrozenLiving();
        tickFrozenProjectiles();
        tickMarkers();
        tickDelayed();
    }

    /**
     * Frozen entities ignore knockback entirely; active players take 65% of it.
     */
    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        LivingEntity e = event.getEntity();
        if (FROZEN.containsKey(e.m_20148_())) event.setCanceled(true);
        else if (e.m_19880_().contains(TAG_ACTIVE))
            event.setStrength(event.getStrength() * 0.65f);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        LivingEntity e = event.getEntity();
        if (!e.m_19880_().contains(TAG_ACTIVE)) return;
        // Active players take 55% of the fall distance while accelerating and 80% otherwise; e.g.
        // a 20-block fall counts as 11 or 16.
        float mult = e.m_19880_().contains("un_origin.tm_accel") ? 0.55f : 0.8f;
        event.setDistance(event.getDistance() * mult);
    }

    // ---- FREEZE (AoE) -------------------------------------------------------

    private static void doFreeze(ServerPlayer player, ServerLevel level, double lv) {
        // The freeze center is the first block hit within 20 blocks along the look, or the ray's
        // end point if nothing is hit.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(20));
        BlockHitResult clip = level.m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player
        ));
        Vec3 center = clip.m_82450_();
        double radius = 8.0;
        // Freeze length runs from 40 ticks at frac 0 to 120 at frac 1, rounded.
        int baseTicks = (int) Math.round(40 + 80 * frac(lv));
        int myLevel = score(player, "power_level");

        AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        int count = 0;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, le -> le.m_6084_() && le != player)) {
            // The cube from the box query is trimmed to an 8-block sphere around the center;
            // creative and spectator players are left alone.
            if (e.m_20182_().m_82557_(center) > radius * radius) continue;
            if (e instanceof ServerPlayer sp && (sp.m_7500_() || sp.m_5833_())) continue;
            int ticks = baseTicks;
            // Players with a higher power_level than the caster are frozen for half as long, e.g.
            // 120 becomes 60 ticks with integer division.
            if (e instanceof ServerPlayer otherPlayer && score(otherPlayer, "power_level") > myLevel) ticks /= 2;
            FrozenLiving prev = FROZEN.get(e.m_20148_());
            // If the entity is already frozen, its saved pre-freeze flags are reused; otherwise
            // the live flags are read before AI is turned off.
            boolean priorNoAi = prev != null ? prev.priorNoAi : (e instanceof Mob mob && mob.m_21525_());
            if (e instanceof Mob mob) mob.m_21557_(true);
            // Put replaces any existing entry, which resets the timer and owner of an
            // already-frozen entity; its saved flags are carried over.
            FrozenLiving fl = new FrozenLiving(player.m_20148_(), e.m_20182_(), priorNoAi, ticks);
            fl.priorNoGravity = prev != null ? prev.priorNoGravity : e.m_20068_();
            FROZEN.put(e.m_20148_(), fl);
            // Frozen entities also carry a tag, so other code can see the freeze through the
            // entity itself.
            e.m_20049_("un_origin.time_frozen");
            count++;
        }
        // Projectiles not owned by the caster inside the sphere are frozen too. A re-freeze keeps
        // the first anchor and velocity and only resets the timer.
        for (Projectile pr : level.m_6443_(Projectile.class, box,
                q -> q.m_6084_() && q.m_19749_() != player)) {
            if (pr.m_20182_().m_82557_(center) > radius * radius) continue;
            FrozenProjectile prevPr = FROZEN_PROJ.get(pr.m_20148_());
            FROZEN_PROJ.put(pr.m_20148_(), prevPr != null
                    ? new FrozenProjectile(prevPr.anchor, prevPr.delta, prevPr.priorNoGravity, baseTicks)
                    : new FrozenProjectile(pr.m_20182_(), pr.m_20184_(), pr.m_20068_(), baseTicks));
            // Velocity is zeroed and gravity turned off so the projectile hangs in place until
            // tickFrozenProjectiles releases it.
            pr.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            pr.m_20242_(true);
            pr.f_19864_ = true;
        }

        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11738_, SoundSource.PLAYERS, 1.2f, 1.6f);
        // 40 puffs spaced pi/20 apart make one full ring on the sphere's edge, 0.5 above the
        // center.
        for (int i = 0; i < 40; i++) {
            double a = (Math.PI / 20) * i;
            level.m_8767_(new DustParticleOptions(FROZEN_GREY, 1.1f),
                    center.f_82479_ + Math.cos(a) * radius, center.f_82480_ + 0.5,
                    center.f_82481_ + Math.sin(a) * radius, 1, 0.1, 0.6, 0.1, 0
            );
        }
        // Momentum bonus when the freeze caught at least one living target.
        if (count > 0) trackMomentumBonus(player, 4);
    }

    /**
     * Runs every server tick and uses the iterator so expired entries can be removed while
     * looping.
     */
    private static void tickFrozenLiving() {
        java.util.Iterator<Map.Entry<java.util.UUID, FrozenLiving>> it = FROZEN.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<java.util.UUID, FrozenLiving> entry = it.next();
            FrozenLiving f = entry.getValue();
            LivingEntity e = findLiving(entry.getKey());
            // An entry ends when its entity can't be found in any loaded level, has died, or its
            // timer runs out. Flags are only restored when the entity was found.
            if (e == null || !e.m_6084_() || --f.ticks <= 0) {
                if (e != null) unfreeze(e, f);
                it.remove();
                continue;
            }
            // Each tick the entity is put back at its anchor with zero velocity and no gravity.
            // The three effects use 4-tick durations with large amplifiers and are refreshed every
            // tick.
            e.m_6021_(f.anchor.f_82479_, f.anchor.f_82480_, f.anchor.f_82481_);
            e.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            e.f_19864_ = true;
            e.m_20242_(true);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 4, 255, false, false));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 4, 128, false, false));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 4, 4, false, false));
            // Grey puff at mid-height every 8 remaining ticks.
            if (f.ticks % 8 == 0 && e.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(new DustParticleOptions(FROZEN_GREY, 0.9f),
                        e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(),
                        3, 0.3, 0.5, 0.3, 0
                );
            }
        }
    }

    /**
     * Undoes a freeze: removes the tag and puts back the gravity and, for mobs, the AI flags saved
     * before the first freeze, then plays the release sound and burst.
     */
    private static void unfreeze(LivingEntity e, FrozenLiving f) {
        e.m_20137_("un_origin.time_frozen");
        e.m_20242_(f.priorNoGravity);
        if (e instanceof Mob m) m.m_21557_(f.priorNoAi);
        if (e.m_9236_() instanceof ServerLevel sl) {
            sl.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(),
                    SoundEvents.f_144242_, SoundSource.PLAYERS, 1.0f, 0.7f);
            sl.m_8767_(new DustParticleOptions(FROZEN_GREY, 1.2f),
                    e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 12, 0.5, 0.7, 0.5, 0
            );
        }
    }

    private static void tickFrozenProjectiles() {
        java.util.Iterator<Map.Entry<java.util.UUID, FrozenProjectile>> it = FROZEN_PROJ.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<java.util.UUID, FrozenProjectile> entry = it.next();
            FrozenProjectile f = entry.getValue();
            Projectile pr = findProjectile(entry.getKey());
            // A missing or dead projectile is just dropped; nothing is restored.
            if (pr == null || !pr.m_6084_()) { it.remove(); continue; }
            // On expiry, the projectile's old gravity flag and its velocity from the moment it was
            // frozen are restored before the entry is removed.
            if (--f.ticks <= 0) {
                pr.m_20242_(f.priorNoGravity);
                pr.m_20256_(f.delta);
                pr.f_19864_ = true;
                it.remove();
                continue;
            }
            pr.m_6021_(f.anchor.f_82479_, f.anchor.f_82480_, f.anchor.f_82481_);
            pr.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            pr.f_19864_ = true;
        }
    }

    // ---- REWIND (self / ally) ----------------------------------------------

    private static void recordHistory(ServerPlayer player) {
        // Sampling only on even tick counts halves the storage; with the 60-entry cap the ring
        // spans about 120 ticks.
        if (player.f_19797_ % 2 != 0) return;
        ArrayDeque<Snapshot> q = HISTORY.computeIfAbsent(player.m_20148_(), k -> new ArrayDeque<>());
        q.addLast(new Snapshot(player.m_21223_(), player.m_36324_().m_38702_()));
        while (q.size() > 60) q.removeFirst();
    }

    /**
     * Self rewind is the general rewind with the caster as the target.
     */
    private static void doRewindSelf(ServerPlayer player, ServerLevel level, double lv, Vector3f aura) {
        applyRewind(player, player, level, lv, aura);
    }

    private static void doRewindAlly(ServerPlayer player, ServerLevel level, double lv, Vector3f aura) {
        // Picks the closest allied player within 12 blocks whose mid-body lies in the look cone
        // (dot at least 0.9, roughly 26 degrees). 144 is 12 squared, the starting best distance.
        ServerPlayer target = null;
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        double best = 144.0;
        AABB box = new AABB(eye.m_82492_(12, 12, 12), eye.m_82520_(12, 12, 12));
        for (ServerPlayer sp : level.m_6443_(ServerPlayer.class, box,
                q -> q.m_6084_() && q != player)) {
            if (!isAlly(player, sp)) continue;
            Vec3 to = sp.m_20182_().m_82520_(0, sp.m_20206_() * 0.5, 0).m_82546_(eye);
            if (to.m_82541_().m_82526_(look) < 0.9) continue;
            double d = to.m_82556_();
            if (d < best) { best = d; target = sp; }
        }
        // With no ally in sight, the player gets a message and 32 is added to aura.
        if (target == null) {
            player.m_5661_(Component.m_237113_("§cNo ally in sight."), true);
            addScore(player, "un_origin.aura", 32);
            return;
        }
        applyRewind(player, target, level, lv, aura);
    }

    /**
     * A player counts as their own ally; otherwise the two must share a group or a faction
     * according to GroupManager.
     */
    private static boolean isAlly(ServerPlayer owner, ServerPlayer other) {
        if (owner.m_20148_().equals(other.m_20148_())) return true;
        if (GroupManager.sameGroup(owner.f_8924_, owner.m_20148_(), other.m_20148_())) return true;
        return GroupManager.sameFaction(owner.f_8924_, owner, other);
    }

    private static void applyRewind(ServerPlayer caster, ServerPlayer target, ServerLevel level,
                                    double lv, Vector3f aura) {
        ArrayDeque<Snapshot> q = HISTORY.get(target.m_20148_());
        Snapshot past = null;
        if (q != null) {
            // Looks back 20 samples at frac 0 up to 40 at frac 1, limited to the oldest one
            // stored. With 60 samples and frac 0.5, back is 30, so the loop stops on the 31st
            // newest sample, about 60 ticks ago. An empty ring gives back = -1, and the loop never
            // runs.
            int back = (int) Math.min(q.size() - 1, 20 + Math.round(20 * frac(lv)));
            java.util.Iterator<Snapshot> it = q.descendingIterator();
            for (int i = 0; i <= back && it.hasNext(); i++) past = it.next();
        }
        // Rewind only raises health (up to max health) and food, never lowers them, so a sample
        // worse than the present changes nothing.
        if (past != null && past.health > target.m_21223_())
            target.m_21153_(Math.min(target.m_21233_(), past.health));
        if (past != null && past.food > target.m_36324_().m_38702_())
            target.m_36324_().m_38705_(past.food);
        // After the restore, the target's fire is put out and seven listed effects are removed,
        // even when no history sample applied.
        target.m_20095_();
        target.m_21195_(MobEffects.f_19614_);
        target.m_21195_(MobEffects.f_19615_);
        target.m_21195_(MobEffects.f_19597_);
        target.m_21195_(MobEffects.f_19613_);
        target.m_21195_(MobEffects.f_19610_);
        target.m_21195_(MobEffects.f_19604_);
        target.m_21195_(MobEffects.f_19599_);
        // 24 steps of pi/12 draw a full aura circle at three stacked heights, with a smaller grey
        // circle going the other way.
        for (int i = 0; i < 24; i++) {
            double a = (Math.PI / 12) * i;
            level.m_8767_(new DustParticleOptions(aura, 1.1f),
                    target.m_20185_() + Math.cos(a) * 0.9, target.m_20186_() + 0.4 + (i % 3) * 0.5,
                    target.m_20189_() + Math.sin(a) * 0.9, 1, 0.02, 0.02, 0.02, 0
            );
            level.m_8767_(new DustParticleOptions(FROZEN_GREY, 0.7f),
                    target.m_20185_() + Math.cos(-a) * 0.5, target.m_20186_() + 1.0,
                    target.m_20189_() + Math.sin(-a) * 0.5, 1, 0.02, 0.02, 0.02, 0
            );
        }
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11738_, SoundSource.PLAYERS, 0.8f, 0.55f);
    }

    // ---- SHIFT (blink / recall) ---------------------------------------------

    private static void doBlink(ServerPlayer player, ServerLevel level, double lv, Vector3f aura) {
        // Blink reach grows from 6 blocks at frac 0 to 14 at frac 1; the ray stops at the first
        // block collider.
        double range = 6.0 + 8.0 * frac(lv);
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        BlockHitResult clip = level.m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player
        ));
        // Pulled 0.5 blocks back along the look from the hit point so the player doesn't end up
        // inside the block that stopped the ray. Unless the top of a block was hit, it is also
        // lowered by up to eye height so the eyes, not the feet, land there, but never below the
        // feet's starting height.
        Vec3 dest = clip.m_82450_().m_82546_(look.m_82490_(0.5));
        if (clip.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS || clip.m_82434_() != Direction.UP)
            dest = dest.m_82492_(0, Math.min(player.m_20192_(), Math.max(0, dest.f_82480_ - player.m_20186_())), 0);
        // The trail starts at the feet and runs along the look for the eye-to-destination
        // distance, one puff every 0.75 blocks.
        Vec3 from = player.m_20182_();
        double dist = Math.max(0, dest.m_82546_(eye).m_82553_());
        for (double d = 0.5; d < dist; d += 0.75) {
            Vec3 p = from.m_82549_(look.m_82490_(d));
            level.m_8767_(new DustParticleOptions(aura, 1.0f), p.f_82479_, p.f_82480_ + 1.0, p.f_82481_, 2, 0.15, 0.5, 0.15, 0);
        }
        // Velocity is saved before the teleport and put back after it, so the blink keeps the
        // player's current motion.
        Vec3 keep = player.m_20184_();
        player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        player.m_20256_(keep);
        player.f_19864_ = true;
        level.m_6263_(null, dest.f_82479_, dest.f_82480_, dest.f_82481_,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 0.6f, 1.7f);
        // Each blink adds 2 momentum, capped at 100.
        trackMomentumBonus(player, 2);
    }

    private static void doRecall(ServerPlayer player, ServerLevel level, Vector3f aura) {
        // Shift-crouch toggles: with no marker, one is placed for 600 ticks at the current
        // position, rotation and velocity, and 16 is added to aura; with a marker, it is removed
        // and the player returns to it.
        Marker m = MARKERS.remove(player.m_20148_());
        if (m == null) {
            Marker placed = new Marker(
                    player.m_20182_(), player.m_146908_(), player.m_146909_(), player.m_20184_(), 600
            );
            placed.level = level;
            MARKERS.put(player.m_20148_(), placed);
            level.m_8767_(new DustParticleOptions(aura, 1.3f),
                    player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(), 16, 0.4, 0.1, 0.4, 0);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 0.8f);
            addScore(player, "un_origin.aura", 16);
            return;
        }
        Vec3 from = player.m_20182_();
        // Recall goes through the tp command as the server, in the marker's level, addressed by
        // player name, so yaw and pitch are applied too. Locale.ROOT keeps '.' as the decimal
        // separator whatever the server locale is.
        player.f_8924_.m_129892_().m_230957_(player.f_8924_.m_129893_().m_81324_().m_81327_(m.level),
                String.format(java.util.Locale.ROOT, "tp %s %.3f %.3f %.3f %.2f %.2f",
                        player.m_7755_().getString(), m.pos.f_82479_, m.pos.f_82480_, m.pos.f_82481_, m.yaw, m.pitch));
        // After the teleport, the velocity saved with the marker is put back; both the departure
        // and arrival points get a burst.
        player.m_20256_(m.delta);
        player.f_19864_ = true;
        for (Vec3 p : new Vec3[]{from, m.pos})
            level.m_8767_(new DustParticleOptions(aura, 1.2f),
                    p.f_82479_, p.f_82480_ + 1.0, p.f_82481_, 18, 0.4, 0.8, 0.4, 0);
        level.m_6263_(null, m.pos.f_82479_, m.pos.f_82480_, m.pos.f_82481_,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8f, 1.3f);
    }

    /**
     * Counts down every marker by one per server tick and drops those that run out, so an unused
     * marker lasts 600 ticks.
     */
    private static void tickMarkers() {
        java.util.Iterator<Map.Entry<java.util.UUID, Marker>> it = MARKERS.entrySet().iterator();
        while (it.hasNext()) {
            Marker m = it.next().getValue();
            if (--m.ticks <= 0) it.remove();
        }
    }

    // ---- STRIKE: Momentum-boosted time strike -------------------------------

    private static void doStrike(ServerPlayer player, ServerLevel level, double lv, Vector3f aura) {
        // Picks the closest living target within 12 blocks in a cone with dot at least 0.88 (about
        // 28 degrees); with none, 50 is added to aura and nothing else happens.
        LivingEntity target = coneTarget(player, level, 12.0, 0.88);
        if (target == null) { addScore(player, "un_origin.aura", 50); return; }

        // Read momentum — more accumulated = harder hit and stronger knockback
        int momentum = score(player, OBJ_MOMENTUM); // 0..100
        FrozenLiving prev = FROZEN.get(target.m_20148_());
        // Holds the target with a 15-tick freeze entry, reusing any earlier freeze's saved flags,
        // so it is pinned and tagged while the caster moves beside it.
        boolean priorNoAi = prev != null ? prev.priorNoAi : (target instanceof Mob m && m.m_21525_());
        if (target instanceof Mob m) m.m_21557_(true);
        // A freeze that holds the target in place for the strike; it is released before the
        // knockback.
        FrozenLiving held = new FrozenLiving(player.m_20148_(), target.m_20182_(), priorNoAi, 15);
        held.priorNoGravity = prev != null ? prev.priorNoGravity : target.m_20068_();
        FROZEN.put(target.m_20148_(), held);
        target.m_20049_("un_origin.time_frozen");

        Vec3 tpos = target.m_20182_();
        // This vector is perpendicular to the horizontal look direction; at yaw 0 it is (-1, 0,
        // 0), so the caster lands 1.2 blocks from the target on the -x side.
        Vec3 side = new Vec3(-Math.cos(Math.toRadians(player.m_146908_())), 0, -Math.sin(Math.toRadians(player.m_146908_())));
        Vec3 dest = tpos.m_82549_(side.m_82490_(1.2));
        player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        player.f_19864_ = true;

        // Damage is 8 plus 6 times frac plus 0.12 per momentum point. At power_level 55 (frac
        // about 0.494) with 50 momentum: 8 + 2.97 + 6 = about 16.97.
        float dmg = (float) (8.0 + 6.0 * frac(lv) + momentum * 0.12);
        target.m_6469_(level.m_269111_().m_269075_(player), dmg);

        // The hold is released before knockback so the push is not cancelled by the frozen check.
        // Because the hold replaced any earlier freeze, that freeze ends here too.
        if (FROZEN.remove(target.m_20148_()) != null) unfreeze(target, held);
        Vec3 away = tpos.m_82546_(player.m_20182_()).m_82541_();
        // Horizontal push is 1.6 plus 0.012 per momentum point along the direction away from the
        // caster, and vertical lift is 0.5 plus 0.004 per point; 50 momentum gives 2.2 and 0.7.
        target.m_20334_(away.f_82479_ * (1.6 + momentum * 0.012), 0.5 + momentum * 0.004,
                away.f_82481_ * (1.6 + momentum * 0.012));
        target.f_19864_ = true;

        // Shatter barrier blocks around the target
        int broken = 0;
        Block barrier = ModBlocks.BARRIER_BLOCK.get();
        Block barrierAm = ModBlocks.BARRIER_BLOCK_AM.get();
        BlockPos tp = target.m_20183_();
        // Scans the 5 by 4 by 5 block area around the target's block position, from one below to
        // two above, and breaks barrier blocks of either kind, stopping after 12.
        for (BlockPos bp : BlockPos.m_121940_(tp.m_7918_(-2, -1, -2), tp.m_7918_(2, 2, 2))) {
            BlockState st = level.m_8055_(bp);
            if (st.m_60713_(barrier) || st.m_60713_(barrierAm)) {
                level.m_46961_(bp, false);
                if (++broken >= 12) break;
            }
        }
        // Recoil: the caster takes a share of the damage dealt
        float recoil = dmg * 0.15f;
        // 15% of the damage comes back to the caster, about 2.55 in the example above, from a
        // source not tied to the target.
        player.m_6469_(level.m_269111_().m_269264_(), recoil);

        // Momentum spent
        setScore(player, OBJ_MOMENTUM, 0);

        level.m_6263_(null, tpos.f_82479_, tpos.f_82480_, tpos.f_82481_,
                SoundEvents.f_144242_, SoundSource.PLAYERS, 1.4f, 0.5f);
        level.m_6263_(null, tpos.f_82479_, tpos.f_82480_, tpos.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7f, 1.6f);
        for (int i = 0; i < 30; i++) {
            level.m_8767_(new DustParticleOptions(aura, 1.3f),
                    tpos.f_82479_, tpos.f_82480_ + 1.0, tpos.f_82481_, 1, 0.7, 0.7, 0.7, 0);
            level.m_8767_(new DustParticleOptions(FROZEN_GREY, 0.9f),
                    tpos.f_82479_, tpos.f_82480_ + 1.0, tpos.f_82481_, 1, 0.9, 0.9, 0.9, 0);
        }
        // Swings the main hand so the strike shows an attack animation.
        player.m_21011_(InteractionHand.MAIN_HAND, true);
    }

    // ---- DELAYED EFFECT -----------------------------------------------------

    private static void doDelayed(ServerPlayer player, ServerLevel level, double lv, Vector3f aura) {
        // Uses the same 12-block, 0.88-dot cone as Strike; with no target, 40 is added to aura
        // instead.
        LivingEntity target = coneTarget(player, level, 12.0, 0.88);
        if (target == null) { addScore(player, "un_origin.aura", 40); return; }

        target.m_6469_(level.m_269111_().m_269075_(player), 2.0f); // marked with a touch
        // Stored damage runs from 6 at frac 0 to 11 at frac 1 and lands 60 server ticks later; the
        // 2-damage touch is dealt now.
        float stored = (float) (6.0 + 5.0 * frac(lv));
        DELAYED.add(new DelayedStrike(target.m_20148_(), player.m_20148_(), stored, 60));

        level.m_8767_(new DustParticleOptions(aura, 1.4f),
                target.m_20185_(), target.m_20186_() + 1.4, target.m_20189_(), 8, 0.3, 0.3, 0.3, 0);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 0.5f);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
    }

    /**
     * Counts every pending hit down once per server tick and handles only those that reach zero.
     * Each one is removed before its target is checked, so a hit whose target is gone or dead is
     * dropped.
     */
    private static void tickDelayed() {
        java.util.Iterator<DelayedStrike> it = DELAYED.iterator();
        while (it.hasNext()) {
            DelayedStrike d = it.next();
            if (--d.ticks > 0) continue;
            it.remove();
            LivingEntity target = findLiving(d.target);
            if (target == null || !target.m_6084_()) continue;
            if (!(target.m_9236_() instanceof ServerLevel level)) continue;
            LivingEntity owner = findLiving(d.owner);
            // If the owner can be found as a player, the hit is credited to them; otherwise a
            // damage source without an attacker is used.
            if (owner instanceof ServerPlayer sp) {
                target.m_6469_(level.m_269111_().m_269075_(sp), d.damage);
            } else {
                target.m_6469_(level.m_269111_().m_269264_(), d.damage);
            }
            // Adds 0.7 of upward velocity to the target's current motion, launching it on release.
            target.m_20256_(target.m_20184_().m_82520_(0, 0.7, 0));
            target.f_19864_ = true;

            // The release burst uses the owner's aura color if they can still be found, otherwise
            // the base pink.
            Vector3f aura = (owner instanceof ServerPlayer sp) ? AuraColor.dust(sp, TIME_PINK) : TIME_PINK;
            level.m_8767_(new DustParticleOptions(aura, 1.5f),
                    target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 24, 0.6, 0.8, 0.6, 0);
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6f, 1.8f);
        }
    }

    // ---- MOMENTUM engine ----------------------------------------------------

    private static void trackMomentum(ServerPlayer player) {
        // The first sample only stores a position; later samples measure movement on the
        // horizontal plane only, capped at 1.5 blocks per tick so a long gap between samples can't
        // add much.
        java.util.UUID id = player.m_20148_();
        Vec3 now = player.m_20182_();
        Vec3 last = LAST_POS.put(id, now);
        if (last == null) return;
        Vec3 diff = now.m_82546_(last);
        double moved = Math.min(1.5, Math.sqrt(diff.f_82479_ * diff.f_82479_ + diff.f_82481_ * diff.f_82481_));
        double acc = DIST_ACC.getOrDefault(id, 0.0) + moved;
        // Whole blocks become momentum and the fraction carries over; moving 0.4 per tick reaches
        // 1.2 on the third tick, adds 1 point, and keeps 0.2.
        if (acc >= 1.0) {
            int gained = (int) acc;
            acc -= gained;
            int cur = score(player, OBJ_MOMENTUM);
            setScore(player, OBJ_MOMENTUM, Math.min(100, cur + gained));
        }
        DIST_ACC.put(id, acc);
    }

    /**
     * Flat momentum gain used by blinks (2) and by freezes that caught a living target (4), capped
     * at 100.
     */
    private static void trackMomentumBonus(ServerPlayer player, int amount) {
        int cur = score(player, OBJ_MOMENTUM);
        setScore(player, OBJ_MOMENTUM, Math.min(100, cur + amount));
    }

    /**
     * The fast rate drops 4 per call and the slow rate 1, never below 0; at zero it returns
     * without touching the scoreboard.
     */
    private static void decayMomentum(ServerPlayer player, boolean fast) {
        int cur = score(player, OBJ_MOMENTUM);
        if (cur <= 0) return;
        setScore(player, OBJ_MOMENTUM, Math.max(0, cur - (fast ? 4 : 1)));
    }

    /**
     * Scans every frozen entry, so the cost grows with the number of entities frozen on the
     * server.
     */
    private static boolean hasOwnedFreeze(ServerPlayer player) {
        for (FrozenLiving f : FROZEN.values()) if (f.owner.equals(player.m_20148_())) return true;
        return false;
    }

    // ---- helpers ------------------------------------------------------------

    private static LivingEntity coneTarget(ServerPlayer player, ServerLevel level, double range, double minDot) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        AABB box = new AABB(eye.m_82492_(range, range, range), eye.m_82520_(range, range, range));
        double best = range * range;
        LivingEntity hit = null;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, le -> le.m_6084_() && le != player)) {
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            if (to.m_82553_() > range || to.m_82541_().m_82526_(look) < minDot) continue;
            double d = to.m_82556_();
            if (d < best) { best = d; hit = e; }
        }
        return hit;
    }

    /**
     * Searches every loaded level of the current server and returns the first living entity with
     * this UUID, or null if there is no server or no match.
     */
    private static LivingEntity findLiving(java.util.UUID id) {
        net.minecraft.server.MinecraftServer server =
                net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        for (ServerLevel level : server.m_129785_()) {
            Entity e = level.m_8791_(id);
            if (e instanceof LivingEntity le) return le;
        }
        return null;
    }

    /**
     * Like findLiving, but only returns the entity if it is a projectile.
     */
    private static Projectile findProjectile(java.util.UUID id) {
        net.minecraft.server.MinecraftServer server =
                net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        for (ServerLevel level : server.m_129785_()) {
            Entity e = level.m_8791_(id);
            if (e instanceof Projectile pr) return pr;
        }
        return null;
    }

    /**
     * Reads a one-shot request: returns true at most once per tag being set, because the tag is
     * removed in the same call.
     */
    private static boolean consume(ServerPlayer player, String tag) {
        if (!player.m_19880_().contains(tag)) return false;
        player.m_20137_(tag);
        return true;
    }

    /**
     * power_level divided by 10, with a floor of 1.1; any power_level of 11 or less, a missing
     * objective included, gives 1.1.
     */
    private static double level(ServerPlayer player) {
        return Math.max(1.1, score(player, "power_level") / 10.0);
    }

    /**
     * Maps level 1.1 through 10 onto 0 through 1 and clamps outside it, so power_level 100 or more
     * gives 1 and 11 or less gives 0.
     */
    private static double frac(double lv) {
        return Math.max(0, Math.min(1, (lv - 1.1) / 8.9));
    }

    /**
     * Reads a score keyed by the player's name; a missing objective or any exception yields 0.
     */
    private static int score(ServerPlayer p, String obj) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }

    /**
     * Creates the objective on first write, with its own name as the display name and integer
     * rendering, then sets the value without any clamping.
     */
    private static void setScore(ServerPlayer p, String obj, int value) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            if (o == null)
                o = s.m_83436_(obj, ObjectiveCriteria.f_83588_, Component.m_237113_(obj), ObjectiveCriteria.RenderType.INTEGER);
            s.m_83471_(p.m_7755_().getString(), o).m_83402_(value);
        } catch (Exception ignored) { }
    }

    /**
     * Unlike setScore, this never creates the objective, so aura changes do nothing until it
     * exists; the result is clamped at 0 but has no upper bound.
     */
    private static void addScore(ServerPlayer p, String obj, int delta) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            if (o == null) return;
            Score sc = s.m_83471_(p.m_7755_().getString(), o);
            sc.m_83402_(Math.max(0, sc.m_83400_() + delta));
        } catch (Exception ignored) { }
    }

    /**
     * Drops every per-player entry when the player leaves. If the player was frozen, their gravity
     * flag is restored and the tag removed first, so they don't rejoin stuck.
     */
    @SubscribeEvent
    public static void onLoggedOut(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        java.util.UUID id = p.m_20148_();
        FrozenLiving frozen = FROZEN.remove(id);
        if (frozen != null) unfreeze(p, frozen);
        FROZEN_PROJ.remove(id);
        HISTORY.remove(id);
        MARKERS.remove(id);
        LAST_POS.remove(id);
        DIST_ACC.remove(id);
        DECAY_TIMER.remove(id);
    }
}
