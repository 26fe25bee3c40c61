/*
 * Drives two per-tick Speeder effects on the server: a one-shot blitz dash triggered by a tag that
 * is removed right after it runs, and a particle trail drawn every other tick while the speed_rush
 * tag stays on. The dash scales with power_level through speedFactor, and both effects switch to a
 * near-black palette when the player has the aura_manipulation tag.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.settings.AuraColor;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Speeder visuals + dash. Applies the blitz dash velocity when the player is
 * tagged "un_origin.speed_blitz_dash", and draws a particle trail while
 * Speed Rush is active.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpeedEvents {

    /**
     * Default particle color; SPEED_BLACK replaces it for aura-manipulation players.
     */
    private static final Vector3f SPEED_COLOR = new Vector3f(1f, 0.91f, 0.36f);
    private static final Vector3f SPEED_BLACK = new Vector3f(0.06f, 0.06f, 0.06f);

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;
        if (!(p.m_9236_() instanceof ServerLevel lvl)) return;

        if (p.m_19880_().contains("un_origin.speed_blitz_dash")) {
            blitzDash(p, lvl);
            // Removing the tag after one dash keeps it from repeating on later ticks.
            p.m_20137_("un_origin.speed_blitz_dash");
        }

        // Speed Rush: small streaming particle trail.
        if (p.m_19880_().contains("un_origin.active.speed_rush")) {
            if ((p.f_19797_ % 2) == 0) trail(p, lvl);
        }
    }

    private static void blitzDash(ServerPlayer p, ServerLevel lvl) {
        Vec3 look = p.m_20252_(1f);
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking nearly straight up or down leaves almost no horizontal part, so the dash falls
        // back to +Z instead of normalizing a near-zero vector.
        if (flat.m_82556_() < 1.0e-4) flat = new Vec3(0, 0, 1);
        flat = flat.m_82541_();

        // Ranges from 1.4 at power_level 11 or below to 1.8 at 100 or above.
        double power = 1.4 + 0.4 * speedFactor(p);
        // On the ground the player gets a small lift; in the air the current vertical speed is
        // kept, but falling faster than 0.1 is cut to -0.1.
        double y = p.m_20096_() ? 0.08 : Math.max(p.m_20184_().f_82480_, -0.1);
        p.m_20334_(flat.f_82479_ * power, y, flat.f_82481_ * power);
        p.f_19864_ = true;

        boolean amBlack = p.m_19880_().contains("un_origin.has.aura_manipulation");
        Vec3 center = p.m_20182_().m_82520_(0, 0.9, 0);
        lvl.m_8767_(new DustParticleOptions(amBlack ? SPEED_BLACK : SPEED_COLOR, 1.4f),
                center.f_82479_, center.f_82480_, center.f_82481_, 20, 0.3, 0.5, 0.3, 0.02);
        lvl.m_8767_(amBlack ? ParticleTypes.f_123762_ : ParticleTypes.f_123796_,
                center.f_82479_, center.f_82480_, center.f_82481_, 10, 0.2, 0.3, 0.2, 0.02);
    }

    private static void trail(ServerPlayer p, ServerLevel lvl) {
        Vec3 pos = p.m_20182_();
        Vector3f col = p.m_19880_().contains("un_origin.has.aura_manipulation")
                ? SPEED_BLACK : SPEED_COLOR;
        // Two small puffs per call, at the feet and about a block up, tinted through
        // AuraColor.dust.
        lvl.m_8767_(new DustParticleOptions(AuraColor.dust(p, col), 1.0f),
                pos.f_82479_, pos.f_82480_ + 0.1, pos.f_82481_, 3, 0.2, 0.1, 0.2, 0);
        lvl.m_8767_(new DustParticleOptions(AuraColor.dust(p, col), 0.8f),
                pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 2, 0.25, 0.4, 0.25, 0);
    }

    /**
     * Maps power_level 11 to 100 linearly onto 0 to 1 and clamps outside that range; 50 gives
     * 39/89, about 0.44.
     */
    private static float speedFactor(ServerPlayer p) {
        int lvl = score(p, "power_level");
        float t = (lvl - 11) / 89.0f;
        if (t < 0) t = 0;
        if (t > 1) t = 1;
        return t;
    }

    /**
     * Same lookup as SpectreQuests.score: a missing objective or any failure reads as 0, which
     * speedFactor clamps to 0.
     */
    private static int score(ServerPlayer p, String objective) {
        try {
            var sb = p.f_8924_.m_129896_();
            var obj = sb.m_83477_(objective);
            return obj == null ? 0 : sb.m_83471_(p.m_7755_().getString(), obj).m_83400_();
        } catch (Exception e) {
            return 0;
        }
    }
}
