// Stand-in for Minecraft's SpriteSet: only the members un_origin calls.
package net.minecraft.client.particle;

public interface SpriteSet {}
