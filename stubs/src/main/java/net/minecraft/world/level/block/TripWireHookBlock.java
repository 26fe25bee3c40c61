// Stand-in for Minecraft's TripWireHookBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public class TripWireHookBlock extends Block {}
