// Stand-in for Minecraft's ChunkAccess: only the members un_origin calls.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {}
