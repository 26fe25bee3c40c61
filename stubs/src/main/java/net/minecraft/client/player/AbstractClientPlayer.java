// Stand-in for Minecraft's AbstractClientPlayer: only the members un_origin calls.
package net.minecraft.client.player;

public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {}
