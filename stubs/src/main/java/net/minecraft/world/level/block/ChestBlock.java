// Stand-in for Minecraft's ChestBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class ChestBlock extends Block {}
