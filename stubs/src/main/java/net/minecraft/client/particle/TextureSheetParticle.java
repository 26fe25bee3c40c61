// Stand-in for Minecraft's TextureSheetParticle: only the members un_origin calls.
package net.minecraft.client.particle;

public abstract class TextureSheetParticle extends Particle {}
