// Stand-in for Minecraft's Heightmap: only the members un_origin calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {}
