package com.fenveto.unorigin.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.power.ability.AbilityInstance;

import org.joml.Vector3f;

/**
 * Conjure Disks mechanic.
 *
 * Gating: the base tag "un_origin.active.conjure_disks" must be present; the
 * un_origin.conjure_disks_shield / _hover tags select which mechanics apply.
 *
 * Mechanics:
 *
 *   shield: projectiles hitting the player from the front are deflected at a cost of
 *     3 aura. Other damage is reduced by 16%, scaling to 28% with power level.
 *
 *   hover: grants flight while active; landing after being airborne resets the
 *     hoverboard toggle and revokes flight.
 *
 *   launch: throw a disk where the player is looking, damaging the first living entity
 *     along the look ray. Each thrown disk reforms after a timer.
 *
 * Scaling with power level:
 *   - Disks: 3, 4 at 30+, 5 at 60+, 6 at 85+ (shield reserves 2, hover reserves 1)
 *   - Launch range: 28 blocks
 *   - Launch damage: 7 → 11
 *   - Shield damage reduction: 16% → 28%
 *   - Reform time: 14s → 9s
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ConjureDisksEvents {

    private static final Vector3f DISK_GOLD  = new Vector3f(0.851f, 0.737f, 0.000f); // #D9BC00
    private static final Vector3f DISK_BLACK = new Vector3f(0.060f, 0.060f, 0.060f); // #0F0F0F

    /** Per-player reform timers (ticks remaining per used disk). Server-side. */
    private static final Map<java.util.UUID, List<Integer>> reformTimers = new HashMap<>();

    /** Players who were granted flight by the hover mode. */
    private static final Set<java.util.UUID> flightGranted = new HashSet<>();

    /** Players who have left the ground while hovering. */
    private static final Set<java.util.UUID> hoverAirborne = new HashSet<>();

    private static Vector3f diskCol(ServerPlayer p) {
        return p.m_19880_().contains("un_origin.am_black") ? DISK_BLACK : DISK_GOLD;
    }

    // ── Main server tick ────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        // Gate: requires the base tag
        if (!player.m_19880_().contains("un_origin.active.conjure_disks")) {
            // Dropping the timers means any disks still reforming become free again once the base
            // tag returns.
            reformTimers.remove(player.m_20148_());
            revokeFlight(player);
            return;
        }

        boolean shieldActive = player.m_19880_().contains("un_origin.conjure_disks_shield");
        boolean hoverActive  = player.m_19880_().contains("un_origin.conjure_disks_hover");

        // Hover: grant flight (skipped for creative/spectator), revoke it on landing
        if (hoverActive) {
            if (!player.m_7500_() && !player.m_5833_()) {
                // flightGranted limits the initial lift to the first tick of a hover session; the
                // abilities below are reasserted every tick.
                if (!flightGranted.contains(player.m_20148_())) {
                    flightGranted.add(player.m_20148_());
                    player.m_150110_().f_35936_ = true;
                    player.m_150110_().f_35935_ = true;
                    player.m_6885_();
                    // Initial lift off the ground
                    player.m_20334_(player.m_20184_().f_82479_, 0.4, player.m_20184_().f_82481_);
                    player.f_19864_ = true;
                }
                player.m_150110_().f_35936_ = true;
                player.m_150110_().f_35935_ = true;
                player.m_150110_().m_35943_(0.05f);
                player.m_6885_();
                player.f_19789_ = 0.0f;
                // Landing only counts after the player has been airborne, so the tick right after
                // the grant, before the lift takes effect, does not end the hover.
                if (!player.m_20096_()) {
                    hoverAirborne.add(player.m_20148_());
                } else if (hoverAirborne.contains(player.m_20148_())) {
                    hoverAirborne.remove(player.m_20148_());
                    // revokeFlight clears flightGranted, so if the hover tag is still present next
                    // tick, flight is granted again with a fresh lift.
                    resetHoverToggle(player);
                    revokeFlight(player);
                }
            } else {
                player.f_19789_ = 0.0f;
            }
        } else {
            revokeFlight(player);
        }

        // Launch: consume the one-shot tag and throw a disk
        if (player.m_19880_().contains("un_origin.conjure_disk_launch")) {
            launchDisk(player, level, shieldActive, hoverActive);
            // The tag is removed even when no disk was free, so each tag set triggers at most one
            // attempt.
            player.m_20137_("un_origin.conjure_disk_launch");
        }
    }

    /** Releases the toggle of every "hoverboard" ability the player holds. */
    private static void resetHoverToggle(ServerPlayer player) {
        PowerManager.getPowerHandler(player).ifPresent(handler -> {
            for (IPowerHolder holder : handler.getPowerHolders().values()) {
                AbilityInstance inst = holder.getAbilities().get("hoverboard");
                if (inst != null) {
                    inst.keyPressed = false;
                }
            }
        });
    }

    /** Removes hover-granted flight and gives a short slow fall. */
    private static void revokeFlight(ServerPlayer player) {
        hoverAirborne.remove(player.m_20148_());
        // remove() returns true only for players this class granted flight, so calling this every
        // tick is harmless and never touches creative or spectator flight.
        if (flightGranted.remove(player.m_20148_()) && !player.m_7500_() && !player.m_5833_()) {
            player.m_150110_().f_35936_ = false;
            player.m_150110_().f_35935_ = false;
            player.m_150110_().m_35943_(0.05f);
            player.m_6885_();
            // 60 ticks is 3 seconds at 20 ticks per second.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 0, false, false));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // reformTimers is not cleared here, so a player's timers keep counting down on the
            // server tick while they are offline.
            revokeFlight(player);
        }
    }

    // ── Server tick — reform timers ─────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // Advance all reform timers
        var it = reformTimers.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            List<Integer> list = entry.getValue();
            // Walk backwards so removing index i does not shift entries not yet visited; a timer
            // added at 280 is removed on its 280th decrement.
            for (int i = list.size() - 1; i >= 0; i--) {
                int t = list.get(i) - 1;
                if (t <= 0) list.remove(i);
                else         list.set(i, t);
            }
            if (list.isEmpty()) {
                // Empty lists are dropped so launchDisk sees no entry and counts zero disks
                // reforming.
                it.remove();
            }
        }

    }

    // ── Damage shield passive ────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.m_19880_().contains("un_origin.active.conjure_disks")) return;
        if (!player.m_19880_().contains("un_origin.conjure_disks_shield")) return;

        // Damage types in this tag are not reduced
        if (event.getSource().m_269533_(DamageTypeTags.f_268490_)) return;

        // Apply damage reduction: base 16% → max 28%
        float dr = lerp(0.16f, 0.28f, sf(player));
        // Example: power level 55 gives sf 0.494 and about 21.9% reduction, so 10 damage becomes
        // about 7.8.
        event.setAmount(event.getAmount() * (1.0f - dr));
    }

    // ── Projectile deflection (shield front-wall) ────────────────────────────

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult ehr)) return;
        if (!(ehr.m_82443_() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;
        if (!player.m_19880_().contains("un_origin.active.conjure_disks")) return;
        if (!player.m_19880_().contains("un_origin.conjure_disks_shield")) return;

        // Don't allow the player to deflect their own projectiles
        Projectile proj = event.getProjectile();
        if (proj == null || proj.m_19749_() == player) return;

        // Requires and consumes 3 aura
        if (score(player, "un_origin.aura") < 3) return;

        // Direction from the player's eyes toward the incoming projectile
        Vec3 lookDir = player.m_20252_(1.0f).m_82541_();
        Vec3 toProj  = proj.m_20182_().m_82546_(player.m_146892_()).m_82541_();
        // Dot ≥0.25 ≈ projectile within ~75° of where we face
        if (lookDir.m_82526_(toProj) < 0.25) return;

        // Deflect: cancel original impact, redirect it with a slight upward hop
        event.setCanceled(true);
        // toProj points from the eyes to the projectile, so scaling by 0.4 sets speed 0.4 along
        // that line away from the player, plus 0.25 upward.
        proj.m_20256_(toProj.m_82490_(0.4).m_82520_(0, 0.25, 0));
        proj.f_19864_ = true;

        // Consume aura
        addScore(player, "un_origin.aura", -3);

        // FX
        if (player.m_9236_() instanceof ServerLevel sl) {
            Vec3 hp = proj.m_20182_();
            sl.m_8767_(new DustParticleOptions(diskCol(player), 1.3f),
                    hp.f_82479_, hp.f_82480_, hp.f_82481_, 10, 0.25, 0.25, 0.25, 0.0);
            sl.m_6263_(null, hp.f_82479_, hp.f_82480_, hp.f_82481_,
                    SoundEvents.f_12346_,
                    SoundSource.PLAYERS, 0.7f, 1.5f);
        }
    }

    // ── Disk launch ──────────────────────────────────────────────────────────

    private static void launchDisk(ServerPlayer player, ServerLevel level,
                                   boolean shieldOn, boolean hoverOn) {
        int max      = maxDisks(player);
        // Reserve disks for active shield/hover abilities
        int reserved = (shieldOn ? 2 : 0) + (hoverOn ? 1 : 0);
        int reforming = reformTimers.containsKey(player.m_20148_())
                ? reformTimers.get(player.m_20148_()).size() : 0;
        // Example: power level 60 gives 5 disks; shield and hover reserve 3 and one reforming
        // leaves 1. At 3 disks with both modes on, launching is never possible.
        int available = max - reserved - reforming;

        if (available < 1) {
            player.m_5661_(Component.m_237113_("§b[Disks] §7No free disks ("
                    + Math.max(0, available) + "/" + max + ")."), true);
            return;
        }

        // Find the first entity in the player's forward beam (pure geometry, no vanilla ranged tracing)
        Vec3 eye  = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        double range = 28.0;
        Vec3 end = eye.m_82549_(look.m_82490_(range));

        // Block hit (stop at nearest wall)
        BlockHitResult bClip = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Capping at the block hit stops entities behind a wall from being picked.
        double maxDist = bClip.m_6662_() == HitResult.Type.BLOCK
                ? bClip.m_82450_().m_82554_(eye) : range;

        // Geometric ray–entity pick: test each nearby entity against the player's look ray
        LivingEntity hit = null;
        double bestProj = maxDist;
        // The box is inflated by 1 so entities whose chest point lies slightly off the ray's
        // bounding box are still tested.
        AABB box = new AABB(eye, end).m_82400_(1.0);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                le -> le.m_6084_() && le != player)) {
            // Use ~50% height as aim point (chest-level) for easier hit detection
            Vec3 center = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            Vec3 to   = center.m_82546_(eye);
            double proj = to.m_82526_(look);
            if (proj <= 0 || proj > maxDist) continue;          // behind us or beyond block/max range
            Vec3 perp = to.m_82546_(look.m_82490_(proj));
            // Hit if the ray passes within the entity's half-width plus some grace; keep the nearest
            if (perp.m_82553_() <= 0.8 + e.m_20205_() * 0.5 && proj < bestProj) {
                bestProj = proj;
                hit      = e;
            }
        }

        // Spawn disk projectile — motion follows look direction
        spawnDiskProjectile(player, eye, look);

        // Launch sound (fires at player, not at landing point)
        level.m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 1.4f);

        // Apply damage + knockback
        if (hit != null) {
            // Example: sf 0.5 gives 9 damage.
            float dmg = lerp(7.0f, 11.0f, sf(player));
            hit.m_6469_(level.m_269111_().m_269075_(player), dmg);
            hit.m_147240_(0.9, -look.f_82479_, -look.f_82481_);
        }

        // Start reform timer
        int reform = (int) lerp(280, 180, sf(player)); // ~280t = 14s base → 180t = 9s at max
        reformTimers.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>()).add(reform);

        // Feedback
        int remaining = available - 1;
        player.m_5661_(Component.m_237113_(
                "§b[Disks] §7" + remaining + "/" + max + " free"), true);
    }

    /**
     * Spawns the visual disk projectile through a silent summon command at permission level 2.
     */
        private static void spawnDiskProjectile(ServerPlayer player, Vec3 eye, Vec3 look) {
                double sp = 2.2;
                String rl = player.m_19880_().contains("un_origin.am_black") ? "un_origin:conjure_disk_proj_am" : "un_origin:conjure_disk_proj";
                // Locale.ROOT keeps '.' as the decimal separator so the command parses the same in
                // any locale.
                String cmd = String.format(java.util.Locale.ROOT,
                                "summon palladium:custom_projectile %.3f %.3f %.3f {Motion:[%.4fd,%.4fd,%.4fd],Gravity:0f,Size:0.5f,Lifetime:30,DieOnBlockHit:1b,DieOnEntityHit:0b,Damage:-1.0d,Appearances:[{Type:\"renderLayer\",RenderLayer:\"%s\"}]}",
                                eye.f_82479_, eye.f_82480_, eye.f_82481_, look.f_82479_ * sp, look.f_82480_ * sp, look.f_82481_ * sp, rl);
                player.m_20194_().m_129892_().m_230957_(
                                player.m_20203_().m_81324_().m_81325_(2), cmd);
        }

    // ── Scaling helpers ──────────────────────────────────────────────────────

    /** Max disks based on power level: 3 base, +1 at 30/60/85. */
    private static int maxDisks(ServerPlayer player) {
        int lvl = score(player, "power_level");
        // Levels 30, 60 and 85 are the first values of each higher tier.
        if (lvl < 30)       return 3;
        else if (lvl < 60)  return 4;
        else if (lvl < 85)  return 5;
        else                return 6;
    }

    /**
     * Scale fraction 0 → 1 across power level 11–100, clamped.
     */
    private static float sf(ServerPlayer player) {
        int lvl = score(player, "power_level");
        // Example: level 50 gives (50-11)/89 ≈ 0.438; levels at or below 11 give 0.
        float t = (lvl - 11) / 89f;
        return t < 0f ? 0f : t > 1f ? 1f : t;
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    // ── Score helpers ────────────────────────────────────────────────────────

    private static int score(ServerPlayer p, String obj) {
        try {
            // Any failure, including a missing objective, reads as 0.
            var s = p.f_8924_.m_129896_();
            var o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception ignored) { return 0; }
    }

    /**
     * Does nothing when the objective is missing; no lower bound is applied, so callers check the
     * balance first.
     */
    private static void addScore(ServerPlayer p, String obj, int delta) {
        try {
            var s = p.f_8924_.m_129896_();
            var o = s.m_83477_(obj);
            if (o == null) return;
            var sc = s.m_83471_(p.m_7755_().getString(), o);
            sc.m_83402_(sc.m_83400_() + delta);
        } catch (Exception ignored) {}
    }
}
