// Stand-in for Minecraft's AbstractArrow: only the members un_origin calls.
package net.minecraft.world.entity.projectile;

public abstract class AbstractArrow extends Projectile {}
