// Stand-in for Minecraft's BlockEntity: only the members un_origin calls.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {}
