// Stand-in for Minecraft's ThrowableItemProjectile: only the members un_origin calls.
package net.minecraft.world.entity.projectile;

public abstract class ThrowableItemProjectile extends Projectile {}
