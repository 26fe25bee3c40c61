// Stand-in for Minecraft's AbstractSliderButton: only the members un_origin calls.
package net.minecraft.client.gui.components;

public abstract class AbstractSliderButton extends AbstractWidget {}
