// Stand-in for Minecraft's NbtUtils: only the members un_origin calls.
package net.minecraft.nbt;

public class NbtUtils {}
