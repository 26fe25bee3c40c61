/*
 * Runs the server side of the Tremor abilities from per-player tags: each end-of-tick pass removes
 * one-shot trigger tags and turns them into a held earthquake, a crack that travels forward, a
 * Magnitude Control toggle, a Seismic Burst or a delayed Cataclysm. The moving crack, the pending
 * Cataclysm and the Cataclysm cooldown are kept in static maps keyed by the player's UUID string,
 * and each tick advances them by one step. Aura is read and changed through the un_origin.aura
 * scoreboard objective. While Magnitude Control is on, every ability gets a larger radius and more
 * damage. A separate hurt handler scales fall damage for Tremor players.
 */
package com.fenveto.unorigin.events;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TremorEvents {
    /**
     * Moving crack per player as {x, y, z, dirX, dirZ, steps left}; the entry exists only while
     * the crack is travelling.
     */
    private static final Map<String, double[]> FAULT = new HashMap<>();
    /**
     * Pending Cataclysm per player as {start game time, x, y, z}; the entry is removed after the
     * last wave.
     */
    private static final Map<String, double[]> CATA  = new HashMap<>();
    /**
     * Remaining Cataclysm cooldown in ticks; the key being present is what marks the ability as
     * recharging.
     */
    private static final Map<String, Integer>  cataCd = new HashMap<>();

    /**
     * Adds d to the player's aura score and clamps the result at zero, so a score of 3 with d = -6
     * becomes 0; nothing happens when the objective does not exist.
     */
    private static void auraAdd(ServerPlayer p, int d) {
        ServerScoreboard sb = p.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura"); if (o == null) return;
        Score s = sb.m_83471_(p.m_7755_().getString(), o);
        s.m_83402_(Math.max(0, s.m_83400_() + d));
    }
    /**
     * Returns 0 when the objective is missing, so in that case Magnitude Control collapses on the
     * same tick it is checked.
     */
    private static int aura(ServerPlayer p) {
        ServerScoreboard sb = p.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura"); if (o == null) return 0;
        return sb.m_83471_(p.m_7755_().getString(), o).m_83400_();
    }
    /** Abilities that need solid footing (Fault Line/Seismic Burst/Cataclysm) check this; refunds aura on failure. */
    private static boolean requireGround(ServerPlayer p, int refund, String name) {
        // Grounded players pass with no refund; otherwise the refund goes back to aura and an
        // overlay message explains the failure.
        if (p.m_20096_()) return true;
        auraAdd(p, refund);
        p.m_5661_(Component.m_237113_("§6✖ " + name + " needs solid ground beneath you."), true);
        return false;
    }
    /**
     * Each ability checks this tag when it fires, so toggling takes effect on the next cast or
     * pulse.
     */
    private static boolean mag(ServerPlayer p) { return p.m_19880_().contains("un_origin.tm_mag_on"); }

    /**
     * Uses the block 0.4 below the point, or the block under that if it is air, for block
     * particles, which are skipped when both are air. The second puff is always sent with n/4
     * particles but at least 1, so n = 8 gives 2 and n = 3 gives 1.
     */
    private static void dust(ServerLevel lvl, ServerPlayer cause, Vec3 at, int n, double spread) {
        BlockPos bp = BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.4, at.f_82481_);
        BlockState st = lvl.m_8055_(bp);
        if (st.m_60795_()) st = lvl.m_8055_(bp.m_7495_());
        if (!st.m_60795_())
            lvl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, st), at.f_82479_, at.f_82480_ + 0.1, at.f_82481_,
                    n, spread, 0.12, spread, 0.05);
        lvl.m_8767_(ParticleTypes.f_123777_, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, Math.max(1, n / 4), spread, 0.05, spread, 0.008);
    }

    /** Ground shockwave: flat damage + radial knockback + short slow, to grounded, non-allied entities in range except the caster. */
    private static void seismicHit(ServerPlayer cause, ServerLevel lvl, Vec3 c, double r,
                                   float dmg, double kb, int slowAmp, int slowTicks) {
        // The box reaches r horizontally, 2 below and 2.5 above the centre; the filter drops the
        // caster, dead entities, allies and anything not on the ground.
        for (LivingEntity e : lvl.m_6443_(LivingEntity.class,
                new AABB(c.f_82479_ - r, c.f_82480_ - 2, c.f_82481_ - r, c.f_82479_ + r, c.f_82480_ + 2.5, c.f_82481_ + r),
                en -> en != cause && en.m_6084_() && !en.m_7307_(cause) && en.m_20096_())) {
            // The box is square, so corners are cut by horizontal distance: with r = 16, an entity
            // at offset (12, 12) is about 16.97 away and is skipped.
            if (e.m_20182_().m_82546_(c).m_165924_() > r) continue;
            // The damage is credited to the caster as a player attack.
            e.m_6469_(lvl.m_269111_().m_269075_(cause), dmg);
            Vec3 away = e.m_20182_().m_82546_(c); away = new Vec3(away.f_82479_, 0, away.f_82481_);
            // An entity standing exactly on the centre is pushed along +X, because a zero vector
            // cannot be normalised.
            away = away.m_82556_() < 0.01 ? new Vec3(1, 0, 0) : away.m_82541_();
            // Knockback is added to the current velocity: kb along the outward direction plus a
            // fixed 0.28 upward.
            e.m_20256_(e.m_20184_().m_82520_(away.f_82479_ * kb, 0.28, away.f_82481_ * kb));
            // Marks the velocity as changed so the new motion reaches the client.
            e.f_19864_ = true;
            // Slowness with the given amplifier and duration, non-ambient and without visible
            // particles.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, slowTicks, slowAmp, false, false));
        }
    }

    /**
     * Screen shake for Tremor quakes. Big near the epicenter, fading with horizontal distance, capped at
     * maxR -- players beyond it feel nothing. Animation-only (no health loss).
     */
    public static void quakeShake(ServerLevel lvl, Vec3 c, double maxR, int maxJolts) {
        // With no excluded player, every player in range can be shaken.
        quakeShake(lvl, c, maxR, maxJolts, null);
    }

    public static void quakeShake(ServerLevel lvl, Vec3 c, double maxR, int maxJolts, ServerPlayer exclude) {
        for (ServerPlayer p : lvl.m_6907_()) {
            // Matches by UUID so the excluded player, usually the caster, gets no shake.
            if (exclude != null && p.m_20148_().equals(exclude.m_20148_())) continue;
            // Only horizontal distance counts; height difference is ignored.
            double d = p.m_20182_().m_82546_(c).m_165924_();
            if (d > maxR) continue;
            double intensity = 1.0 - (d / maxR); // 1 at epicenter -> 0 at the radius edge
            // nearer = more likely to shake and more jolts (0.15..1.0 chance); fades to nothing at maxR
            if (p.m_217043_().m_188500_() >= 0.15 + intensity * 0.85) continue;
            // With maxJolts 4, intensity 1 gives 4 jolts, 0.5 gives 1 + (int)1.5 = 2, and near the
            // edge gives 1.
            int jolts = 1 + (int) (intensity * (maxJolts - 1));
            // Each jolt is a hurt-animation packet with a random yaw, sent only to that player,
            // with no health change.
            for (int j = 0; j < jolts; j++)
                p.f_8906_.m_9829_(new ClientboundHurtAnimationPacket(p.m_19879_(), p.m_217043_().m_188501_() * 360F));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase and only on the server.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        ServerLevel lvl = p.m_284548_();
        // Game time drives both the crack's per-entity hit spacing and the Cataclysm timeline.
        long now = lvl.m_46467_();
        String cid = p.m_20149_();
        CompoundTag pd = p.getPersistentData();

        // per-player Cataclysm cooldown ticker
        Integer ccLeft = cataCd.get(cid);
        // Counts down once per tick and drops the entry at 1, so a 420 value is gone exactly 420
        // ticks after it is set.
        if (ccLeft != null) { if (ccLeft <= 1) cataCd.remove(cid); else cataCd.put(cid, ccLeft - 1); }

        // ---- continuous earthquake (hold) ----
        boolean quake = p.m_19880_().contains("un_origin.tm_quake_on");
        if (quake) {
            // The un_origin_tm_qk flag latches the first tick of a hold, so the ground check and
            // its 4-aura refund happen once per hold, not every tick.
            if (!pd.m_128471_("un_origin_tm_qk")) {
                pd.m_128379_("un_origin_tm_qk", true);
                if (!p.m_20096_()) {
                    auraAdd(p, 4);
                    p.m_20137_("un_origin.tm_quake_on");
                    p.m_5661_(Component.m_237113_("§6✖ Earthquake needs solid ground beneath you."), true);
                }
            } else if (p.m_20096_()) {
                // While the tag is held but the player is airborne, nothing below runs, yet the
                // hold continues.
                double r = mag(p) ? 18 : 11;
                // Zeroes horizontal motion and keeps only downward vertical motion, pinning the
                // player in place.
                p.m_20334_(0, Math.min(0, p.m_20184_().f_82480_), 0); // hold to the ground
                p.f_19864_ = true;
                p.m_6858_(false);
                // A pulse every 8 ticks deals 1.5 damage (2.5 with Magnitude Control), with 0.25
                // knockback and 12 ticks of level-one slowness.
                if (p.f_19797_ % 8 == 0) {
                    seismicHit(p, lvl, p.m_20182_(), r, mag(p) ? 2.5F : 1.5F, 0.25, 0, 12);
                    lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_11726_, SoundSource.PLAYERS, 0.7F, 0.5F);
                }
                // Three random points per tick, each 1 to r blocks away; with r = 11 they fall
                // between 1 and 11 blocks.
                for (int k = 0; k < 3; k++) {
                    double ang = p.m_217043_().m_188500_() * Math.PI * 2;
                    double dist = 1.0 + p.m_217043_().m_188500_() * (r - 1.0);
                    double gx = p.m_20185_() + Math.cos(ang) * dist, gz = p.m_20189_() + Math.sin(ang) * dist;
                    BlockPos bp = BlockPos.m_274561_(gx, p.m_20186_() - 0.5, gz);
                    BlockState st = lvl.m_8055_(bp);
                    if (!st.m_60795_()) lvl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, st),
                            gx, p.m_20186_() + 0.15, gz, 4, 0.3, 0.25, 0.3, 0.12);
                    else dust(lvl, p, new Vec3(gx, p.m_20186_(), gz), 3, 0.3);
                }
                // Shakes every other player within 50 blocks on every grounded tick of the hold.
                quakeShake(lvl, p.m_20182_(), 50, 3, p);
                if (p.f_19797_ % 14 == 0) {
                    lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_144108_, SoundSource.PLAYERS, 0.9F, 0.4F + p.m_217043_().m_188501_() * 0.15F);
                    lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.25F, 0.5F + p.m_217043_().m_188501_() * 0.1F);
                }
            }
        } else if (pd.m_128471_("un_origin_tm_qk")) {
            // Clearing the latch on release makes the next hold check for ground again.
            pd.m_128379_("un_origin_tm_qk", false);
        }

        // ---- fault line ----
        if (p.m_19880_().contains("un_origin.tm_fault_trigger")) {
            // The trigger is consumed at once, so one trigger starts one crack.
            p.m_20137_("un_origin.tm_fault_trigger");
            if (requireGround(p, 24, "Fault Line")) {
                Vec3 look = p.m_20154_(); Vec3 fd = new Vec3(look.f_82479_, 0, look.f_82481_);
                // Flattens the look direction; looking straight up or down falls back to +Z.
                fd = fd.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : fd.m_82541_();
                FAULT.put(cid, new double[]{p.m_20185_(), p.m_20186_(), p.m_20189_(), fd.f_82479_, fd.f_82481_, mag(p) ? 20 : 14});
                lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_144108_, SoundSource.PLAYERS, 1.2F, 0.5F);
            }
        }
        double[] fault = FAULT.get(cid);
        if (fault != null) {
            // Moves 1.2 blocks per tick and spends one step. Starting from 14, effects run on 13
            // ticks, reaching 15.6 blocks, before the step count hits 0; from 20 they reach 22.8
            // blocks.
            fault[0] += fault[3] * 1.2; fault[2] += fault[4] * 1.2; fault[5] -= 1;
            // The ray runs from 3 above to 5 below the last surface height, so the crack follows
            // rises of up to 3 and drops of up to 5; anything else is a miss that ends it.
            Vec3 probeTop = new Vec3(fault[0], fault[1] + 3, fault[2]);
            Vec3 probeBot = new Vec3(fault[0], fault[1] - 5, fault[2]);
            HitResult ground = lvl.m_45547_(new ClipContext(probeTop, probeBot,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            if (ground.m_6662_() == HitResult.Type.MISS || fault[5] <= 0) FAULT.remove(cid);
            else {
                // Saving the hit height makes the next probe relative to the new surface.
                Vec3 at = ground.m_82450_(); fault[1] = at.f_82480_;
                dust(lvl, p, at, 8, 0.5);
                lvl.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 3, 0.4, 0.1, 0.4, 0.05);
                for (LivingEntity e : lvl.m_6443_(LivingEntity.class,
                        new AABB(at.f_82479_ - 1.7, at.f_82480_ - 1, at.f_82481_ - 1.7, at.f_82479_ + 1.7, at.f_82480_ + 2.2, at.f_82481_ + 1.7),
                        en -> en != p && en.m_6084_() && !en.m_7307_(p) && en.m_20096_())) {
                    // The last-hit time lives in the target's own data and reads 0 when absent;
                    // any entity hit within 15 ticks is skipped, whichever caster's crack hit it.
                    long lastHit = e.getPersistentData().m_128454_("un_origin_tm_hit");
                    if (now - lastHit < 15) continue;
                    e.getPersistentData().m_128356_("un_origin_tm_hit", now);
                    e.m_6469_(lvl.m_269111_().m_269075_(p), mag(p) ? 8f : 6f);
                    // Replaces the target's velocity with the crack direction plus 0.45 upward,
                    // rather than adding to it.
                    e.m_20334_(fault[3] * 1.0, 0.45, fault[4] * 1.0);
                    e.f_19864_ = true;
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 2, false, false));
                }
            }
        }

        // ---- Magnitude Control (toggle) ----
        if (p.m_19880_().contains("un_origin.tm_mag_trigger")) {
            // Each trigger flips the toggle once; releasing costs nothing.
            p.m_20137_("un_origin.tm_mag_trigger");
            if (mag(p)) {
                p.m_20137_("un_origin.tm_mag_on");
                p.m_5661_(Component.m_237113_("§6Magnitude Control released."), true);
            } else {
                // Engaging costs 6 aura; with less than 6 the score clamps to 0 and the check
                // below collapses it on the same tick.
                auraAdd(p, -6); p.m_20049_("un_origin.tm_mag_on");
                p.m_5661_(Component.m_237113_("§6Magnitude Control engaged §7- everything hits harder."), true);
                lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 0.8F, 0.6F);
            }
        }
        if (mag(p)) {
            // The mode itself does not drain aura; it ends only when aura reaches 0 by other
            // means.
            if (aura(p) <= 0) {
                p.m_20137_("un_origin.tm_mag_on");
                p.m_5661_(Component.m_237113_("§6Magnitude Control collapses §7- aura depleted."), true);
            } else if (p.f_19797_ % 4 == 0 && p.m_20096_()) {
                dust(lvl, p, p.m_20182_(), 2, 0.4);
            }
        }

        // ---- burst + cataclysm ----
        if (p.m_19880_().contains("un_origin.tm_burst_trigger")) {
            p.m_20137_("un_origin.tm_burst_trigger");
            // Crouching picks Cataclysm; otherwise the trigger fires Seismic Burst.
            if (p.m_6144_()) {
                // CATACLYSM
                if (cataCd.containsKey(cid)) {
                    // A cast on cooldown returns 34 aura.
                    auraAdd(p, 34);
                    // Rounds the remaining time up roughly: 100 ticks shows 6s and 419 shows 21s.
                    int secs = 1 + (cataCd.getOrDefault(cid, 0) / 20);
                    p.m_5661_(Component.m_237113_("§6✖ Cataclysm recharging §7(" + secs + "s)"), true);
                } else if (requireGround(p, 34, "Cataclysm")) {
                    auraAdd(p, -18); cataCd.put(cid, 420);   // 21s cooldown
                    // Stores the start time and position, so the waves land at this spot even if
                    // the player moves.
                    CATA.put(cid, new double[]{now, p.m_20185_(), p.m_20186_(), p.m_20189_()});
                    lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_215762_, SoundSource.PLAYERS, 1.4F, 0.5F);
                }
            } else {
                // SEISMIC BURST
                if (requireGround(p, 34, "Seismic Burst")) {
                double r = mag(p) ? 22 : 16;
                // Deals 7 damage (9 with Magnitude Control), with 1.3 knockback and 20 ticks of
                // level-two slowness.
                seismicHit(p, lvl, p.m_20182_(), r, mag(p) ? 9f : 7f, 1.3, 1, 20);
                // Points every 10 degrees at 0.85 r, so r = 16 draws a ring 13.6 blocks out.
                for (int i = 0; i < 36; i++) {                       // ground-hugging ring only
                    double ang = Math.PI * 2 * i / 36.0;
                    dust(lvl, p, p.m_20182_().m_82520_(Math.cos(ang) * r * 0.85, 0, Math.sin(ang) * r * 0.85), 5, 0.3);
                }
                // Two calls roll each player's shake chance twice, so near players can get up to 8
                // jolts.
                for (int shakeTick = 0; shakeTick < 2; shakeTick++) {
                    quakeShake(lvl, p.m_20182_(), 50, 4, p);
                }
                lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 0.6F);
                }
            }
        }

        // Cataclysm: a 1s wind-up at the spot, then one expanding ground ring at a time.
        double[] cata = CATA.get(cid);
        if (cata != null) {
            // The start time is stored as a double and cast back to long here.
            long elapsed = now - (long) cata[0];
            Vec3 c = new Vec3(cata[1], cata[2], cata[3]);
            // During ticks 0 to 19, debris spawns on every even tick.
            if (elapsed < 20) {
                // 1s wind-up
                if (elapsed % 2 == 0) {
                    // sporadic debris popping up where it'll slam
                    dust(lvl, p, c, 6, 1.0);
                }
            } else if (elapsed >= 20 && elapsed <= 68 && (elapsed - 20) % 12 == 0) {
                // 5 slam-waves, one expanding ring each, every 0.6s
                int wave = (int) ((elapsed - 20) / 12);
                // The wave index comes from elapsed time: elapsed 44 gives wave 2, so r is 15,
                // damage 8 and knockback 1.3.
                double r = 5 + wave * 5;                     // 5, 10, 15, 20, 25
                float dmg = new float[]{13f, 10f, 8f, 6.5f, 5f}[wave];   // damage tapers per wave
                double kb = 1.7 - wave * 0.2;                // knockback tapers per wave
                // Every wave applies slowness amplifier 4, which is level five.
                seismicHit(p, lvl, c, r, dmg, kb, 4, 60);    // 3s slow
                for (int i = 0; i < 26; i++) {
                    double ang = Math.PI * 2 * i / 26.0;
                    dust(lvl, p, c.m_82520_(Math.cos(ang) * r * 0.85, 0, Math.sin(ang) * r * 0.85), 6, 0.4);
                }
                BlockPos blk = BlockPos.m_274561_(c.f_82479_, c.f_82480_, c.f_82481_);
                lvl.m_5594_(null, blk, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 0.45F);
                lvl.m_5594_(null, blk, SoundEvents.f_144126_, SoundSource.PLAYERS, 1.4F, 0.5F);
                quakeShake(lvl, c, 50, 4, p);
                // 68 is 20 + 4 × 12, the fifth and last wave, after which the entry is dropped.
                if (elapsed == 68) CATA.remove(cid);
            }
        }
    }

    // Tremor users take reduced fall damage.
    @SubscribeEvent
    public static void onFall(LivingHurtEvent event) {
        // Skips client-side levels.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer p) || !p.m_19880_().contains("un_origin.active.tremor")) return;
        // Only damage in the fall tag is scaled, so 10 fall damage becomes 7.
        if (event.getSource().m_269533_(DamageTypeTags.f_268549_))
            event.setAmount(event.getAmount() * 0.7F);  // Cushion -> 70% fall damage
    }
}
