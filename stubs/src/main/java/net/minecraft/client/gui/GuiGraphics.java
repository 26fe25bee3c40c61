// Stand-in for Minecraft's GuiGraphics: only the members un_origin calls.
package net.minecraft.client.gui;

public class GuiGraphics {}
