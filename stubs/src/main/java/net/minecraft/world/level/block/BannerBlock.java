// Stand-in for Minecraft's BannerBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class BannerBlock extends Block {}
