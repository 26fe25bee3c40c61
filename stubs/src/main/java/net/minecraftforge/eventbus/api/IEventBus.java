// Stand-in for Forge's IEventBus: only the members un_origin calls.
package net.minecraftforge.eventbus.api;

public interface IEventBus {}
