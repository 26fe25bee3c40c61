// Stand-in for Forge's ClientPlayerNetworkEvent: only the members un_origin calls.
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent extends net.minecraftforge.eventbus.api.Event {}
