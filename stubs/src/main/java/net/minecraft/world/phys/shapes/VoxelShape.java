// Stand-in for Minecraft's VoxelShape: only the members un_origin calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final AABB bounds;

    /** A shape is its bounding box here; null means empty. */
    public VoxelShape(AABB bounds) { this.bounds = bounds; }

    public boolean m_83281_() { return bounds == null; }
    public AABB m_83215_() { return bounds; }
}
