// Stand-in for Minecraft's StairBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class StairBlock extends Block {}
