// Stand-in for Minecraft's LeavesBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {}
