// Stand-in for Minecraft's BuiltInRegistries: only the members un_origin calls.
package net.minecraft.core.registries;

public class BuiltInRegistries {}
