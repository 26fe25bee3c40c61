// Stand-in for Minecraft's ItemBlockRenderTypes: only the members un_origin calls.
package net.minecraft.client.renderer;

public class ItemBlockRenderTypes {}
