// Stand-in for Minecraft's SlabType: only the members un_origin calls.
package net.minecraft.world.level.block.state.properties;

public enum SlabType { TOP, BOTTOM, DOUBLE }
