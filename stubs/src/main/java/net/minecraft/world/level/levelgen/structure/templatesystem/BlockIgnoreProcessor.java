// Stand-in for Minecraft's BlockIgnoreProcessor: only the members un_origin calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockIgnoreProcessor extends StructureProcessor {
    /** Ignores structure blocks; the stand-in has none, so it passes everything. */
    public static final BlockIgnoreProcessor f_74048_ = new BlockIgnoreProcessor(List.of());

    private final List<Block> toIgnore;

    public BlockIgnoreProcessor(List<Block> toIgnore) { this.toIgnore = toIgnore; }

    @Override public BlockState process(BlockState state) { return toIgnore.contains(state.m_60734_()) ? null : state; }
}
