// Stand-in for Minecraft's BlockPlaceContext: only the members un_origin calls.
package net.minecraft.world.item.context;

public class BlockPlaceContext {}
