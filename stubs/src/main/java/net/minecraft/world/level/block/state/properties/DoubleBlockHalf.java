// Stand-in for Minecraft's DoubleBlockHalf: only the members un_origin calls.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
