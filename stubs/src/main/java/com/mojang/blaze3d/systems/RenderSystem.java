// Stand-in for Mojang's RenderSystem: only the members un_origin calls.
package com.mojang.blaze3d.systems;

/** Render state flags; nothing is drawn by the GPU here. */
public class RenderSystem {
    public static boolean blend;

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static void defaultBlendFunc() {}
}
