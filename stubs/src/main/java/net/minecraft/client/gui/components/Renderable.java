// Stand-in for Minecraft's Renderable: only the members un_origin calls.
package net.minecraft.client.gui.components;

public interface Renderable {}
