// Stand-in for Minecraft's Frustum: only the members un_origin calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** A view volume kept as a cube of view distance around the camera. */
public class Frustum {
    private double camX, camY, camZ;
    private final double range;

    public Frustum(double range) {
        this.range = range;
    }

    /** prepare: moves the camera */
    public void m_113002_(double x, double y, double z) {
        camX = x;
        camY = y;
        camZ = z;
    }

    /** isVisible */
    public boolean m_113029_(AABB box) {
        return box.f_82291_ >= camX - range && box.f_82288_ <= camX + range
            && box.f_82292_ >= camY - range && box.f_82289_ <= camY + range
            && box.f_82293_ >= camZ - range && box.f_82290_ <= camZ + range;
    }
}
