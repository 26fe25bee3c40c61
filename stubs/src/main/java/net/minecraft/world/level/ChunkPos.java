// Stand-in for Minecraft's ChunkPos: only the members un_origin calls.
package net.minecraft.world.level;

public class ChunkPos {}
