// Stand-in for Minecraft's BooleanProperty: only the members un_origin calls.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {}
