// Stand-in for Minecraft's LocalPlayer: only the members un_origin calls.
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {}
