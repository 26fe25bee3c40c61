// Stand-in for Minecraft's RenderType: only the members un_origin calls.
package net.minecraft.client.renderer;

public class RenderType {}
