// Stand-in for Minecraft's CampfireBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class CampfireBlock extends Block {}
