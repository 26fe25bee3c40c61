// Stand-in for Forge's ForgeRegistries: only the members un_origin calls.
package net.minecraftforge.registries;

public class ForgeRegistries {}
