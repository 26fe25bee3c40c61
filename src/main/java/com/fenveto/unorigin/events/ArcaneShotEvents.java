package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.ArcaneBoltEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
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

/**
 * Drives the Arcane Shot guardian.
 *
 * <p><b>Charged shot:</b> while charging, the charge grows each tick up to
 * {@link #MAX_CHARGE}, draining aura as it builds. Releasing fires an
 * {@link ArcaneBoltEntity} whose damage, size, burst and speed scale with the
 * charge. <b>Any hit cancels the charge</b>. After firing, the ability goes on
 * a cooldown that itself scales with the charge spent.</p>
 *
 * <p><b>Volley:</b> looses a fanned spread of bolts with a little random
 * spread on each.</p>
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ArcaneShotEvents {

    private static final Vector3f ARCANE_VIOLET = new Vector3f(0.69F, 0.50F, 0.91F);

    // ---- server state ----
    private static final Map<String, Integer> asCharge = new HashMap<>();  // charge ticks
    /**
     * Counted down once per tick at the start of each player tick. It is set only by a charged
     * release.
     */
    private static final Map<String, Integer> asCd = new HashMap<>();      // shot cooldown ticks
    private static final int MAX_CHARGE = 50;

    /**
     * Seven bolts 9 degrees apart, spanning 54 degrees in total.
     */
    private static final double[] VOLLEY_ANGLES = {-27.0, -18.0, -9.0, 0.0, 9.0, 18.0, 27.0};

    // ---------- helpers ----------

    private static void addScore(ServerPlayer player, String objective, int amount) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(objective);
        if (o == null) return;
        Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        sc.m_83402_(Math.max(0, sc.m_83400_() + amount));
    }

    private static int score(ServerPlayer player, String objective) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(objective);
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    /** Rotate a vector by {@code degrees} about the Y axis. */
    private static Vec3 rotateYaw(Vec3 v, double degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // Rotation in the XZ plane with Y unchanged. For example, (0,0,1) rotated by 90 gives
        // (-1,0,0). The length is kept.
        return new Vec3(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_,
                v.f_82479_ * sin + v.f_82481_ * cos);
    }

    private static void spawnBolt(ServerLevel level, ServerPlayer player, Vec3 dir,
                                  float dmg, float size, float burst, double speed) {
        // Spawns 0.7 ahead of the eye along dir and 0.15 lower. The velocity is dir × speed.
        Vec3 pos = player.m_146892_().m_82549_(dir.m_82490_(0.7)).m_82520_(0, -0.15, 0);
        ArcaneBoltEntity b = new ArcaneBoltEntity(ModEntities.ARCANE_BOLT.get(), level);
        b.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        b.configure(player.m_20148_(), dmg, size, burst, dir.m_82490_(speed));
        level.m_7967_(b);
    }

    // ---------- per-tick drive ----------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        String cid = player.m_20149_();

        // shot cooldown decays every tick
        Integer left = asCd.get(cid);
        if (left != null) {
            if (left <= 1) asCd.remove(cid); else asCd.put(cid, left - 1);
        }

        if (player.m_19880_().contains("un_origin.as_charging")) {
            // A charge that is already running keeps going even if a cooldown exists. A new charge
            // may only start once the cooldown entry is gone.
            if (asCharge.containsKey(cid) || !asCd.containsKey(cid)) {
                // continuing to charge
                int held = asCharge.getOrDefault(cid, 0) + 1;
                asCharge.put(cid, held);
                int ct = Math.min(MAX_CHARGE, held);
                if (held % 10 == 0) addScore(player, "un_origin.aura", -1);
                // Checked every tick, so a missing aura objective fizzles the charge at once.
                if (score(player, "un_origin.aura") <= 0) {
                    asCharge.remove(cid);
                    player.m_20137_("un_origin.as_charging");
                    player.m_5661_(Component.m_237113_("\u00A75\u2716 Charge fizzled \u00A77- aura depleted."), true);
                } else if (player.f_19797_ % 2 == 0) {
                    // Particle size grows from 0.35 to 0.8 and count from 1 to 5 as the charge
                    // builds.
                    double frac = ct / (double) MAX_CHARGE;
                    level.m_8767_(new DustParticleOptions(
                            AuraColor.dust(player, ARCANE_VIOLET), 0.35F + 0.45F * (float) frac),
                            player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                            1 + (int) (4 * frac), 0.35, 0.35, 0.35, 0);
                }
            } else {
                // still on cooldown: cancel the charge, refund aura and show the time left
                player.m_20137_("un_origin.as_charging");
                addScore(player, "un_origin.aura", 6);
                // Rounds up to whole seconds. For example, 25 ticks shows 2s and 0 ticks shows 1s.
                int secs = 1 + asCd.getOrDefault(cid, 0) / 20;
                player.m_5661_(Component.m_237113_("\u00A75\u2716 Arcane Shot recharging \u00A77(" + secs + "s)"), true);
            }
        }

        // ===== release → fire the charged bolt =====
        if (player.m_19880_().contains("un_origin.as_release")) {
            player.m_20137_("un_origin.as_release");
            // A release with no charge stored fires nothing and starts no cooldown.
            Integer ct = asCharge.remove(cid);
            if (ct != null) {
                double frac = Math.min(1.0, ct / (double) MAX_CHARGE);
                Vec3 look = player.m_20154_();
                // At full charge this gives damage 10, size 1.4, burst 2.2 and speed 2.0. At 25
                // ticks it gives damage 7.
                spawnBolt(level, player, look, (float) (4.0 + 6.0 * frac),
                        (float) (0.5 + 0.9 * frac), (float) (1.0 + 1.2 * frac), 1.5 + 0.5 * frac);
                asCd.put(cid, 12 + (int) (18 * frac)); // 0.6s-1.5s scaling with charge
            }
        }

        // ===== volley → a fanned spread of bolts =====
        if (player.m_19880_().contains("un_origin.as_volley_trigger")) {
            player.m_20137_("un_origin.as_volley_trigger");
            Vec3 look = player.m_20154_();
            for (double base : VOLLEY_ANGLES) {
                // Adds up to ±3 degrees of random spread, so adjacent bolts can end up between 3
                // and 15 degrees apart.
                double jitter = (player.m_217043_().m_188500_() - 0.5) * 6.0;
                // The volley ignores the charge cooldown and spends no aura here.
                spawnBolt(level, player, rotateYaw(look, base + jitter), 3.5f, 0.5f, 0.9f, 1.5);
            }
        }
    }

    // ---------- charged shot is cancelled by a hit ----------

    @SubscribeEvent
    public static void onChargeHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getEntity() instanceof ServerPlayer p) {
            // Zero or negative damage does not interrupt.
            if (event.getAmount() <= 0) return;
            String cid = p.m_20149_();
            // An interrupted charge fires nothing and sets no cooldown.
            if (asCharge.remove(cid) != null) {
                p.m_20137_("un_origin.as_charging");
                p.m_5661_(Component.m_237113_("\u00A75\u2716 Charge interrupted!"), true);
            }
        }
    }

}
