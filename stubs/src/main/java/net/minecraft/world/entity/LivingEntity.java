// Stand-in for Minecraft's LivingEntity: only the members un_origin calls.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {}
