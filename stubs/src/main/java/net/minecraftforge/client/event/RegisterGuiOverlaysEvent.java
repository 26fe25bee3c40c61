// Stand-in for Forge's RegisterGuiOverlaysEvent: only the members un_origin calls.
package net.minecraftforge.client.event;

public class RegisterGuiOverlaysEvent extends net.minecraftforge.eventbus.api.Event {}
