// Stand-in for Minecraft's ParticleType: only the members un_origin calls.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {}
