// Stand-in for Minecraft's ParticleRenderType: only the members un_origin calls.
package net.minecraft.client.particle;

public class ParticleRenderType {}
