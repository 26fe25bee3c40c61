// Stand-in for Forge's EntityEvent: only the members un_origin calls.
package net.minecraftforge.event.entity;

public class EntityEvent extends net.minecraftforge.eventbus.api.Event {}
