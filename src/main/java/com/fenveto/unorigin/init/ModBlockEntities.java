/*
 * Registers the suppression field's block entity type under the un_origin namespace, binding the
 * SuppressionFieldBlockEntity constructor to the one block from ModBlocks that may hold it.
 */
package com.fenveto.unorigin.init;

import com.fenveto.unorigin.block.SuppressionFieldBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "un_origin");

    /**
     * The supplier runs only when the register fires, so ModBlocks.SUPPRESSION_FIELD.get() must
     * resolve by then; Forge registers blocks before block entity types.
     */
    public static final RegistryObject<BlockEntityType<SuppressionFieldBlockEntity>> SUPPRESSION_FIELD =
            BLOCK_ENTITIES.register("suppression_field", () ->
                    BlockEntityType.Builder.m_155273_(
                            SuppressionFieldBlockEntity::new,
                            new Block[]{ModBlocks.SUPPRESSION_FIELD.get()}
                    ).m_58966_(null));
}
