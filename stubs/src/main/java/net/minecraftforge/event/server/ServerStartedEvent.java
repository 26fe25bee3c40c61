// Stand-in for Forge's ServerStartedEvent: only the members un_origin calls.
package net.minecraftforge.event.server;

public class ServerStartedEvent extends net.minecraftforge.eventbus.api.Event {}
