package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.MissileEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * MISSILES. Your palms become launchers for homing missiles, driven by
 * trigger tags and paid for with aura:
 *
 *   • Missile / Heavy Missile — hold to charge (drains aura), release to fire.
 *                          Longer charge = bigger, harder-hitting round and a
 *                          longer cooldown. Taking damage interrupts the charge.
 *   • Twin — tap: two rounds from either side, angled 4° each way.
 *                          Sneak+tap: four rounds fanned wide — costs aura.
 *   • Barrage — while held, fires a round every 5 ticks and drains aura;
 *                          stops when aura runs out.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MissilesEvents {

    // ── Aura-tinted projectile colors ──────────────────────────────────────
    private static final Vector3f MISSILE_EMBER = new Vector3f(0.91f, 0.56f, 0.47f);

    // ── Cooldowns + missile charge ──────────────────────────────────────────
    private static final Map<String, Integer> msCooldowns   = new HashMap<>();
    /**
     * All four maps are keyed by the same string as cid in onPlayerTick.
     */
    private static final Map<String, Integer> heavyCooldowns = new HashMap<>();
    private static final Map<String, Integer> msCharging    = new HashMap<>();
    private static final Map<String, Integer> heavyCharging = new HashMap<>();

    /**
     * Cooldowns are in ticks and count down once per player tick. A full heavy charge adds 80,
     * giving 360 ticks.
     */
    private static final int MS_REGULAR_CD = 30;
    private static final int MS_HEAVY_CD   = 280;
    private static final int MS_MAX_CHARGE = 60;
    private static final int MS_MAX_HEAVY  = 80;

    /**
     * The result is clamped at zero, so aura never goes negative. A missing objective makes this a
     * no-op.
     */
    private static void addScore(ServerPlayer player, String objective, int amount) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(objective);
        if (o == null) return;
        Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        sc.m_83402_(java.lang.Math.max(0, sc.m_83400_() + amount));
    }
    /**
     * A missing objective reads as 0, which the charge and barrage paths treat as depleted aura.
     */
    private static int score(ServerPlayer player, String objective) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(objective);
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    /** Yaw-rotate a direction vector by degrees, keeping the up/down component. */
    private static Vec3 rotateYaw(Vec3 v, double degrees) {
        // Rotates about the vertical axis and keeps length. Example: (1,0,0) by 90° becomes
        // (0,0,1).
        double rad = java.lang.Math.toRadians(degrees);
        double cos = java.lang.Math.cos(rad);
        double sin = java.lang.Math.sin(rad);
        return new Vec3(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82479_ * sin + v.f_82481_ * cos);
    }

    /** Spawn one missile flying along {@code dir}, optionally offset sideways. */
    private static void spawnMissile(ServerLevel level, ServerPlayer player, Vec3 dir,
                                     Vec3 offset, float blast, float size, double speed, Vec3 aim) {
        // Spawns 0.7 blocks along the flight direction from the eye, 0.25 lower.
        Vec3 pos = player.m_146892_().m_82549_(dir.m_82490_(0.7)).m_82520_(0, -0.25, 0);
        if (offset != null) pos = pos.m_82549_(offset);
        MissileEntity ms =
                new MissileEntity(
                        ModEntities.MISSILE.get(), level);
        ms.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // The direction is scaled rather than normalized here. Callers pass unit look vectors, so
        // speed is the launch speed.
        ms.configure(player.m_20148_(), blast, size, dir.m_82490_(speed), aim);
        level.m_7967_(ms);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11932_,
                SoundSource.PLAYERS, 0.8F, 1.1F);
    }

    // ── Per-tick trigger drain + charge + barrage ───────────────────────────
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        String cid = player.m_20149_();

        // tick cooldowns
        for (Map<String, Integer> cd : List.of(msCooldowns, heavyCooldowns)) {
            // An entry at 1 or less is removed instead of stored, so containsKey means a cooldown
            // is still pending. tickCharge relies on this.
            Integer cur = cd.get(cid);
            if (cur != null) {
                if (cur <= 1) cd.remove(cid);
                else cd.put(cid, cur - 1);
            }
        }

        // ── Charge accumulation (shared logic for Missile + Heavy Missile) ──
        tickCharge(player, level, cid, msCharging, msCooldowns,
                "un_origin.ms_charging", "Missile", 10, MS_MAX_CHARGE);
        tickCharge(player, level, cid, heavyCharging, heavyCooldowns,
                "un_origin.ms_heavy_charging", "Heavy Missile", 45, MS_MAX_HEAVY);

        // ── Regular missile release ───────────────────────────────────────
        if (player.m_19880_().contains("un_origin.ms_release")) {
            player.m_20137_("un_origin.ms_release");
            // A release with no charge in progress only clears the tag.
            Integer ct = msCharging.remove(cid);
            if (ct != null) {
                // Example: 30 of 60 ticks gives frac 0.5, so blast 1.6, size 1.15, speed 1.25, and
                // a cooldown of 30 + 10 = 40 ticks.
                double frac = java.lang.Math.min(1.0, ct / (double) MS_MAX_CHARGE);
                Vec3 look = player.m_20154_();
                spawnMissile(level, player, look, null, (float) (1.0 + frac * 1.2),
                        (float) (0.8 + frac * 0.7), 1.0 + frac * 0.5, look);
                msCooldowns.put(cid, MS_REGULAR_CD + (int) (frac * 20.0));
            }
        }
        if (player.m_19880_().contains("un_origin.ms_heavy_release")) {
            player.m_20137_("un_origin.ms_heavy_release");
            Integer ct = heavyCharging.remove(cid);
            if (ct != null) {
                // At the 80-tick cap, frac is 1: blast 3.5, size 2.6, speed fixed at 0.9.
                double frac = java.lang.Math.min(1.0, ct / (double) MS_MAX_HEAVY);
                Vec3 look = player.m_20154_();
                spawnMissile(level, player, look, null, (float) (2.2 + frac * 1.3),
                        (float) (1.6 + frac * 1.0), 0.9, look);
                heavyCooldowns.put(cid, MS_HEAVY_CD + (int) (frac * 80.0));
            }
        }

        // ── TWIN — one tap, two rounds ──────────────────────────────────────
        // A plain tap fires two rounds offset to either side and angled 4°
        // across the heading. SNEAK+tap fans four rounds wide and burns aura.
        if (player.m_19880_().contains("un_origin.ms_twin_trigger")) {
            player.m_20137_("un_origin.ms_twin_trigger");
            Vec3 look = player.m_20154_();
            // Perp is the heading turned 90° in the horizontal plane, used to shift spawn points
            // sideways.
            Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
            flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
            Vec3 perp = new Vec3(-flat.f_82481_, 0, flat.f_82479_); // horizontal, perpendicular to heading
            if (player.m_6144_()) {
                // Charged once per tap, before the four rounds; the shots are not gated on the
                // remaining aura.
                addScore(player, "un_origin.aura", -10);
                for (double ang : new double[]{-28, -10, 10, 28}) {
                    spawnMissile(level, player, rotateYaw(look, ang), null, 1.8F, 0.8F, 1.1, look);
                }
            } else {
                // Each round spawns 0.45 blocks out on its own side and angles 4° back across the
                // heading.
                spawnMissile(level, player, rotateYaw(look, -4), perp.m_82490_(0.45), 2.0F, 1.0F, 1.15, look);
                spawnMissile(level, player, rotateYaw(look, 4), perp.m_82490_(-0.45), 2.0F, 1.0F, 1.15, look);
            }
        }

        // ── Barrage — periodic fire while held, drains aura ─────────────────
        // The trigger is dropped as soon as aura runs out.
        if (player.m_19880_().contains("un_origin.ms_barrage_on")) {
            // Checked before firing. A shot at 1 aura drains to 0 (clamped), and the next fire
            // tick stops the barrage.
            if (score(player, "un_origin.aura") <= 0) {
                player.m_20137_("un_origin.ms_barrage_on");
                player.m_5661_(
                        Component.m_237113_("§c✖ Barrage sputters out §7- aura depleted."), true);
            } else if (player.f_19797_ % 5 == 0) {
                // Fire a missile every 5 ticks (4 fires/sec). Offset alternating L/R, slight random spread, low drain.
                Vec3 look = player.m_20154_();
                Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
                flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
                Vec3 perp = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
                // Alternates by fire count: tick 10 gives 2, even, so +0.4; tick 15 gives 3, so
                // -0.4.
                double side = (player.f_19797_ / 5 % 2 == 0) ? 0.4 : -0.4;
                // A random value in [0, 1) maps to a yaw spread of ±2.5°.
                double jitter = (player.m_217043_().m_188500_() - 0.5) * 5.0;
                spawnMissile(level, player, rotateYaw(look, jitter), perp.m_82490_(side), 1.6F, 0.8F, 1.2, look);
                addScore(player, "un_origin.aura", -2);
            }
        }
    }

    /** Shared charge driver: build charge while the trigger is held, draining aura; fail loudly if depleted. */
    private static void tickCharge(ServerPlayer player, ServerLevel level, String cid,
                                   Map<String, Integer> charge, Map<String, Integer> cd,
                                   String chargingTag, String name, int refund, int maxCharge) {
        // Cooldown only blocks starting a charge. A charge already in progress keeps building.
        if (!player.m_19880_().contains(chargingTag)) return;
        if (!charge.containsKey(cid) && cd.containsKey(cid)) {
            player.m_20137_(chargingTag);
            // A charge refused for cooldown credits refund aura back before returning.
            addScore(player, "un_origin.aura", refund);
            // Rounds up to whole seconds: 25 ticks left shows 1 + 1 = 2s.
            int secs = 1 + cd.getOrDefault(cid, 0) / 20;
            player.m_5661_(Component.m_237113_("§c✖ " + name + " recharging §7("
                    + secs + "s)"), true);
            return;
        }
        // One aura is drained every tenth tick of the charge; the count used for size is clamped.
        int raw = charge.getOrDefault(cid, 0) + 1;
        charge.put(cid, raw);
        if (raw % 10 == 0) addScore(player, "un_origin.aura", -1);
        int ct = java.lang.Math.min(maxCharge, raw);
        // Hitting zero discards the whole charge; nothing is fired.
        if (score(player, "un_origin.aura") <= 0) {
            charge.remove(cid);
            player.m_20137_(chargingTag);
            player.m_5661_(Component.m_237113_("§c✖ Charge fizzled §7- aura depleted."), true);
            return;
        }
        if (player.f_19797_ % 2 == 0) {
            // Particle size grows from 0.4 to 0.9 and count from 2 to 7 as the charge fills.
            double frac = (double) ct / maxCharge;
            level.m_8767_(
                    new DustParticleOptions(
                            AuraColor.dust(player, MISSILE_EMBER), 0.4F + 0.5F * (float) frac),
                    player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(),
                    2 + (int) (5 * frac), 0.4, 0.4, 0.4, 0);
        }
    }

    // ── Damage interrupts charging ─────────────────────────────────────────
    @SubscribeEvent
    public static void onChargeHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Zero or negative damage does not interrupt.
        if (event.getAmount() <= 0) return;
        String cid = p.m_20149_();
        boolean interrupted = false;
        // The tags are cleared too, or tickCharge would restart the charge on the next tick.
        if (msCharging.remove(cid) != null) {
            p.m_20137_("un_origin.ms_charging");
            interrupted = true;
        }
        if (heavyCharging.remove(cid) != null) {
            p.m_20137_("un_origin.ms_heavy_charging");
            interrupted = true;
        }
        if (interrupted)
            p.m_5661_(Component.m_237113_("§c✖ Charge interrupted!"), true);
    }

}
