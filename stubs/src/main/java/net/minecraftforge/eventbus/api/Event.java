// Stand-in for Forge's Event: only the members un_origin calls.
package net.minecraftforge.eventbus.api;

public class Event {}
