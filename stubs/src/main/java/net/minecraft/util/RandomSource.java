// Stand-in for Minecraft's RandomSource: only the members un_origin calls.
package net.minecraft.util;

public interface RandomSource {}
