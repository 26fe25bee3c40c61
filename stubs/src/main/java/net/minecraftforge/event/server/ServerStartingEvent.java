// Stand-in for Forge's ServerStartingEvent: only the members un_origin calls.
package net.minecraftforge.event.server;

public class ServerStartingEvent extends net.minecraftforge.eventbus.api.Event {}
