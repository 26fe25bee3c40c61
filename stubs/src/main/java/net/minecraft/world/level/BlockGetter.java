// Stand-in for Minecraft's BlockGetter: only the members un_origin calls.
package net.minecraft.world.level;

public interface BlockGetter {}
