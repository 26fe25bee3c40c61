/*
 * Drives lightning powers on the server for players tagged "un_origin.active.lightning": particle
 * auras every tick, a one-shot shock fired by a tag, a periodic glow on nearby entities, hits from
 * tagged projectiles, and a melee counter-shock. Damage and strength come from the "power_level"
 * scoreboard score, which plScale maps onto 0..1 and lerp spreads across a min–max range. The
 * "un_origin.am_black" tag picks a dark palette or an electric one in every effect. retalCooldown
 * is static state shared by onLivingHurt, which fills and trims it, and onLoggedOut, which drops
 * entries.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LightningEvents {

    // ── dust colors ──────────────────────────────────────────────────────
    private static final Vector3f ELECTRIC_BLUE =
            new Vector3f(0.25f, 0.60f, 1.00f);
    /**
     * Each base colour goes through AuraColor.dust together with a player before use, so the shown
     * tint can depend on that player.
     */
    private static final Vector3f LIGHTNING_BLACK =
            new Vector3f(0.07f, 0.07f, 0.09f);

    // ── passive retaliation cooldown (attacker UUID → game time the cooldown ends) ──
    private static final Map<UUID, Long> retalCooldown =
            new HashMap<>();

    // =========================================================================
    //  1. PLAYER TICK
    // =========================================================================

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires in both START and END phases; keeping only END runs the effects
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side player instances are skipped, so every effect starts from the server.
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Every later step needs this tag, so removing it stops the aura, shockTouch and
        // circuitSense together.
        if (!player.m_19880_().contains("un_origin.active.lightning")) return;

        boolean black = player.m_19880_().contains("un_origin.am_black");
        boolean surge = player.m_19880_().contains("un_origin.lightning_surge");

        // ── body sparks every 3 ticks ──
        if (player.f_19797_ % 3 == 0) bodySparks(player, level, black);
        // ── surge adds an extra trail near the feet every tick ──
        if (surge) surgeTrail(player, level, black);
        // ── shockTouch: shock the closest target in front of the player ──
        if (player.m_19880_().contains("un_origin.do_shock_touch")) {
            // The flag is cleared before the shock runs, so each setting of the tag gives exactly
            // one shock; left in place it would fire again every tick.
            player.m_20137_("un_origin.do_shock_touch");
            shockTouch(player, level, black);
        }
        // ── circuit-sense at PL 50+ — nearby entities glow ──
        if (player.f_19797_ % 20 == 0) circuitSense(player, level);
    }

    /**
     * Sparks are centred one block above the feet, around mid-body, and spread more vertically
     * (0.6) than horizontally (0.4).
     */
    private static void bodySparks(ServerPlayer player, ServerLevel level, boolean black) {
        double cx = player.m_20185_(), cy = player.m_20186_() + 1.0, cz = player.m_20189_();
        if (black) {
            // Shadow levels — dark dust sparks
            level.m_8767_(
                    new DustParticleOptions(AuraColor.dust(player, LIGHTNING_BLACK), 1.2f),
                    cx, cy, cz, 5, 0.4, 0.6, 0.4, 0.0);
            level.m_8767_(ParticleTypes.f_123762_,
                    cx, cy, cz, 2, 0.35, 0.55, 0.35, 0.0);
        } else {
            // Electric levels — sparks + blue arc dust
            level.m_8767_(ParticleTypes.f_175830_,
                    cx, cy, cz, 5, 0.4, 0.6, 0.4, 0.0);
            level.m_8767_(
                    new DustParticleOptions(AuraColor.dust(player, ELECTRIC_BLUE), 1.1f),
                    cx, cy, cz, 3, 0.4, 0.6, 0.4, 0.0);
        }
    }

    /**
     * Called every tick while the surge tag is set, so it is denser than bodySparks, which runs on
     * every third tick only.
     */
    private static void surgeTrail(ServerPlayer player, ServerLevel level, boolean black) {
        double cx = player.m_20185_(), cy = player.m_20186_() + 0.2, cz = player.m_20189_();
        if (black) {
            level.m_8767_(
                    new DustParticleOptions(AuraColor.dust(player, LIGHTNING_BLACK), 1.4f),
                    cx, cy, cz, 8, 0.30, 0.30, 0.30, 0.0);
            level.m_8767_(ParticleTypes.f_123755_,
                    cx, cy, cz, 2, 0.2, 0.2, 0.2, 0.0);
        } else {
            level.m_8767_(ParticleTypes.f_175830_,
                    cx, cy, cz, 10, 0.30, 0.30, 0.30, 0.0);
            level.m_8767_(
                    new DustParticleOptions(AuraColor.dust(player, ELECTRIC_BLUE), 1.3f),
                    cx, cy, cz, 5, 0.30, 0.30, 0.30, 0.0);
        }
    }

    // shockTouch: hits the closest living target within 3 blocks in front of the player for 7–12 dmg,
    // slows, weakens and knocks it back
    private static void shockTouch(ServerPlayer player, ServerLevel level, boolean black) {
        Vec3 look = player.m_20252_(1.0f);
        Vec3 eye = player.m_20299_(1f);
        // The search box is centred 1.5 blocks ahead of the eye with half-size 1.6, so it reaches
        // from just behind the eye to 3.1 blocks ahead.
        Vec3 center = eye.m_82549_(look.m_82490_(1.5));

        AABB box = new AABB(center.m_82492_(1.6, 1.6, 1.6), center.m_82520_(1.6, 1.6, 1.6));
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;

        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (e == player || !e.m_6084_()) continue;
            // Distance is measured from the eye to the target's mid-height, not to its feet.
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            double d = to.m_82553_();
            // Skipping near-zero distances keeps the normalization below from acting on a zero
            // vector.
            if (d > 3.0 || d < 0.001) continue;
            // look is a unit vector, so a dot product of at least 0.4 keeps targets within about
            // 66 degrees of the view direction.
            if (look.m_82526_(to.m_82541_()) < 0.4) continue;
            if (d < bestD) { bestD = d; best = e; }
        }

        // t is computed even when no target was found; it only matters inside the branch below.
        float t = plScale(player);
        if (best != null) {
            // Example: PL 55 gives t = 44/89 ≈ 0.494, so damage is 7 + 5 × 0.494 ≈ 9.5.
            best.m_6469_(level.m_269111_().m_269075_(player), lerp(7f, 12f, t));
            // Both effects last 40 ticks, two seconds.
            best.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, true));
            best.m_7292_(new MobEffectInstance(MobEffects.f_19613_,          40, 0, false, true));
            // Passing the negated look direction pushes the target away from the player along the
            // horizontal look direction; the 0.25 upward boost follows.
            best.m_147240_(0.4, -look.f_82479_, -look.f_82481_);
            best.m_20256_(best.m_20184_().m_82520_(0, 0.25, 0));
            // Flags the changed motion so the new velocity reaches clients.
            best.f_19864_ = true;
        }

        // The effect burst is drawn two blocks ahead whether or not anything was hit.
        Vec3 fx = eye.m_82549_(look.m_82490_(2.0));
        if (black) {
            level.m_8767_(
                    new DustParticleOptions(AuraColor.dust(player, LIGHTNING_BLACK), 1.7f),
                    fx.f_82479_, fx.f_82480_, fx.f_82481_, 22, 0.50, 0.50, 0.50, 0.02);
            level.m_8767_(ParticleTypes.f_123762_,
                    fx.f_82479_, fx.f_82480_, fx.f_82481_, 14, 0.40, 0.40, 0.40, 0.01);
        } else {
            level.m_8767_(ParticleTypes.f_175830_,
                    fx.f_82479_, fx.f_82480_, fx.f_82481_, 28, 0.50, 0.50, 0.50, 0.05);
            level.m_8767_(
                    new DustParticleOptions(AuraColor.dust(player, ELECTRIC_BLUE), 1.6f),
                    fx.f_82479_, fx.f_82480_, fx.f_82481_, 16, 0.45, 0.45, 0.45, 0.03);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12089_, SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    // circuit-sense: PL 50+ — nearby living entities within radius glow
    private static void circuitSense(ServerPlayer player, ServerLevel level) {
        // score returns 0 when the objective is absent or the lookup throws, so circuitSense stays
        // off in that case.
        int pl = score(player, "power_level");
        if (pl < 50) return;
        // radius scales from 10 (PL50) to 24 (PL100)
        double radius = 10.0 + (Math.min(pl, 100) - 50) / 50.0 * 14.0;
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (e == player || !e.m_6084_()) continue;
            // The box is inflated around the player's bounding box; this squared-distance check
            // trims its corners to a sphere of the given radius.
            if (e.m_20280_(player) > radius * radius) continue;
            // A 40-tick effect renewed every 20 ticks keeps the glow going while an entity stays
            // in range, and it fades within about two seconds after it leaves.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false));
        }
    }

    // =========================================================================
    //  2. LIGHTNING BOLT IMPACT — ProjectileImpactEvent
    // =========================================================================

    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        Projectile p = event.getProjectile();
        if (p == null || p.m_9236_().m_5776_()) return;
        // Only projectiles carrying this tag are handled here; others pass through untouched.
        if (!p.m_19880_().contains("un_origin_lightning_bolt")) return;

        // The cast relies on the client-side check above.
        ServerLevel level = (ServerLevel) p.m_9236_();
        HitResult hit = event.getRayTraceResult();
        Vec3 loc = hit.m_82450_();

        Entity ownerE = p.m_19749_();
        // A missing or non-player owner leaves t at 0, so the hit uses base damage, 6.
        ServerPlayer owner = ownerE instanceof ServerPlayer sp ? sp : null;
        boolean black = owner != null && owner.m_19880_().contains("un_origin.am_black");
        float t = owner != null ? plScale(owner) : 0f;

        // direct hit on entity
        float dmg = lerp(6f, 11f, t);
        // The owner is excluded so a player's own bolt never hurts them.
        if (hit instanceof EntityHitResult ehr && ehr.m_82443_() instanceof LivingEntity le && le != owner) {
            if (owner != null) {
                le.m_6469_(level.m_269111_().m_269075_(owner), dmg);
            } else {
                // With no player owner, the damage source has no player attached.
                le.m_6469_(level.m_269111_().m_269264_(), dmg);
            }
            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0, false, true));
            le.m_7292_(new MobEffectInstance(MobEffects.f_19599_,      30, 0, false, true));
            // stagger: small knockback along the projectile's travel direction
            Vec3 dir = p.m_20184_().m_82541_();
            le.m_147240_(0.3, -dir.f_82479_, -dir.f_82481_);
            le.f_19864_ = true;
        }

        // impact FX
        if (black) {
            // This branch runs only when black is true, which requires a non-null owner.
            level.m_8767_(
                    new DustParticleOptions(AuraColor.dust(owner, LIGHTNING_BLACK), 1.8f),
                    loc.f_82479_, loc.f_82480_, loc.f_82481_, 26, 0.50, 0.50, 0.50, 0.02);
            level.m_8767_(ParticleTypes.f_123762_,
                    loc.f_82479_, loc.f_82480_, loc.f_82481_, 16, 0.40, 0.40, 0.40, 0.01);
        } else {
            level.m_8767_(ParticleTypes.f_175830_,
                    loc.f_82479_, loc.f_82480_, loc.f_82481_, 32, 0.50, 0.50, 0.50, 0.06);
            level.m_8767_(
                    new DustParticleOptions(AuraColor.dust(owner, ELECTRIC_BLUE), 1.7f),
                    loc.f_82479_, loc.f_82480_, loc.f_82481_, 18, 0.45, 0.45, 0.45, 0.04);
        }
        level.m_6263_(null, loc.f_82479_, loc.f_82480_, loc.f_82481_,
                SoundEvents.f_12089_, SoundSource.PLAYERS, 0.7f, 1.8f);
    }

    // =========================================================================
    //  3. PASSIVE COUNTER-SHOCK RETALIATION — LivingHurtEvent
    //     Deals 2–4 damage back to melee attackers (cooldown 1s per attacker).
    // =========================================================================

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        if (!victim.m_19880_().contains("un_origin.active.lightning")) return;

        // only retaliate on melee — source direct == source causing (not projectile)
        DamageSource source = event.getSource();
        // For a projectile hit the direct entity is the projectile and differs from the causing
        // entity, so only in-person hits pass.
        Entity direct  = source.m_7640_();
        Entity attackerE = source.m_7639_();
        if (direct == null || direct != attackerE) return;
        if (!(attackerE instanceof LivingEntity attacker) || attacker == victim) return;

        // cooldown: 1 second per attacker
        long now = level.m_46467_();
        Long cd = retalCooldown.get(attacker.m_20148_());
        // An attacker still inside its window is ignored even when the victim is a different
        // lightning player.
        if (cd != null && now < cd) return;
        // The cooldown is keyed by attacker only. One attacker triggers at most one retaliation
        // per 20 game ticks across all lightning victims. Expired entries are culled here, and a
        // player's own entry goes when they log out.
        retalCooldown.values().removeIf(c -> now >= c);
        // 20 game ticks is one second.
        retalCooldown.put(attacker.m_20148_(), now + 20L);

        float t = plScale(victim);
        // Example: PL 11 or below gives 2 damage, PL 100 or above gives 4, and PL 55 gives about
        // 3.
        attacker.m_6469_(level.m_269111_().m_269075_(victim), lerp(2f, 4f, t));
        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 0, false, true));

        boolean black = victim.m_19880_().contains("un_origin.am_black");
        // Effects are aimed at the attacker's mid-height.
        double ax = attacker.m_20185_(), ay = attacker.m_20186_() + attacker.m_20206_() * 0.5, az = attacker.m_20189_();
        if (black) {
            level.m_8767_(
                    new DustParticleOptions(AuraColor.dust(victim, LIGHTNING_BLACK), 1.4f),
                    ax, ay, az, 12, 0.30, 0.40, 0.30, 0.02);
        } else {
            level.m_8767_(ParticleTypes.f_175830_,
                    ax, ay, az, 14, 0.30, 0.40, 0.30, 0.05);
        }
        level.m_6263_(null, ax, ay, az,
                SoundEvents.f_12089_, SoundSource.PLAYERS, 0.4f, 2.0f);
    }

    // =========================================================================
    //  UTILS
    // =========================================================================

    /** EC scale: t=0.0 at PL 11 or below, t=1.0 at PL 100 or above */
    private static float plScale(ServerPlayer player) {
        int pl = score(player, "power_level");
        // Example: PL 55 gives 44/89 ≈ 0.494, and PL 150 gives about 1.56 before the clamp below
        // brings it to 1.
        float t = (pl - 11) / 89.0f;
        if (t < 0f) t = 0f;
        if (t > 1f) t = 1f;
        return t;
    }

    private static float lerp(float min, float max, float t) {
        return min + (max - min) * t;
    }

    /**
     * The score is looked up by the player's display name string; any exception while reading, as
     * well as a missing objective, yields 0.
     */
    private static int score(ServerPlayer p, String obj) {
        try {
            ServerScoreboard s =
                    p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(
                    p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }

    /**
     * Only the entry keyed by the leaving player's own UUID is removed; entries for other
     * attackers wait for the cull in onLivingHurt.
     */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            retalCooldown.remove(id);
        }
    }
}
