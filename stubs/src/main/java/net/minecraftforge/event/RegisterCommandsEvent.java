// Stand-in for Forge's RegisterCommandsEvent: only the members un_origin calls.
package net.minecraftforge.event;

public class RegisterCommandsEvent extends net.minecraftforge.eventbus.api.Event {}
