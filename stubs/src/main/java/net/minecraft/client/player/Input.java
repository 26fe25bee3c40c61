// Stand-in for Minecraft's Input: only the members un_origin calls.
package net.minecraft.client.player;

public class Input {}
