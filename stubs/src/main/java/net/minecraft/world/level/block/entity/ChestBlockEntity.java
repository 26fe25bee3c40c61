// Stand-in for Minecraft's ChestBlockEntity: only the members un_origin calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    /**
     * Minecraft keeps this type on BlockEntityType, not here.
     */
    public static final BlockEntityType<ChestBlockEntity> TYPE = new BlockEntityType<>(ChestBlockEntity::new, Set.of(Blocks.f_50087_));

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }
}
