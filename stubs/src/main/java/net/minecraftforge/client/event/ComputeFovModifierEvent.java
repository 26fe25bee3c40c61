// Stand-in for Forge's ComputeFovModifierEvent: only the members un_origin calls.
package net.minecraftforge.client.event;

public class ComputeFovModifierEvent extends net.minecraftforge.eventbus.api.Event {}
