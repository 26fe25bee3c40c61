// Stand-in for Forge's NetworkEvent: only the members un_origin calls.
package net.minecraftforge.network;

public class NetworkEvent extends net.minecraftforge.eventbus.api.Event {}
