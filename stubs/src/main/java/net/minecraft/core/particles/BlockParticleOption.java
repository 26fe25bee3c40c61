// Stand-in for Minecraft's BlockParticleOption: only the members un_origin calls.
package net.minecraft.core.particles;

public class BlockParticleOption implements ParticleOptions {}
