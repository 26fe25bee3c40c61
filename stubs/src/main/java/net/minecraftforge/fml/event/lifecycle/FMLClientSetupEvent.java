// Stand-in for Forge's FMLClientSetupEvent: only the members un_origin calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {}
