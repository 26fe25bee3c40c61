// Stand-in for Forge's LivingAttackEvent: only the members un_origin calls.
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent extends LivingEvent {}
