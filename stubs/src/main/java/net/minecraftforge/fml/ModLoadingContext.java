// Stand-in for Forge's ModLoadingContext: only the members un_origin calls.
package net.minecraftforge.fml;

public class ModLoadingContext {}
