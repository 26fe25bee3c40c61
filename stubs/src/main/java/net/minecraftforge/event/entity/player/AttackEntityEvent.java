// Stand-in for Forge's AttackEntityEvent: only the members un_origin calls.
package net.minecraftforge.event.entity.player;

public class AttackEntityEvent extends PlayerEvent {}
