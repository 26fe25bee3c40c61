// Stand-in for Forge's IGuiOverlay: only the members un_origin calls.
package net.minecraftforge.client.gui.overlay;

public interface IGuiOverlay {}
