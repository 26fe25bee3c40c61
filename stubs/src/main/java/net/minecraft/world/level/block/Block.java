// Stand-in for Minecraft's Block: only the members un_origin calls.
package net.minecraft.world.level.block;

public class Block extends net.minecraft.world.level.block.state.BlockBehaviour {}
