// Stand-in for Minecraft's ListTag: only the members un_origin calls.
package net.minecraft.nbt;

public class ListTag implements Tag {}
