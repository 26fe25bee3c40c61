// Stand-in for Minecraft's Property: only the members un_origin calls.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {}
