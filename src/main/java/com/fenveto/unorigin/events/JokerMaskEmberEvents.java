package com.fenveto.unorigin.events;

import com.fenveto.unorigin.init.ModItems;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Registered on the Forge event bus. The level checks below keep all work on the server, so
 * particles reach clients through the level.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class JokerMaskEmberEvents {

    // Chance per eye per tick to spawn an ember
    private static final double EMBER_CHANCE = 0.35;

    // Position offset from player eye: slightly in front, slightly above eye level
    // Feels like embers escaping from the mask's eye sockets
    private static final double FACE_DIST   = 0.30; // forward from eye position
    private static final double EYE_SPACING = 0.125; // half-distance between the two eye sockets (horizontal)

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both phases. Filtering to END runs the effect once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        if (player.m_20145_() || player.m_5833_()) return;
        if (!player.m_19880_().contains("un_origin.has.aura_manipulation")) return;
        if (!player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.JOKER_MASK.get())) return;

        // Compute facing direction from yaw/pitch
        float yawRad   = (float) Math.toRadians(player.m_146908_());
        float pitchRad = (float) Math.toRadians(player.m_146909_());

        // Unit forward vector from yaw and pitch. For example, yaw 0 and pitch 0 gives (0, 0, 1).
        double forwardX = -Math.sin(yawRad) * Math.cos(pitchRad);
        double forwardY = -Math.sin(pitchRad);
        double forwardZ =  Math.cos(yawRad) * Math.cos(pitchRad);

        // Right vector (perpendicular to forward, on horizontal plane)
        double rightX = -Math.cos(yawRad);
        // Horizontal only and independent of pitch, so both eye points stay level when the player
        // looks up or down. At yaw 0 this is (-1, 0), putting the sockets 0.125 either side along
        // X.
        double rightZ = -Math.sin(yawRad);

        // Eye level + slight upward nudge
        double baseY = player.m_20186_() + player.m_20192_() + 0.02;

        // Center point in front of face
        double faceX = player.m_20185_() + forwardX * FACE_DIST;
        // Pitch carries the face point with the gaze. Looking straight down (pitch 90) puts it
        // 0.30 below the nudged eye height.
        double faceY = baseY + forwardY * FACE_DIST;
        double faceZ = player.m_20189_() + forwardZ * FACE_DIST;

        // Left eye socket
        spawnEmber(level, player,
                faceX + rightX * EYE_SPACING,
                faceY,
                faceZ + rightZ * EYE_SPACING);

        // Right eye socket
        spawnEmber(level, player,
                faceX - rightX * EYE_SPACING,
                faceY,
                faceZ - rightZ * EYE_SPACING);
    }

    private static void spawnEmber(ServerLevel level, ServerPlayer player,
                                   double x, double y, double z) {
        // Each eye rolls on its own, so a tick yields zero, one or two embers.
        if (player.m_217043_().m_188500_() > EMBER_CHANCE) return;

        // Jack-o-lantern orange palette — bright red-orange at high end down to deep amber
        float r = 0.95f + player.m_217043_().m_188501_() * 0.05f;
        // Resulting ranges: r 0.95–1.00, g 0.38–0.68, b 0.00–0.12.
        float g = 0.38f + player.m_217043_().m_188501_() * 0.30f;
        float b = 0.00f + player.m_217043_().m_188501_() * 0.12f;
        // Size: 0.5 to 0.8 — varies per spawn
        float size = 0.5f + player.m_217043_().m_188501_() * 0.3f;

        // Offsets each axis by at most ±0.02.
        double jitter = 0.04;
        double ox = x + (player.m_217043_().m_188500_() - 0.5) * jitter;
        double oy = y + (player.m_217043_().m_188500_() - 0.5) * jitter;
        double oz = z + (player.m_217043_().m_188500_() - 0.5) * jitter;

        // Drift mostly upward with a small outward scatter — 1 particle per spawn
        double dx = (player.m_217043_().m_188500_() - 0.5) * 0.12;
        double dy = 0.15 + player.m_217043_().m_188500_() * 0.20;
        double dz = (player.m_217043_().m_188500_() - 0.5) * 0.12;

        // Count 0 makes dx/dy/dz a motion direction scaled by 1.0 for one particle, rather than a
        // spread box.
        level.m_8767_(
                new DustParticleOptions(new Vector3f(r, g, b), size),
                ox, oy, oz, 0, dx, dy, dz, 1.0);
    }
}
