// Stand-in for Minecraft's AABB: only the members un_origin calls.
package net.minecraft.world.phys;

public class AABB {}
