// Stand-in for Minecraft's Frustum: only the members un_origin calls.
package net.minecraft.client.renderer.culling;

public class Frustum {}
