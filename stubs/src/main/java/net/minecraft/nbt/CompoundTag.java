// Stand-in for Minecraft's CompoundTag: only the members un_origin calls.
package net.minecraft.nbt;

public class CompoundTag implements Tag {}
