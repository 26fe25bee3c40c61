// Stand-in for Forge's ProjectileImpactEvent: only the members un_origin calls.
package net.minecraftforge.event.entity;

public class ProjectileImpactEvent extends EntityEvent {}
