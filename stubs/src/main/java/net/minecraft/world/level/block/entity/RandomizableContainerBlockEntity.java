// Stand-in for Minecraft's RandomizableContainerBlockEntity: only the members un_origin calls.
package net.minecraft.world.level.block.entity;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements net.minecraft.world.Container {}
