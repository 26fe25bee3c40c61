// Stand-in for Forge's LivingKnockBackEvent: only the members un_origin calls.
package net.minecraftforge.event.entity.living;

public class LivingKnockBackEvent extends LivingEvent {}
