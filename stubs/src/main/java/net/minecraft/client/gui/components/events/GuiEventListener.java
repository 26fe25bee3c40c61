// Stand-in for Minecraft's GuiEventListener: only the members un_origin calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {}
