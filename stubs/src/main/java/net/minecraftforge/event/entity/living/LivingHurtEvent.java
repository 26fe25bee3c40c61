// Stand-in for Forge's LivingHurtEvent: only the members un_origin calls.
package net.minecraftforge.event.entity.living;

public class LivingHurtEvent extends LivingEvent {}
