// Stand-in for Minecraft's TextureSheetParticle: only the members un_origin calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A one-quad particle showing a sprite. */
public abstract class TextureSheetParticle extends Particle {
    /**
     * Fixed here; Minecraft starts each quad at a random size between 0.1 and 0.2.
     */
    protected float f_107663_ = 0.1f; // quadSize
    protected TextureAtlasSprite f_108321_; // sprite

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    @Override
    public Particle m_6569_(float scale) {
        f_107663_ *= scale;
        return this;
    }

    /** pickSpriteFromAge */
    public void m_108339_(SpriteSet sprites) {
        f_108321_ = sprites.m_5819_(f_107224_, f_107225_);
    }
}
