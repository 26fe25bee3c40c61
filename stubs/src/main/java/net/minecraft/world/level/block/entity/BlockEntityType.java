// Stand-in for Minecraft's BlockEntityType: only the members un_origin calls.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {}
