// Stand-in for Minecraft's SnowLayerBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class SnowLayerBlock extends Block {}
