// Stand-in for Minecraft's EntityBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

public interface EntityBlock {}
