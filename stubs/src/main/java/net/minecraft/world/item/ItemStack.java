// Stand-in for Minecraft's ItemStack: only the members un_origin calls.
package net.minecraft.world.item;

public class ItemStack {}
