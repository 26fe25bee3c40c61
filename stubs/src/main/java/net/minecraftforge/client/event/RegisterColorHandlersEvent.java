// Stand-in for Forge's RegisterColorHandlersEvent: only the members un_origin calls.
package net.minecraftforge.client.event;

public class RegisterColorHandlersEvent extends net.minecraftforge.eventbus.api.Event {}
