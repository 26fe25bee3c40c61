// Stand-in for Minecraft's ChunkAccess: only the members un_origin calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

/** A 16x16 column of the level; reads go to the level's block map. */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos f_187604_;

    protected ChunkAccess(ChunkPos pos) { f_187604_ = pos; }

    public ChunkPos m_7697_() { return f_187604_; }
    public abstract int m_5885_(Heightmap.Types type, int x, int z);
}
