// Stand-in for Forge's PlayerInteractEvent: only the members un_origin calls.
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent extends PlayerEvent {}
