// Stand-in for Forge's FMLJavaModLoadingContext: only the members un_origin calls.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {}
