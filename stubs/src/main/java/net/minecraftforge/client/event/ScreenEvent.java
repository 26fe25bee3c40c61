// Stand-in for Forge's ScreenEvent: only the members un_origin calls.
package net.minecraftforge.client.event;

public class ScreenEvent extends net.minecraftforge.eventbus.api.Event {}
