/*
 * Drives crescent projectile abilities: two charged techs, Crescent Slash and Grand Crescent, plus
 * an instant twin shot and a five-shot volley. Each is started by a tag that the code removes once
 * handled. Per-player state sits in static maps keyed by a string id. onPlayerTick counts
 * cooldowns down, runs tickCharge for both charged techs and handles release tags. A release turns
 * held ticks into a 0..1 fraction that scales the spawned CrescentEntity and the cooldown.
 * onChargeHurt drops any charge in progress when the player takes damage.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.CrescentEntity;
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
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CrescentSlashEvents {

    private static final Vector3f CRESCENT_CYAN = new Vector3f(0.56f, 0.85f, 0.91f);

    /**
     * Charge maps hold ticks held so far; cd maps hold cooldown ticks left.
     */
    private static final Map<String, Integer> csCharge = new HashMap<>();
    private static final Map<String, Integer> csCd = new HashMap<>();
    private static final Map<String, Integer> grandCharge = new HashMap<>();
    private static final Map<String, Integer> grandCd = new HashMap<>();

    /**
     * Each entry is {ticks until the next shot, index into VOLLEY_ANGLES of the next shot}.
     */
    private static final Map<String, int[]> VOLLEY = new HashMap<>();
    /**
     * Caps in held ticks: 60 for Crescent Slash and 80 for Grand Crescent.
     */
    private static final int MAX_CHARGE = 60;
    private static final int MAX_GRAND = 80;
    /**
     * Yaw offsets in degrees, one per shot, so the array length sets the shot count.
     */
    private static final double[] VOLLEY_ANGLES = {-24, -12, 0, 12, 24};

    // ====== Helpers ======

    private static void addScore(ServerPlayer player, String objective, int amount) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(objective);
        if (o == null) return;
        Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        // The score never drops below 0, and nothing happens if the objective is missing.
        sc.m_83402_(Math.max(0, sc.m_83400_() + amount));
    }

    private static int score(ServerPlayer player, String objective) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(objective);
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    /** Rotate a direction vector around the Y axis by the given degrees. */
    private static Vec3 rotateYaw(Vec3 v, double degrees) {
        // Rotates in the XZ plane and leaves Y unchanged; (0, 0, 1) turned by 90 degrees gives
        // (-1, 0, 0).
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        return new Vec3(
                v.f_82479_ * cos - v.f_82481_ * sin,
                v.f_82480_,
                v.f_82479_ * sin + v.f_82481_ * cos
        );
    }

    private static void spawnCrescent(ServerLevel level, ServerPlayer player,
                                      Vec3 dir, float dmg, float size, int pierce,
                                      double speed, double range, Vec3 offset) {
        // Same as the full overload with vertical set to false.
        spawnCrescent(level, player, dir, dmg, size, pierce, speed, range, offset, false);
    }
    private static void spawnCrescent(ServerLevel level, ServerPlayer player,
                                      Vec3 dir, float dmg, float size, int pierce,
                                      double speed, double range, Vec3 offset, boolean vertical) {
        // The crescent starts 0.8 along dir from the eyes and 0.2 lower; any offset is added after
        // that.
        Vec3 pos = player.m_146892_()
                .m_82549_(dir.m_82490_(0.8))
                .m_82520_(0, -0.2, 0);
        if (offset != null) pos = pos.m_82549_(offset);
        CrescentEntity c = new CrescentEntity(ModEntities.CRESCENT.get(), level);
        c.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // The velocity is dir scaled by speed, so the length of dir also affects speed.
        c.configure(player.m_20148_(), dmg, size, pierce, range, dir.m_82490_(speed));
        c.setVertical(vertical);
        level.m_7967_(c);
    }

    // ====== Charge driver (shared by both crescent techs) ======

    private static void tickCharge(ServerPlayer player, ServerLevel level, String cid,
                                   Map<String, Integer> charge, Map<String, Integer> cd,
                                   String chargingTag, String name, int refund, int maxCharge) {
        if (!player.m_19880_().contains(chargingTag)) return;
        // Starting a charge while on cooldown cancels it, adds refund to aura and shows the
        // seconds left. For example, a cooldown of 35 shows 1 + 35 / 20 = 2 seconds.
        if (!charge.containsKey(cid) && cd.containsKey(cid)) {
            player.m_20137_(chargingTag);
            addScore(player, "un_origin.aura", refund);
            int secs = 1 + cd.getOrDefault(cid, 0) / 20;
            player.m_5661_(Component.m_237113_("§b✖ " + name + " recharging §7(" + secs + "s)"), true);
            return;
        }
        // Charge counts held ticks; the charge used stops at maxCharge.
        int held = charge.getOrDefault(cid, 0) + 1;
        charge.put(cid, held);
        int ct = Math.min(maxCharge, held);
        // One aura point is spent per 10 held ticks, also past the cap.
        if (held % 10 == 0) addScore(player, "un_origin.aura", -1);
        // Checked every held tick, so a player with no aura fizzles on the first tick and gets no
        // release.
        if (score(player, "un_origin.aura") <= 0) {
            charge.remove(cid);
            player.m_20137_(chargingTag);
            player.m_5661_(Component.m_237113_("§b✖ Charge fizzled §7- aura depleted."), true);
        } else if (player.f_19797_ % 2 == 0) {
            double frac = (double) ct / maxCharge;
            float psize = 0.4f + 0.5f * (float) frac;
            int count = 2 + (int) (6 * frac);
            double spread = 0.5 + 0.6 * frac;
            level.m_8767_(new DustParticleOptions(AuraColor.dust(player, CRESCENT_CYAN), psize),
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    count, spread, 0.5, spread, 0);
        }
    }

    // ====== Tick: charge/release, twin core, volley ======

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        String cid = player.m_20149_();

        // Per-spell cooldowns.
        for (Map<String, Integer> cd : List.of(csCd, grandCd)) {
            Integer left = cd.get(cid);
            if (left != null) {
                if (left <= 1) cd.remove(cid);
                else cd.put(cid, left - 1);
            }
        }

        // ---- Drivers ----
        tickCharge(player, level, cid, csCharge, csCd, "un_origin.cs_charging", "Crescent Slash", 8, MAX_CHARGE);
        // Grand Crescent refunds 42 aura when started during its cooldown, against 8 for Crescent
        // Slash.
        tickCharge(player, level, cid, grandCharge, grandCd, "un_origin.cs_grand_charging", "Grand Crescent", 42, MAX_GRAND);

        // ---- Release: Crescent Slash → one arc forward ----
        if (player.m_19880_().contains("un_origin.cs_release")) {
            player.m_20137_("un_origin.cs_release");
            // A release with no charge held spawns nothing and sets no cooldown.
            Integer ct = csCharge.remove(cid);
            if (ct != null) {
                // Holding 30 ticks gives a fraction of 0.5: damage 9, size 1.3, speed 1.45, range
                // 32 and cooldown 27. At 60 ticks or more, the values are 12, 1.8, 1.7, 40 and 35.
                double frac = Math.min(1.0, ct / (double) MAX_CHARGE);
                Vec3 look = player.m_20154_();
                spawnCrescent(level, player, look,
                        (float) (6.0 + 6.0 * frac),
                        (float) (0.8 + 1.0 * frac),
                        1,
                        1.2 + 0.5 * frac,
                        24.0 + 16.0 * frac,
                        null);
                csCd.put(cid, 20 + (int) (15 * frac));
            }
        }

        // ---- Release: Grand Crescent → twin vertical arcs side by side ----
        if (player.m_19880_().contains("un_origin.cs_grand_release")) {
            player.m_20137_("un_origin.cs_grand_release");
            Integer ct = grandCharge.remove(cid);
            if (ct != null) {
                // At full charge each arc deals 20 damage with size 3.2, speed 1.35 and range 54,
                // and the cooldown is 320 ticks.
                double frac = Math.min(1.0, ct / (double) MAX_GRAND);
                Vec3 look = player.m_20154_();
                // perpendicular axis to look direction in XZ plane
                Vec3 gFlat = new Vec3(look.f_82479_, 0, look.f_82481_);
                // Looking nearly straight up or down leaves almost no horizontal part, so +Z is
                // used to keep the perpendicular defined.
                gFlat = gFlat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : gFlat.m_82541_();
                // The flat look direction turned 90 degrees in XZ; scaling it by ±1.1 places the
                // two arcs side by side.
                Vec3 gPerp = new Vec3(-gFlat.f_82481_, 0, gFlat.f_82479_);
                // twin vertical arcs — wide, long-range, piercing, standing upright
                spawnCrescent(level, player, look,
                        (float)(10.0 + 10.0 * frac),   // dmg
                        (float)(1.7 + 1.5 * frac),     // size
                        5,                               // pierce
                        1.0 + 0.35 * frac,              // speed
                        34.0 + 20.0 * frac,             // range
                        gPerp.m_82490_(1.1),             // offset right
                        true);                            // vertical
                spawnCrescent(level, player, look,
                        (float)(10.0 + 10.0 * frac),
                        (float)(1.7 + 1.5 * frac),
                        5,
                        1.0 + 0.35 * frac,
                        34.0 + 20.0 * frac,
                        gPerp.m_82490_(-1.1),            // offset left
                        true);                            // vertical
                grandCd.put(cid, 200 + (int) (120 * frac));
            }
        }

        // ---- Twin Core: fires two crescents (crouching fires a stronger pair that costs aura) ----
        if (player.m_19880_().contains("un_origin.cs_twin_trigger")) {
            player.m_20137_("un_origin.cs_twin_trigger");
            Vec3 look = player.m_20154_();
            Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
            flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
            Vec3 perp = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
            if (player.m_6144_()) {
                // Strong (crouching) twin core — one flat and one vertical crescent, spread apart
                addScore(player, "un_origin.aura", -14);
                // Aimed 14 degrees to each side and offset 1.6 blocks apart; the left one is flat
                // and the right one vertical.
                spawnCrescent(level, player, rotateYaw(look, -14),
                        9.0f, 1.15f, 3, 1.25, 26.0, perp.m_82490_(1.6), false);
                spawnCrescent(level, player, rotateYaw(look, 14),
                        9.0f, 1.15f, 3, 1.25, 26.0, perp.m_82490_(-1.6), true);
            } else {
                // Regular twin core: two angled piercing crescents
                spawnCrescent(level, player, rotateYaw(look, -8), 6.0f, 0.9f, 1, 1.25, 24.0, null);
                spawnCrescent(level, player, rotateYaw(look, 8), 6.0f, 0.9f, 1, 1.25, 24.0, null);
            }
        }

        // ---- Volley: five small crescents fanned out, fired one after another ----
        if (player.m_19880_().contains("un_origin.cs_volley_trigger")) {
            player.m_20137_("un_origin.cs_volley_trigger");
            // The volley starts at {0, 0}, so the first shot fires this tick, and triggering again
            // mid-volley restarts it from the first angle.
            VOLLEY.put(player.m_20148_().toString(), new int[]{0, 0});
        }
        int[] volley = VOLLEY.get(cid);
        if (volley != null) {
            // 5-shot volley: small, fast, flat horizontal crescents with a 2-tick gap
            if (volley[0] <= 0) {
                Vec3 look = player.m_20154_();
                spawnCrescent(level, player, rotateYaw(look, VOLLEY_ANGLES[volley[1]]),
                        4.0f, 0.6f, 0, 1.35, 22.0, null); // small, fast, no pierce
                volley[1]++;
                volley[0] = 2;
                // The entry is removed after the fifth shot, which ends the volley.
                if (volley[1] >= VOLLEY_ANGLES.length) VOLLEY.remove(cid);
            } else {
                volley[0]--;
            }
        }
    }

    // ====== Charge interruption: taking a hit while charging breaks the effort ======

    @SubscribeEvent
    public static void onChargeHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Hits of zero or less do not interrupt a charge.
        if (event.getAmount() <= 0.0F) return;
        String cid = p.m_20149_();
        boolean interrupted = false;
        // Interruption drops the held ticks and the charging tag without a cooldown or any aura
        // refund, so a release afterwards does nothing.
        if (csCharge.remove(cid) != null) { p.m_20137_("un_origin.cs_charging"); interrupted = true; }
        if (grandCharge.remove(cid) != null) { p.m_20137_("un_origin.cs_grand_charging"); interrupted = true; }
        if (interrupted) p.m_5661_(Component.m_237113_("§b✖ Charge interrupted!"), true);
    }
}
