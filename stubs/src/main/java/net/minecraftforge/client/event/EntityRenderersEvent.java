// Stand-in for Forge's EntityRenderersEvent: only the members un_origin calls.
package net.minecraftforge.client.event;

public class EntityRenderersEvent extends net.minecraftforge.eventbus.api.Event {}
