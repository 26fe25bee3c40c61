// Stand-in for Forge's ServerStoppingEvent: only the members un_origin calls.
package net.minecraftforge.event.server;

public class ServerStoppingEvent extends net.minecraftforge.eventbus.api.Event {}
