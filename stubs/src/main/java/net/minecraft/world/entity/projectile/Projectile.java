// Stand-in for Minecraft's Projectile: only the members un_origin calls.
package net.minecraft.world.entity.projectile;

public abstract class Projectile extends net.minecraft.world.entity.Entity {}
