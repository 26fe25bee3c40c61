// Stand-in for Minecraft's Shapes: only the members un_origin calls.
package net.minecraft.world.phys.shapes;

public class Shapes {}
