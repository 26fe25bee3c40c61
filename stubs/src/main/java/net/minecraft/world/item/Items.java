// Stand-in for Minecraft's Items: only the members un_origin calls.
package net.minecraft.world.item;

public class Items {}
