// Stand-in for Minecraft's VineBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class VineBlock extends Block {}
