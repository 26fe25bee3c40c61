/*
 * Client particle that floats a small flame upward for a short, randomised life, painted in a
 * colour fixed at spawn. The Provider is what the particle system calls to build each instance. It
 * hands over the shared sprite set, which the constructor and the m_5989_ override both pass to
 * m_108339_, so the frame is chosen again after each update. The colour comes from resolveColor,
 * which reads ClientSettingsCache for the local player only, so every flame on this client shares
 * one tint no matter what spawned it.
 */
package com.fenveto.unorigin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Short-lived, fullbright flame that drifts upward. It is tinted with the
 * local player's colour from ClientSettingsCache, falling back to a default
 * purple when no colour is set or the player is AM.
 */
public class AuraFlameParticle extends TextureSheetParticle {

    private final SpriteSet sprites;

    public AuraFlameParticle(ClientLevel level, double x, double y, double z,
                                SpriteSet sprites, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        this.f_107215_ = xSpeed;
        this.f_107216_ = ySpeed;
        this.f_107217_ = zSpeed;
        // Random factor in [0.4, 0.8) passed to m_6569_, so flames vary in size.
        this.m_6569_(this.f_107223_.m_188501_() * 0.4F + 0.4F);
        // Random whole number from 6 to 11 inclusive, since Math.random() stays below 1.
        this.f_107225_ = 6 + (int) (Math.random() * 6);
        this.m_108339_(sprites);
        this.f_107226_ = -0.015F; // drift upward
        this.f_107219_ = false;

        // Resolve the local player's colour right now.
        int c = resolveColor();
        // Splits 0xRRGGBB into 0–1 channels; the fallback 0x9E12FF gives 158/255 ≈ 0.62 red,
        // 18/255 ≈ 0.07 green and 1.0 blue. The tint is never refreshed afterwards, so a colour
        // change only affects flames spawned later.
        this.f_107227_ = ((c >> 16) & 0xFF) / 255.0F;
        this.f_107228_ = ((c >> 8) & 0xFF) / 255.0F;
        this.f_107229_ = (c & 0xFF) / 255.0F;
    }

    /**
     * Falls back to the purple when there is no local player, when the player is AM, or when
     * getColor returns -1.
     */
    private static int resolveColor() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return 0x9E12FF;
        if (ClientSettingsCache.isAM(mc.f_91074_.m_20148_())) return 0x9E12FF;
        int c = ClientSettingsCache.getColor(mc.f_91074_.m_20148_());
        return c != -1 ? c : 0x9E12FF;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107432_;
    }

    @Override
    public int m_6355_(float partialTick) {
        return 240; // fullbright
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new AuraFlameParticle(level, x, y, z, this.sprites, xSpeed, ySpeed, zSpeed);
        }
    }
}
