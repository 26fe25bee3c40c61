// Stand-in for Minecraft's Button: only the members un_origin calls.
package net.minecraft.client.gui.components;

public class Button extends AbstractWidget {}
