// Stand-in for Minecraft's BlockBehaviour: only the members un_origin calls.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {}
