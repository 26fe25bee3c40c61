// Stand-in for Forge's FMLPaths: only the members un_origin calls.
package net.minecraftforge.fml.loading;

public enum FMLPaths {}
