// Stand-in for Minecraft's CreativeModeTab: only the members un_origin calls.
package net.minecraft.world.item;

public class CreativeModeTab {}
