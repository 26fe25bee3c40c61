// Stand-in for Minecraft's ParticleTypes: only the members un_origin calls.
package net.minecraft.core.particles;

public class ParticleTypes {}
