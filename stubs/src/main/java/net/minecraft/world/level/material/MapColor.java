// Stand-in for Minecraft's MapColor: only the members un_origin calls.
package net.minecraft.world.level.material;

public class MapColor {}
