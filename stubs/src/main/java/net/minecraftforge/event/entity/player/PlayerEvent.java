// Stand-in for Forge's PlayerEvent: only the members un_origin calls.
package net.minecraftforge.event.entity.player;

public class PlayerEvent extends net.minecraftforge.event.entity.living.LivingEvent {}
