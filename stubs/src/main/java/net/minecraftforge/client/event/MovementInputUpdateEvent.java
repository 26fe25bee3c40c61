// Stand-in for Forge's MovementInputUpdateEvent: only the members un_origin calls.
package net.minecraftforge.client.event;

public class MovementInputUpdateEvent extends net.minecraftforge.eventbus.api.Event {}
