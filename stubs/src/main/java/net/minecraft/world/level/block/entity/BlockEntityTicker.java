// Stand-in for Minecraft's BlockEntityTicker: only the members un_origin calls.
package net.minecraft.world.level.block.entity;

public interface BlockEntityTicker<T extends BlockEntity> {}
