// Stand-in for Minecraft's StructureProcessor: only the members un_origin calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.state.BlockState;

public abstract class StructureProcessor {
    /** The state to place instead of the template's, or null to skip the block. */
    public abstract BlockState process(BlockState state);
}
