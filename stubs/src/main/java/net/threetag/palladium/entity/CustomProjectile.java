// Stand-in for Palladium's CustomProjectile: only the members un_origin calls.
package net.threetag.palladium.entity;

public class CustomProjectile extends net.minecraft.world.entity.projectile.ThrowableItemProjectile {}
