// Stand-in for Forge's LivingEvent: only the members un_origin calls.
package net.minecraftforge.event.entity.living;

public class LivingEvent extends net.minecraftforge.event.entity.EntityEvent {}
