// Stand-in for Minecraft's Mob: only the members un_origin calls.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {}
