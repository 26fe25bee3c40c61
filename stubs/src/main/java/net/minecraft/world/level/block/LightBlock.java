// Stand-in for Minecraft's LightBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class LightBlock extends Block {}
