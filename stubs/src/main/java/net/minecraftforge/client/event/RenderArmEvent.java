// Stand-in for Forge's RenderArmEvent: only the members un_origin calls.
package net.minecraftforge.client.event;

public class RenderArmEvent extends net.minecraftforge.eventbus.api.Event {}
