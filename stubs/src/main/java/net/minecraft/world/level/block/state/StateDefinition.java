// Stand-in for Minecraft's StateDefinition: only the members un_origin calls.
package net.minecraft.world.level.block.state;

public class StateDefinition<O, S> {}
