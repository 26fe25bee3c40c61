// Stand-in for Minecraft's Camera: only the members un_origin calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** The camera; its position is set by whoever renders a frame. */
public class Camera {
    public Vec3 position = Vec3.f_82478_;

    /** getPosition */
    public Vec3 m_90583_() { return position; }
}
