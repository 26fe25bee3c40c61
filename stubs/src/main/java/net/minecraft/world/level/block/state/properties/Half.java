// Stand-in for Minecraft's Half: only the members un_origin calls.
package net.minecraft.world.level.block.state.properties;

public enum Half { TOP, BOTTOM }
