// Stand-in for Minecraft's BarrelBlockEntity: only the members un_origin calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlockEntity extends RandomizableContainerBlockEntity {
    /**
     * Minecraft keeps this type on BlockEntityType, not here.
     */
    public static final BlockEntityType<BarrelBlockEntity> TYPE = new BlockEntityType<>(BarrelBlockEntity::new, Set.of(Blocks.f_50618_));

    public BarrelBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }
}
