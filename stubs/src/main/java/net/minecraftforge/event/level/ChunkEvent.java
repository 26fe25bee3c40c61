// Stand-in for Forge's ChunkEvent: only the members un_origin calls.
package net.minecraftforge.event.level;

public class ChunkEvent extends net.minecraftforge.eventbus.api.Event {}
