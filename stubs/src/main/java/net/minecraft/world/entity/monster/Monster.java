// Stand-in for Minecraft's Monster: only the members un_origin calls.
package net.minecraft.world.entity.monster;

public abstract class Monster extends net.minecraft.world.entity.PathfinderMob implements Enemy {}
