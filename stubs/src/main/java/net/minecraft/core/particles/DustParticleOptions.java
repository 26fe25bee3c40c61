// Stand-in for Minecraft's DustParticleOptions: only the members un_origin calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    protected final Vector3f f_175797_;
    protected final float f_175798_;

    /**
     * Scale is kept unclamped; Minecraft clamps it to 0.01–4.
     */
    public DustParticleOptions(Vector3f color, float scale) { f_175797_ = new Vector3f(color); f_175798_ = scale; }

    public Vector3f m_252837_() { return f_175797_; }
    public float m_175813_() { return f_175798_; }
    @Override public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.f_123805_; }
}
