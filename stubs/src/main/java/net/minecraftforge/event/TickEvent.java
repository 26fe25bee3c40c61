// Stand-in for Forge's TickEvent: only the members un_origin calls.
package net.minecraftforge.event;

public class TickEvent extends net.minecraftforge.eventbus.api.Event {}
