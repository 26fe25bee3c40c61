// Stand-in for Minecraft's Vec3: only the members un_origin calls.
package net.minecraft.world.phys;

public class Vec3 {}
