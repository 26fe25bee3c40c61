/*
 * Runs the hypnosis abilities on the server. Each player tick reads the caster's command tags,
 * consumes the one-shot cast tags, fires sleep pulse, command gaze or memory wipe, and advances a
 * deep-channel focus counter kept per caster. Crowd-control entries live in three maps keyed by
 * target UUID: the server tick re-applies them, counts them down and drops them, hurt events clear
 * or shorten them, and attack events cancel attacks by held entities. A scoreboard power level
 * scales ranges, durations and a resistance factor.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.settings.AuraColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * HYPNOSIS server-side logic.
 *
 * Three abilities (SLEEP / GAZE / MEMORY) + a deep hypnosis channel.
 * Crowd-control state is applied server-side on cast, re-enforced each tick,
 * and cleared on duration expiry, target death, or being struck hard enough
 * (SLEEP/DEEP; GAZE has its remaining duration halved instead).
 *
 * Deep hypnosis: while the channel tag is present the caster is slowed and must
 * keep looking at the same target; after a power-level-scaled focus time the
 * target is held in DEEP crowd control for as long as the focus is kept.
 * Losing sight of the target or switching targets resets the focus.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class HypnosisEvents {

    /**
     * RGB components in 0..1 for dust particles. Black is used when the caster has the am_black
     * tag. Otherwise pink is used, passed through AuraColor.dust everywhere except the per-tick
     * crowd-control particles.
     */
    private static final Vector3f HYP_PINK = new Vector3f(0.90f, 0.18f, 0.50f);
    private static final Vector3f HYP_BLACK = new Vector3f(0.08f, 0.08f, 0.08f);

    // CC types
    private static final int SLEEP = 1, GAZE = 2, DEEP = 3;

    // target UUID -> [type, remaining ticks]
    private static final Map<UUID, int[]> ccState = new HashMap<>();
    /**
     * These maps share their keys with ccState: the level the effect was cast in, so the server
     * tick can resolve the UUID, and its colour. addCc and clearCc always write or remove all
     * three together.
     */
    private static final Map<UUID, ServerLevel> ccLevel = new HashMap<>();
    private static final Map<UUID, Boolean> ccBlack = new HashMap<>();

    /**
     * Caster UUID to the UUID of the entity currently being focused, and to the count of
     * consecutive ticks it has stayed in sight.
     */
    private static final Map<UUID, UUID> channelTarget = new HashMap<>();
    private static final Map<UUID, Integer> channelFocus = new HashMap<>();

    // ----------------- server tick: CC enforcement + expiry -----------------
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Checking for the END phase alone makes the enforcement run once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (ccState.isEmpty()) return;
        // Iterates over a copy because clearCc removes keys mid-loop, which would break iteration
        // over the live key set.
        for (UUID id : new ArrayList<>(ccState.keySet())) {
            int[] st = ccState.get(id);
            ServerLevel level = ccLevel.get(id);
            if (st == null || level == null) { clearCc(id); continue; }
            Entity e = level.m_8791_(id);
            if (!(e instanceof LivingEntity le) || !le.m_6084_()) { clearCc(id); continue; }
            applyCcTick(le, st[0], ccBlack.getOrDefault(id, false), level);
            // Applying before decrementing means an entry added with N ticks is enforced N times;
            // an entry with 1 tick is applied once and then cleared.
            st[1]--;
            if (st[1] <= 0) clearCc(id);
        }
    }

    /**
     * Zeroes horizontal motion and keeps vertical motion only if it is downward, so the target can
     * fall but not rise. Every effect lasts 8 ticks and is renewed each tick, so effects persist
     * while the entry exists and lapse shortly after it is cleared. SLEEP adds one extra effect.
     */
    private static void applyCcTick(LivingEntity le, int type, boolean black, ServerLevel level) {
        le.m_20334_(0.0, Math.min(le.m_20184_().f_82480_, 0.0), 0.0);
        le.f_19864_ = true;
        le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 6, false, false));
        le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 8, 2, false, false));
        le.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 8, 3, false, false));
        if (type == SLEEP) {
            le.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 8, 0, false, false));
        }
        le.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 8, 0, false, false));
        // The particles spawn 0.2 above the top of the entity's height.
        double hx = le.m_20185_(), hy = le.m_20186_() + le.m_20206_() + 0.2, hz = le.m_20189_();
        level.m_8767_(new DustParticleOptions(black ? HYP_BLACK : HYP_PINK, 1.1f),
                hx, hy, hz, 4, 0.25, 0.15, 0.25, 0.0);
    }

    private static void clearCc(UUID id) {
        ccState.remove(id);
        ccLevel.remove(id);
        ccBlack.remove(id);
    }

    /**
     * Durations that resist truncates to 0 are ignored. A new cast overwrites any existing entry,
     * replacing both its type and its remaining ticks, so casting SLEEP on a GAZE target turns it
     * into SLEEP.
     */
    private static void addCc(LivingEntity target, int type, int ticks, boolean black, ServerLevel level) {
        if (ticks < 1) return;
        ccState.put(target.m_20148_(), new int[]{type, ticks});
        ccLevel.put(target.m_20148_(), level);
        ccBlack.put(target.m_20148_(), black);
    }

    // ----------------- server tick: pending ability casts + deep channel -----------------
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        UUID id = player.m_20148_();
        // Without the active tag the channel state is dropped and no casts run; any do_* tags stay
        // on the player until the active tag returns.
        if (!player.m_19880_().contains("un_origin.active.hypnosis")) {
            channelTarget.remove(id);
            channelFocus.remove(id);
            return;
        }
        boolean black = player.m_19880_().contains("un_origin.am_black");

        // Each cast tag is removed before its ability runs, so one tag yields exactly one cast. In
        // a single tick the order is sleep, then gaze, then wipe.
        if (player.m_19880_().contains("un_origin.do_sleep_pulse")) {
            player.m_20137_("un_origin.do_sleep_pulse");
            sleepPulse(player, level, black);
        }
        if (player.m_19880_().contains("un_origin.do_command_gaze")) {
            player.m_20137_("un_origin.do_command_gaze");
            commandGaze(player, level, black);
        }
        if (player.m_19880_().contains("un_origin.do_memory_wipe")) {
            player.m_20137_("un_origin.do_memory_wipe");
            memoryWipe(player, level, black);
        }

        // Clearing here means a fresh channel always starts from zero focus.
        if (player.m_19880_().contains("un_origin.hypnosis_deep_channel")) {
            deepChannel(player, level, black);
        } else {
            channelTarget.remove(id);
            channelFocus.remove(id);
        }

        // The ambient aura appears on every fourth value of player.f_19797_ and is hidden while
        // channeling.
        if (player.f_19797_ % 4 == 0 && !player.m_19880_().contains("un_origin.hypnosis_deep_channel")) {
            double hx = player.m_20185_(), hy = player.m_20186_() + 1.05, hz = player.m_20189_();
            level.m_8767_(new DustParticleOptions(black ? HYP_BLACK : AuraColor.dust(player, HYP_PINK), 1.0f),
                    hx, hy, hz, 2, 0.45, 0.25, 0.45, 0.0);
        }
    }

    /**
     * The bounding-box query is trimmed to a sphere by comparing against radius squared. Example:
     * power level 55 gives t = 44/89 ≈ 0.494, a radius of about 8.23 and a base duration of (int)
     * 84.7 = 84 ticks.
     */
    private static void sleepPulse(ServerPlayer player, ServerLevel level, boolean black) {
        float t = plScale(player);
        double radius = lerp(6.5f, 10.0f, t);
        int baseDur = (int) lerp(60, 110, t);
        AABB area = player.m_20191_().m_82400_(radius);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, area)) {
            if (e == player || !e.m_6084_()) continue;
            if (e.m_20280_(player) > radius * radius) continue;
            addCc(e, SLEEP, (int) (baseDur * resist(player, e)), black, level);
        }
        spawnPulse(level, player, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), black);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    /**
     * Affects only the nearest entity on the sight line. It ranges from 16 blocks and 80 ticks at
     * t = 0 to 26 blocks and 140 ticks at t = 1; against a much stronger player, 140 × 0.55 gives
     * 77 ticks.
     */
    private static void commandGaze(ServerPlayer player, ServerLevel level, boolean black) {
        float t = plScale(player);
        double range = lerp(16.0f, 26.0f, t);
        int baseDur = (int) lerp(80, 140, t);
        LivingEntity tgt = rayTarget(player, level, range);
        if (tgt != null) {
            addCc(tgt, GAZE, (int) (baseDur * resist(player, tgt)), black, level);
            spawnPulse(level, player, tgt.m_20185_(), tgt.m_20186_() + tgt.m_20206_() * 0.5, tgt.m_20189_(), black);
            level.m_6263_(null, tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_(),
                    SoundEvents.f_11887_, SoundSource.PLAYERS, 0.8f, 1.2f);
        }
    }

    /**
     * The windup shrinks from 20 ticks at t = 0 to 10 at t = 1. Once focus reaches it, DEEP is
     * re-added with 8 ticks on every later tick, so the hold ends at most 8 ticks after focus
     * breaks.
     */
    private static void deepChannel(ServerPlayer player, ServerLevel level, boolean black) {
        UUID id = player.m_20148_();
        float t = plScale(player);
        double range = lerp(14.0f, 22.0f, t);
        int windup = (int) lerp(20, 10, t); // strong = faster cast

        // Slow the caster while channeling.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 6, 1, false, false));

        LivingEntity tgt = rayTarget(player, level, range);
        // Losing sight resets focus to zero and forgets the target, so a single missed tick
        // restarts the windup.
        if (tgt == null) {
            channelTarget.remove(id);
            channelFocus.put(id, 0);
            return;
        }
        UUID prev = channelTarget.get(id);
        // The first tick on a new target only records it with focus 0. Reaching a windup of 20
        // therefore takes 21 consecutive ticks in total.
        if (tgt.m_20148_().equals(prev)) {
            int fc = channelFocus.getOrDefault(id, 0) + 1;
            channelFocus.put(id, fc);
            if (fc >= windup) {
                addCc(tgt, DEEP, 8, black, level);
                Vec3 a = player.m_20299_(1.0f);
                Vec3 b = tgt.m_20182_().m_82520_(0, tgt.m_20206_() * 0.5, 0);
                // Five particles sit at 1/6 through 5/6 of the segment from the caster's eye to
                // the target's mid-height, leaving out both ends.
                for (int i = 1; i <= 5; i++) {
                    Vec3 pt = a.m_82549_(b.m_82546_(a).m_82490_(i / 6.0));
                    level.m_8767_(new DustParticleOptions(black ? HYP_BLACK : AuraColor.dust(player, HYP_PINK), 0.9f),
                            pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
                }
            }
        } else {
            channelTarget.put(id, tgt.m_20148_());
            channelFocus.put(id, 0);
        }
    }

    /**
     * Applies three effects directly instead of a crowd-control entry, so resist and the damage
     * rules do not touch it. The first effect lasts 20 to 40 ticks by power level; the others have
     * fixed lengths.
     */
    private static void memoryWipe(ServerPlayer player, ServerLevel level, boolean black) {
        float t = plScale(player);
        double range = lerp(6.0f, 12.0f, t);
        int blind = (int) lerp(20, 40, t);
        LivingEntity tgt = rayTarget(player, level, range);
        if (tgt != null) {
            tgt.m_7292_(new MobEffectInstance(MobEffects.f_19610_, blind, 0, false, true));
            tgt.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 300, 0, false, true));
            tgt.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false));
            spawnPulse(level, player, tgt.m_20185_(), tgt.m_20186_() + tgt.m_20206_() * 0.5, tgt.m_20189_(), black);
            level.m_6263_(null, tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_(),
                    SoundEvents.f_11887_, SoundSource.PLAYERS, 0.9f, 0.4f);
        }
    }

    // ----------------- break/shorten on damage -----------------
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // The damage thresholds differ by type. GAZE halves its remaining ticks with integer
        // division, so 75 becomes 37 and 1 becomes 0, which the next server tick clears. A cleared
        // DEEP entry is re-added on the next player tick if the caster still holds focus.
        UUID id = event.getEntity().m_20148_();
        int[] st = ccState.get(id);
        if (st == null) return;
        float amt = event.getAmount();
        if (st[0] == SLEEP) {
            if (amt >= 6.0f) clearCc(id);
        } else if (st[0] == GAZE) {
            if (amt >= 8.0f) st[1] /= 2;
        } else if (st[0] == DEEP) {
            if (amt >= 12.0f) clearCc(id);
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Cancels any attack whose event.getSource().m_7639_() entity has a crowd-control entry,
        // so held entities cannot land hits.
        Entity src = event.getSource().m_7639_();
        if (src == null) return;
        if (ccState.containsKey(src.m_20148_())) event.setCanceled(true);
    }

    // ----------------- helpers -----------------
    private static LivingEntity rayTarget(ServerPlayer p, ServerLevel level, double range) {
        // Clips the look ray against block colliders, ignoring fluids, and cuts it at the first
        // block hit, so entities behind walls are excluded. Candidates come from the segment's box
        // grown by 1. Each candidate's box is grown by 0.3 and tested against the segment, and the
        // hit nearest the eye by squared distance wins. Returns null if nothing is hit.
        Vec3 eye = p.m_20299_(1.0f);
        Vec3 look = p.m_20252_(1.0f);
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        BlockHitResult bh = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (bh.m_6662_() == HitResult.Type.BLOCK) end = bh.m_82450_();
        AABB box = new AABB(eye, end).m_82400_(1.0);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (e == p || !e.m_6084_()) continue;
            Optional<Vec3> clip = e.m_20191_().m_82400_(0.3).m_82371_(eye, end);
            if (clip.isPresent()) {
                double d = eye.m_82557_(clip.get());
                if (d < bestD) { bestD = d; best = e; }
            }
        }
        return best;
    }

    private static void spawnPulse(ServerLevel level, Entity user, double x, double y, double z, boolean black) {
        level.m_8767_(new DustParticleOptions(black ? HYP_BLACK : AuraColor.dust(user, HYP_PINK), 1.6f),
                x, y, z, 24, 0.5, 0.5, 0.5, 0.02);
        level.m_8767_(ParticleTypes.f_123809_, x, y, z, 18, 0.6, 0.6, 0.6, 0.1);
    }

    /**
     * Only players have a target power level; anything else counts as 0. A caster at 15 or more
     * therefore gets 1.25 against every non-player. Example: a caster at 40 against a player at 60
     * gives diff 20, so 0.55.
     */
    private static float resist(ServerPlayer caster, LivingEntity target) {
        int casterPl = score(caster, "power_level");
        int targetPl = (target instanceof ServerPlayer sp) ? score(sp, "power_level") : 0;
        int diff = targetPl - casterPl;
        if (diff >= 15) return 0.55f;
        if (diff <= -15) return 1.25f;
        return 1.0f;
    }

    /**
     * Maps power level 11..100 linearly to 0..1 and clamps outside that range: 11 gives 0, 100
     * gives 1, 55 gives about 0.494.
     */
    private static float plScale(ServerPlayer player) {
        int lvl = score(player, "power_level");
        float t = (lvl - 11) / 89f;
        if (t < 0f) t = 0f;
        if (t > 1f) t = 1f;
        return t;
    }

    /**
     * Not clamped itself; callers pass the clamped t from plScale, and integer callers truncate
     * the result.
     */
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /**
     * A missing objective or any exception yields 0. The player is looked up by the string form of
     * p.m_7755_().
     */
    private static int score(ServerPlayer p, String obj) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            return (o == null) ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }

    /**
     * Removes the leaving player's entries both as a crowd-control target and as a channeling
     * caster.
     */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        UUID id = p.m_20148_();
        ccState.remove(id);
        ccLevel.remove(id);
        ccBlack.remove(id);
        channelTarget.remove(id);
        channelFocus.remove(id);
    }
}
