// Stand-in for Minecraft's BlockState: only the members un_origin calls.
package net.minecraft.world.level.block.state;

public class BlockState {}
