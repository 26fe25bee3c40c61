// Stand-in for Minecraft's AbstractContainerScreen: only the members un_origin calls.
package net.minecraft.client.gui.screens.inventory;

public abstract class AbstractContainerScreen<T> extends net.minecraft.client.gui.screens.Screen {}
