// Stand-in for Minecraft's MultiBufferSource: only the members un_origin calls.
package net.minecraft.client.renderer;

public interface MultiBufferSource {}
