// Stand-in for Minecraft's StringTag: only the members un_origin calls.
package net.minecraft.nbt;

public class StringTag implements Tag {}
