// Stand-in for Minecraft's BlockItem: only the members un_origin calls.
package net.minecraft.world.item;

public class BlockItem extends Item {}
