// Stand-in for Minecraft's DustParticleOptions: only the members un_origin calls.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {}
