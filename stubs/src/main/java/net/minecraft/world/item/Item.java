// Stand-in for Minecraft's Item: only the members un_origin calls.
package net.minecraft.world.item;

public class Item {}
