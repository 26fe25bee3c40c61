// Stand-in for Forge's FMLCommonSetupEvent: only the members un_origin calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {}
