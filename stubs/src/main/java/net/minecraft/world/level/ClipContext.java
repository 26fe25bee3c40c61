// Stand-in for Minecraft's ClipContext: only the members un_origin calls.
package net.minecraft.world.level;

public class ClipContext {}
