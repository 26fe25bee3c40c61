// Stand-in for Minecraft's BlockStateProperties: only the members un_origin calls.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {}
