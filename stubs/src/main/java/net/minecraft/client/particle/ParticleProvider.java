// Stand-in for Minecraft's ParticleProvider: only the members un_origin calls.
package net.minecraft.client.particle;

public interface ParticleProvider<T extends net.minecraft.core.particles.ParticleOptions> {}
