// Stand-in for Forge's LivingDeathEvent: only the members un_origin calls.
package net.minecraftforge.event.entity.living;

public class LivingDeathEvent extends LivingEvent {}
