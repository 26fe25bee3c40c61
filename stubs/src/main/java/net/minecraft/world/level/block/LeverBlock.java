// Stand-in for Minecraft's LeverBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class LeverBlock extends Block {}
