// Stand-in for Minecraft's RotatedPillarBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class RotatedPillarBlock extends Block {}
