package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.PhantomHandEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * <b>Phantom Push server logic</b>. The ability sets tags elsewhere
 * ("charging" / "release" / "volley" / "wave" / "palm"); this class reacts to them
 * and turns them into Phantom Hands:
 * <ul>
 *   <li><b>Charge</b> while charging, the aura score is drained; when it runs out
 *       the charge fizzles. Taking damage interrupts the charge.</li>
 *   <li><b>Release</b> spawns a Phantom Hand whose damage, size, knockback and speed
 *       scale with how long the charge was held, followed by a cooldown that also
 *       scales with the charge.</li>
 *   <li><b>Jab Barrage / Great Hand Ward / Two Hands Strike</b> no charge. Barrage
 *       fires a staggered spread of small hands. Ward pushes nearby entities ahead of
 *       the player and reflects projectiles. <i>Two Hands Strike</i> launches the
 *       player up and drops a large stunning hand on the aimed point.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PhantomPushEvents {

    private static final Vector3f PUSH_BLUE = new Vector3f(0.35f, 0.66f, 0.91f);
    /** cid -> ticks spent charging */
    private static final Map<String, Integer> ppCharge = new HashMap<>();
    /** cid -> cooldown ticks remaining before the next attack */
    private static final Map<String, Integer> ppCd = new HashMap<>();
    /** cid -> [pacing-ticks-until-next-shot, shots-left] for the Jab Barrage */
    private static final Map<String, int[]> VOLLEY = new HashMap<>();
    /** Ticks for a FULL charge. Hitting max stays held until released. */
    private static final int MAX_CHARGE = 50; // 2.5s

    /** Add to the player's aura score, clamped at 0. */
    private static void addScore(ServerPlayer p, String obj, int amt) {
        // A missing objective makes this a silent no-op. The result is floored at 0, so a score of
        // 3 with amt -8 ends at 0.
        ServerScoreboard sb = p.f_8924_.m_129896_();
        Objective o = sb.m_83477_(obj);
        if (o == null) return;
        Score sc = sb.m_83471_(p.m_7755_().getString(), o);
        sc.m_83402_(Math.max(0, sc.m_83400_() + amt));
    }

    /**
     * A missing objective reads as 0, which callers treat as depleted aura.
     */
    private static int score(ServerPlayer p, String obj) {
        ServerScoreboard sb = p.f_8924_.m_129896_();
        Objective o = sb.m_83477_(obj);
        return o == null ? 0 : sb.m_83471_(p.m_7755_().getString(), o).m_83400_();
    }

    /** Rotate a horizontal direction vector around Y by {@code degrees}. */
    private static Vec3 rotateYaw(Vec3 v, double degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        // Rotates in the XZ plane and leaves Y unchanged. For example, (1,0,0) rotated by 90 gives
        // (0,0,1).
        return new Vec3(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82479_ * sin + v.f_82481_ * cos);
    }

    /** Spawn one Phantom Hand in front of the player's eyes, flying along {@code dir}. */
    private static PhantomHandEntity spawnHand(ServerLevel level, ServerPlayer player, Vec3 dir,
                                               float dmg, float size, float kb, double speed,
                                               Vec3 aim, int life) {
        // Starts 0.8 along dir from the eye and 0.25 lower. dir is not normalised here, so both
        // the offset and the velocity scale with its length.
        Vec3 pos = player.m_146892_().m_82549_(dir.m_82490_(0.8)).m_82520_(0.0, -0.25, 0.0);
        PhantomHandEntity h = new PhantomHandEntity(ModEntities.PHANTOM_HAND.get(), level);
        h.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        h.configure(player.m_20148_(), 0, 0, dmg, size, kb, dir.m_82490_(speed), aim, life);
        level.m_7967_(h);
        return h;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase, so everything below happens once per player per tick. The
        // tick-based timers rely on this.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;
        if (!(p.m_9236_() instanceof ServerLevel level)) return;
        String cid = p.m_20149_();
        CompoundTag pd = p.getPersistentData();

        // ── Cooldown drain (only ticks down) ─────────────────────────────────
        Integer left = ppCd.get(cid);
        // A value of 1 or less drops the entry. An absent entry means the player is ready.
        if (left != null) {
            if (left <= 1) ppCd.remove(cid);
            else ppCd.put(cid, left - 1);
        }

        // ── Charging: burn the aura score, fizzle when depleted ──────────────
        if (p.m_19880_().contains("un_origin.pp_charging")) {
            // A cooldown only blocks the start of a charge. If a charge is already recorded in
            // ppCharge, it keeps going.
            if (!ppCharge.containsKey(cid) && ppCd.containsKey(cid)) {
                // On cooldown → refuse, give the aura back and tell the player how long to wait.
                p.m_20137_("un_origin.pp_charging");
                addScore(p, "un_origin.aura", 8);
                // Rounds the wait up to whole seconds. For example, 25 ticks shows 2s, 19 ticks
                // shows 1s and 20 ticks shows 2s.
                int secs = 1 + ppCd.getOrDefault(cid, 0) / 20;
                p.m_5661_(Component.m_237113_(
                        "§9✖ Phantom Push recharging §7(" + secs + "s)"), true);
            } else {
                // Clamped so that holding past a full charge stops increasing power.
                int held = ppCharge.getOrDefault(cid, 0) + 1;
                ppCharge.put(cid, held);
                int ct = Math.min(MAX_CHARGE, held);
                if (held % 10 == 0) addScore(p, "un_origin.aura", -1);   // base drain
                // Checked after this tick's drain, so the tick that empties the score also ends
                // the charge. A missing objective reads as 0 and fizzles the charge at once.
                if (score(p, "un_origin.aura") <= 0) {
                    ppCharge.remove(cid);
                    p.m_20137_("un_origin.pp_charging");
                    p.m_5661_(Component.m_237113_(
                            "§9✖ Charge fizzled §7- aura depleted."), true);
                } else if (p.f_19797_ % 2 == 0) {
                    double frac = ct / (double) MAX_CHARGE;
                    level.m_8767_(new DustParticleOptions(
                            AuraColor.dust(p, PUSH_BLUE), 0.4f + 0.5f * (float) frac), p.m_20185_(), p.m_20186_() + 1.1, p.m_20189_(),
                            2 + (int) (5 * frac), 0.4, 0.4, 0.4, 0.0);
                }
            }
        }

        // ── Release → a Phantom Hand, scaled by the charge ───────────────────
        if (p.m_19880_().contains("un_origin.pp_release")) {
            p.m_20137_("un_origin.pp_release");
            // This is null when no charge was recorded (it was refused, fizzled or interrupted).
            // The release tag is still consumed, but no hand spawns and no cooldown is set.
            Integer ct = ppCharge.remove(cid);
            if (ct != null) {
                // frac is in 0–1. At ct 25 (frac 0.5) this gives dmg 7, size 1.4, knockback 1.5,
                // speed 1.6 and a 35-tick cooldown. A full charge gives 9, 1.8, 1.9, 1.9 and 45
                // ticks.
                double frac = Math.min(1.0, ct / (double) MAX_CHARGE);
                Vec3 look = p.m_20154_();
                // Strike whose power and size grow with the charge.
                spawnHand(level, p, look,
                        (float) (5.0 + 4.0 * frac),   // dmg
                        (float) (1.0 + 0.8 * frac),   // size
                        (float) (1.1 + 0.8 * frac),   // knockback
                        1.3 + 0.6 * frac,              // speed
                        look, 40);
                ppCd.put(cid, 25 + (int) (20.0 * frac)); // cooldown scales with charge
            }
        }

        // ── Jab Barrage: spawn stagger is done server-side (reliable gap) ────
        if (p.m_19880_().contains("un_origin.pp_volley_trigger")) {
            p.m_20137_("un_origin.pp_volley_trigger");
            // A new trigger during a barrage replaces it and restarts at 5 shots.
            VOLLEY.put(cid, new int[]{0, 5}); // [ticks to next shot, shots left]
        }
        int[] volley = VOLLEY.get(cid);
        if (volley != null) {
            // The first jab fires on the trigger tick itself. Jabs land on ticks 0, 3, 6, 9 and
            // 12, so 5 jabs span 12 ticks.
            if (volley[0] <= 0) {
                Vec3 look = p.m_20154_();
                // The random draw is shifted by 0.5 and scaled by 14, so a draw in [0,1) gives a
                // yaw offset within ±7°.
                double jitter = (p.m_217043_().m_188500_() - 0.5) * 14.0;
                // Only the flight direction is jittered. The aim passed along is the unrotated
                // look.
                spawnHand(level, p, rotateYaw(look, jitter),
                        3.0f, 0.55f, 0.7f, 1.4, look, 36);
                volley[1] -= 1;
                volley[0] = 2; // next jab fires on the third tick after this one
                if (volley[1] <= 0) VOLLEY.remove(cid);
            } else {
                volley[0] -= 1;
            }
        }

        // ── Two Hands Strike: player launches up, slam queued ────────────────
        if (p.m_19880_().contains("un_origin.pp_palm_trigger")) {
            p.m_20137_("un_origin.pp_palm_trigger");
            // Launch straight up, keeping horizontal motion, and clear any partial fall.
            p.m_20334_(p.m_20184_().f_82479_, 1.15, p.m_20184_().f_82481_);
            p.f_19864_ = true;
            p.f_19789_ = 0f;
            Vec3 from = p.m_146892_();
            Vec3 look = p.m_20154_();
            // The ray reaches up to 14 blocks and stops at block colliders, ignoring fluids. On a
            // miss, the slam targets the point 10 blocks along the look.
            HitResult hit = level.m_45547_(new ClipContext(
                    from, from.m_82549_(look.m_82490_(14.0)),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, p));
            Vec3 at = hit.m_6662_() == HitResult.Type.MISS
                    ? from.m_82549_(look.m_82490_(10.0)) : hit.m_82450_();
            pd.m_128347_("un_origin_pp_px", at.f_82479_);
            pd.m_128347_("un_origin_pp_py", at.f_82480_);
            pd.m_128347_("un_origin_pp_pz", at.f_82481_);
            // 34 ticks: ~0.4s keep-flying → ~0.75s hover → slam at 11.
            pd.m_128405_("un_origin_pp_palm", 34);
        }
        // A missing key reads as 0, meaning no strike is pending. On the trigger tick this already
        // reads 34 and stores 33.
        int palm = pd.m_128451_("un_origin_pp_palm");
        if (palm > 0) {
            // Zeroing the counter drops the pending slam and also the final effect at palm 1.
            if (!p.m_19880_().contains("un_origin.active.phantom_push")
                    && !p.m_19880_().contains("un_origin.active.phantom_push_am")) {
                pd.m_128405_("un_origin_pp_palm", 0); // ability no longer active → cancel the strike
            } else {
                pd.m_128405_("un_origin_pp_palm", palm - 1);
                double px = pd.m_128459_("un_origin_pp_px");
                double py = pd.m_128459_("un_origin_pp_py");
                double pz = pd.m_128459_("un_origin_pp_pz");
                // Phases use the value before this tick's decrement. 34–27 is keep-flying (8
                // ticks), 26–12 is hover (15 ticks), 11 is the slam and 1 applies the effect.
                if (palm > 26) {
                    // Keep-flying: velocity untouched, kill fall damage only.
                    p.f_19789_ = 0f;
                } else if (palm > 11) {
                    // Hover: slow the player nearly to a stop while particles spiral
                    // in above the mark, then slam at 11.
                    Vec3 v = p.m_20184_();
                    // Runs every hover tick. Horizontal speed shrinks by a factor of 0.2 each
                    // tick, and vertical speed is pinned at 0.015.
                    p.m_20334_(v.f_82479_ * 0.2, 0.015, v.f_82481_ * 0.2);
                    p.f_19864_ = true; p.f_19789_ = 0f;
                    // form reaches 14/15 at palm 12, never 1. At palm 19, form ≈ 0.47 and ring ≈
                    // 1.58.
                    double form = (26 - palm) / 15.0; // 0 → 1 across the hover
                    double ring = 2.0 - form * 0.9;
                    for (int k = 0; k < 5; k++) {
                        // The spiral turns 0.5 rad per tick, with five points 72° apart.
                        double a = (26 - palm) * 0.5 + k * (Math.PI * 2 / 5);
                        level.m_8767_(ParticleTypes.f_123809_,
                                px + Math.cos(a) * ring, py + 7.0 - form * 1.2, pz + Math.sin(a) * ring,
                                1, 0.05, 0.05, 0.05, 0.0);
                    }
                    level.m_8767_(ParticleTypes.f_123796_, px, py + 6.5, pz,
                            2, 1.0 - form * 0.4, 0.5, 1.0 - form * 0.4, 0.005);
                } else if (palm == 11) {
                    // The slam: one stunning hand that breaks fragile blocks, dropped onto the aimed point.
                    PhantomHandEntity h = new PhantomHandEntity(ModEntities.PHANTOM_HAND.get(), level);
                    // The hand starts 7 blocks above the mark and falls 1.9 per tick, so it
                    // reaches the mark in about 4 ticks, well inside its 16-tick life.
                    h.m_6034_(px, py + 7.0, pz);
                    h.configure(p.m_20148_(), 0, 2, 11.0f, 2.4f, 1.8f,
                            new Vec3(0.0, -1.9, 0.0), null, 16);
                    h.setStun(30); // 1.5s stun
                    h.setBreakFragile(true);
                    level.m_7967_(h);
                    level.m_5594_(null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7f, 1.5f);
                } else if (palm == 1) {
                    // Lasts 70 ticks (3.5s) at amplifier 0, with the ambient and visible flags
                    // both off.
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 70, 0, false, false));
                }
            }
        }

        // ── Great Hand Ward: push nearby entities + reflect projectiles ──────
        if (p.m_19880_().contains("un_origin.pp_wave_trigger")) {
            p.m_20137_("un_origin.pp_wave_trigger");
            Vec3 look = p.m_20154_();
            // The search box grows by 6 on every axis. The 6.5 check below trims its corners to a
            // distance from the eye. Hands are excluded so the ward never pushes them.
            for (Entity e : level.m_6249_(p, p.m_20191_().m_82400_(6.0),
                    en -> en.m_6084_() && !(en instanceof PhantomHandEntity))) {
                Vec3 to = e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.5, 0.0).m_82546_(p.m_146892_());
                if (to.m_82553_() > 6.5) continue;
                // Both vectors are unit length, so a dot product of 0.35 or more means within
                // about 69.5° of the look direction.
                if (to.m_82541_().m_82526_(look) < 0.35) continue; // only ahead of you
                if (e instanceof Projectile) {
                    // Swat projectiles — reverse and speed up their motion.
                    e.m_20256_(e.m_20184_().m_82490_(-1.1));
                    e.f_19864_ = true;
                } else {
                    Vec3 away = to.m_82541_(); // knock away from you, not along your look
                    e.m_6469_(p.m_269291_().m_269075_(p), 1.0f);
                    // Set after the damage call, so this push replaces whatever motion that call
                    // left. The upward component is at least 0.3.
                    e.m_20334_(away.f_82479_ * 1.3, Math.max(0.3, away.f_82480_ * 0.6 + 0.3), away.f_82481_ * 1.3);
                    e.f_19864_ = true;
                }
            }
            // A wave of small pushing hands fanned ahead.
            for (int i = 0; i < 6; i++) {
                // Six hands at -50, -30, -10, 10, 30 and 50 degrees, a symmetric 100° fan. They
                // carry 0 damage.
                spawnHand(level, p, rotateYaw(look, -50.0 + 20.0 * i),
                        0.0f, 0.5f, 0.4f, 1.2, null, 8);
            }
            level.m_8767_(ParticleTypes.f_123766_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(),
                    8, 1.5, 0.6, 1.5, 0.0);
        }
    }

    /**
     * Breaks an in-progress charge when the wielder takes damage.
     */
    @SubscribeEvent
    public static void onChargeHurt(LivingHurtEvent event) {
        // Charge state lives only on the server, so client-side hurts are skipped.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Zero or negative damage leaves the charge running. Only a recorded charge is broken.
        if (event.getAmount() <= 0) return; // ignore zero-damage hits
        String cid = p.m_20149_();
        if (ppCharge.remove(cid) != null) {
            p.m_20137_("un_origin.pp_charging");
            p.m_5661_(Component.m_237113_("§9✖ Charge interrupted!"), true);
        }
    }
}
