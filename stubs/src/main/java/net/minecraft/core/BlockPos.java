// Stand-in for Minecraft's BlockPos: only the members un_origin calls.
package net.minecraft.core;

public class BlockPos {}
