// Stand-in for Forge's EntityAttributeCreationEvent: only the members un_origin calls.
package net.minecraftforge.event.entity;

public class EntityAttributeCreationEvent extends net.minecraftforge.eventbus.api.Event {}
