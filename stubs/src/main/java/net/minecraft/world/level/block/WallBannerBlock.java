// Stand-in for Minecraft's WallBannerBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class WallBannerBlock extends Block {}
