// Stand-in for Forge's LivingFallEvent: only the members un_origin calls.
package net.minecraftforge.event.entity.living;

public class LivingFallEvent extends LivingEvent {}
