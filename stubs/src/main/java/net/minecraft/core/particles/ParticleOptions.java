// Stand-in for Minecraft's ParticleOptions: only the members un_origin calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
}
