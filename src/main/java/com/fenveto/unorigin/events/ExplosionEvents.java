package com.fenveto.unorigin.events;

import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Explosion ability engine:
 *
 *   CORE: holding charges a detonation (un_origin.explosion_charging); releasing
 *     (un_origin.explosion_release) detonates it at the aim point — radius, damage and
 *     knockback scale with charge time. Any landed hit interrupts the charge, and each
 *     detonation starts a recharge cooldown.
 *   1. Shock Blast    (un_origin.explosion_shock_blast) — burst centred on the player.
 *   2. Cluster Fuse   (un_origin.explosion_cluster_active) — repeated small blasts while active.
 *   3. Immunity       (un_origin.explosion_immune) — explosion damage and knockback are cancelled.
 *   Every blast is dealt by the user.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ExplosionEvents {

    /**
     * Ticks since the last Cluster Fuse attempt, keyed by player UUID. All three maps live in
     * memory only.
     */
    private static final Map<String, Integer> clusterTimers = new HashMap<>();
    /** CORE charge accumulators, ticks held, keyed by player UUID. */
    private static final Map<String, Integer> detCharge = new HashMap<>();
    /** CORE post-detonation recharge cooldown, ticks remaining, keyed by player UUID. */
    private static final Map<String, Integer> detCd = new HashMap<>();
    /** Default colour of the charge motes (orange). */
    private static final Vector3f CHARGE_DUST = new Vector3f(1.0f, 0.55f, 0.15f);
    /** Full charge, in ticks. */
    private static final int MAX_CHARGE = 200;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Later code needs a ServerLevel for particles, sounds and ray casts.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        String cid = player.m_20149_();

        // === CORE: recharge cooldown ticks down regardless of the active state ===
        Integer cdLeft = detCd.get(cid);
        if (cdLeft != null) {
            if (cdLeft <= 1) detCd.remove(cid);
            else detCd.put(cid, cdLeft - 1);
        }

        // === CORE: pressed (charging) / released (detonate) ===
        if (player.m_19880_().contains("un_origin.explosion_charging")) {
            // A charge already in progress is never cut off by the cooldown; only a new press is
            // refused.
            if (!detCharge.containsKey(cid) && detCd.containsKey(cid)) {
                player.m_20137_("un_origin.explosion_charging");
                addScore(player, "un_origin.aura", 8);
                // Rounds up to whole seconds: 45 ticks left shows "3s".
                int secs = 1 + detCd.getOrDefault(cid, 0) / 20;
                player.m_5661_(Component.m_237113_("§c✖ Detonate recharging §7(" + secs + "s)"), true);
                return;
            } else {
            int held = detCharge.getOrDefault(cid, 0) + 1;
            detCharge.put(cid, held);
            int ct = Math.min(MAX_CHARGE, held); // 200 ticks to full
            // Holding costs 1 aura every 10 ticks; the charge fizzles when aura runs out.
            if (held % 10 == 0) addScore(player, "un_origin.aura", -1);
            // Checked every tick, not only on multiples of 10. Any score at or below 0, including
            // a missing objective, fizzles the charge.
            if (score(player, "un_origin.aura") <= 0) {
                detCharge.remove(cid);
                player.m_20137_("un_origin.explosion_charging");
                player.m_5661_(Component.m_237113_("§c✖ Charge fizzled §7- aura depleted."), true);
            } else if (player.f_19797_ % 2 == 0) {
                // Charging readout: motes around the player grow in size, number and
                // spread as the charge builds.
                double frac = ct / (double) MAX_CHARGE; // 0 → 1 as you hold to full
                // Halfway to full charge (frac 0.5), the motes have size 0.625, count 7 and spread
                // 1.15.
                float size = 0.35f + 0.55f * (float) frac;
                int count = 3 + (int) (9 * frac);
                double spread = 0.7 + 0.9 * frac;
                level.m_8767_(new DustParticleOptions(AuraColor.dust(player, CHARGE_DUST), size),
                        player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        count, spread, 0.6, spread, 0.0);
            }
            } // end holding-charge branch
        }
        // Release is handled after charging, so a tick that has both tags includes that tick's
        // charge.
        if (player.m_19880_().contains("un_origin.explosion_release")) {
            player.m_20137_("un_origin.explosion_release");
            // Returns null when no charge is held, for example after an interrupt, a fizzle or a
            // refused press. In that case nothing detonates and no cooldown starts.
            Integer ct = detCharge.remove(cid);
            if (ct != null) {
                double frac = Math.min(1.0, ct / (double) MAX_CHARGE);
                Vec3 target = raytraceTarget(player, level, 12.0);
                double radius = 2.5 * (1.0 + 3.0 * frac);            // 2.5 → 10 blocks
                // Base damage is 11 at power 11 and 22 at power 100. A full charge doubles it, so
                // the range is 11 to 44.
                float dmg = (float) (baseDamage(player, 11.0, 22.0) * (1.0 + frac));
                double kb = baseKnockback(player, 1.2, 2.8) * (1.0 + 0.5 * frac);
                explode(player, level, target, radius, dmg, kb);
                // Recharge cooldown grows with the charge spent.
                detCd.put(cid, 30 + (int) (90 * frac)); // 1.5–6s
            }
        }

        // === SHOCK BLAST: a burst centred on the player ===
        if (player.m_19880_().contains("un_origin.explosion_shock_blast")) {
            explode(player, level, player.m_20182_(), 10.0,
                    baseDamage(player, 12.0, 26.0), baseKnockback(player, 2.0, 4.5));
            player.m_20137_("un_origin.explosion_shock_blast");
        }

        // === CLUSTER FUSE: periodic blasts at the aim point while active ===
        String uuid = player.m_20149_();
        if (player.m_19880_().contains("un_origin.explosion_cluster_active")) {
            // The counter is reset after each attempt even when aura is short, so a failed attempt
            // waits another 12 ticks.
            int t = clusterTimers.getOrDefault(uuid, 0) + 1;
            // Every 12 ticks, 10 aura buys one small blast.
            if (t >= 12) {
                if (score(player, "un_origin.aura") >= 10) {
                    addScore(player, "un_origin.aura", -10);
                    Vec3 target = raytraceTarget(player, level, 10.0);
                    explode(player, level, target, 1.75,
                            baseDamage(player, 3.0, 7.0), baseKnockback(player, 1.4, 2.8));
                }
                t = 0;
            }
            clusterTimers.put(uuid, t);
        } else if (clusterTimers.containsKey(uuid)) {
            // Dropping the entry restarts the 12-tick count the next time the fuse is active.
            clusterTimers.remove(uuid);
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // CORE: any landed hit interrupts a charge in progress
    // ─────────────────────────────────────────────────────────────────────
    @SubscribeEvent
    public static void onChargeHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Zero or negative hits do not interrupt a charge.
        if (event.getAmount() <= 0) return;
        String cid = player.m_20149_();
        if (detCharge.remove(cid) != null) {
            // The tag must be removed too; otherwise the next tick would start a fresh charge from
            // 1.
            player.m_20137_("un_origin.explosion_charging");
            player.m_5661_(Component.m_237113_("§c✖ Charge interrupted!"), true);
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // IMMUNITY: cancels any damage whose type id contains "explosion"
    // ─────────────────────────────────────────────────────────────────────
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        String msgId = event.getSource().m_269415_().f_268677_();
        // Matches by substring, so any damage type whose id contains "explosion" is cancelled.
        // Only tagged players are protected.
        if (!msgId.contains("explosion")) return;
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_19880_().contains("un_origin.explosion_immune")) {
            event.setCanceled(true);
        }
    }

    /** Immune players take no knockback at all. */
    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        // Cancels knockback from every source, not only blasts.
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_19880_().contains("un_origin.explosion_immune")) {
            event.setCanceled(true);
        }
    }

    /** 0.0 at power level 11 → 1.0 at power level 100. */
    private static double scaleFactor(ServerPlayer player) {
        int lvl = score(player, "power_level");
        // Power 55 gives 44/89 ≈ 0.49. A missing score reads 0, which clamps to 0.
        double t = (lvl - 11) / 89.0;
        if (t < 0) t = 0;
        if (t > 1) t = 1;
        return t;
    }

    /** Blast damage interpolated by power level. */
    private static float baseDamage(ServerPlayer player, double atMin, double atMax) {
        return (float) (atMin + (atMax - atMin) * scaleFactor(player));
    }

    /** Blast knockback interpolated by power level. */
    private static double baseKnockback(ServerPlayer player, double atMin, double atMax) {
        return atMin + (atMax - atMin) * scaleFactor(player);
    }

    private static Vec3 raytraceTarget(ServerPlayer player, ServerLevel level, double maxDist) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f);
        Vec3 end = eye.m_82549_(look.m_82490_(maxDist));

        // Entities first: the nearest living entity whose slightly inflated hitbox the
        // look ray crosses, searched in a box swept along the ray. Then blocks.
        AABB searchBox = player.m_20191_()
                .m_82369_(look.m_82490_(maxDist)).m_82400_(1.0);
        EntityHitResult entityHit = null;
        // Distances are compared squared to avoid a square root. The nearest crossing hit box
        // wins.
        double closest = maxDist * maxDist;
        for (Entity e : level.m_6249_(player, searchBox,
                ent -> ent instanceof LivingEntity && ent.m_6084_() && !ent.m_5833_())) {
            AABB box = e.m_20191_().m_82400_(0.3);
            Optional<Vec3> clip = box.m_82371_(eye, end);
            if (clip.isPresent()) {
                double d = eye.m_82557_(clip.get());
                if (d < closest) {
                    closest = d;
                    entityHit = new EntityHitResult(e, clip.get());
                }
            }
        }
        if (entityHit != null) return entityHit.m_82450_();

        BlockHitResult blockHit = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit.m_6662_() != HitResult.Type.MISS) return blockHit.m_82450_();
        // On a miss the blast lands at full range, in open air if nothing is there.
        return end;
    }

    private static void explode(ServerPlayer source, ServerLevel level, Vec3 center,
                                double radius, float damage, double knockback) {
        // Radius grows by up to +40% with power level.
        radius *= 1.0 + 0.4 * scaleFactor(source);
        double rSq = radius * radius;
        level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_, center.f_82481_,
                24, radius * 0.4, radius * 0.4, radius * 0.4, 0.02);
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_,
                16, radius * 0.3, radius * 0.3, radius * 0.3, 0.05);
        // One extra particle right at the blast centre.
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0, 0, 0, 0);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 1.0f, 1.2f);

        final double r = radius;
        AABB area = new AABB(center.f_82479_ - r, center.f_82480_ - r, center.f_82481_ - r,
                center.f_82479_ + r, center.f_82480_ + r, center.f_82481_ + r);
        // The box is only a prefilter. The rSq test trims it to a sphere, and the source is never
        // hit by its own blast.
        List<LivingEntity> hit = level.m_6443_(LivingEntity.class, area,
                candidate -> candidate.m_6084_() && candidate != source && candidate.m_20238_(center) <= rSq);

        for (LivingEntity e : hit) {
            // Immune players are skipped entirely.
            if (e instanceof ServerPlayer ep && ep.m_19880_().contains("un_origin.explosion_immune"))
                continue;
            e.m_6469_(level.m_269111_().m_269036_(source, source), damage); // dealer = source (kills / xp)
            Vec3 push = e.m_20182_().m_82546_(center);
            // An entity exactly at the centre would give a zero vector that cannot be normalized,
            // so it is pushed straight up.
            if (push.m_82556_() < 0.0001) push = new Vec3(0, 1, 0);
            push = push.m_82541_();
            // Vertical push is half the knockback plus a fixed lift of 0.3.
            e.m_5997_(push.f_82479_ * knockback, push.f_82480_ * knockback * 0.5 + 0.3, push.f_82481_ * knockback);
            if (e instanceof ServerPlayer sp) sp.f_19864_ = true;
        }
    }

    private static int score(ServerPlayer p, String obj) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }

    /**
     * Has no lower clamp, so the score can go below zero. Failures are silently ignored.
     */
    private static void addScore(ServerPlayer p, String obj, int delta) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            if (o != null) {
                Score ps = s.m_83471_(p.m_7755_().getString(), o);
                ps.m_83402_(ps.m_83400_() + delta);
            }
        } catch (Exception ignored) {}
    }
}
