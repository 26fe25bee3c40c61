// Stand-in for Minecraft's PathfinderMob: only the members un_origin calls.
package net.minecraft.world.entity;

public abstract class PathfinderMob extends Mob {}
