// Stand-in for Forge's ModConfig: only the members un_origin calls.
package net.minecraftforge.fml.config;

public class ModConfig {}
