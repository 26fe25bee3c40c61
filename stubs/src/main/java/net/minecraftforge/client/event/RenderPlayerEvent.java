// Stand-in for Forge's RenderPlayerEvent: only the members un_origin calls.
package net.minecraftforge.client.event;

public class RenderPlayerEvent extends net.minecraftforge.eventbus.api.Event {}
