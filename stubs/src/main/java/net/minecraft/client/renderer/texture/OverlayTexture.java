// Stand-in for Minecraft's OverlayTexture: only the members un_origin calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {}
