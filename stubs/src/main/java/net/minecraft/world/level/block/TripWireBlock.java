// Stand-in for Minecraft's TripWireBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class TripWireBlock extends Block {}
