// Stand-in for Minecraft's Particle: only the members un_origin calls.
package net.minecraft.client.particle;

public abstract class Particle {}
