// Stand-in for Minecraft's ProjectileUtil: only the members un_origin calls.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {}
