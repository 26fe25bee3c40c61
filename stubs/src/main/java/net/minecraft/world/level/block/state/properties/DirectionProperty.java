// Stand-in for Minecraft's DirectionProperty: only the members un_origin calls.
package net.minecraft.world.level.block.state.properties;

public class DirectionProperty extends Property<net.minecraft.core.Direction> {}
