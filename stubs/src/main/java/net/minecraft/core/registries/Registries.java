// Stand-in for Minecraft's Registries: only the members un_origin calls.
package net.minecraft.core.registries;

public class Registries {}
