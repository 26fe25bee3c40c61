// Stand-in for Minecraft's LadderBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class LadderBlock extends Block {}
