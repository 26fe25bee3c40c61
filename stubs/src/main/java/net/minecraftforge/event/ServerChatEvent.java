// Stand-in for Forge's ServerChatEvent: only the members un_origin calls.
package net.minecraftforge.event;

public class ServerChatEvent extends net.minecraftforge.eventbus.api.Event {}
