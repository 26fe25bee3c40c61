// Stand-in for Minecraft's LanternBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class LanternBlock extends Block {}
