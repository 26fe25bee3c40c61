// Stand-in for Minecraft's VoxelShape: only the members un_origin calls.
package net.minecraft.world.phys.shapes;

public class VoxelShape {}
