// Stand-in for Minecraft's CreativeModeInventoryScreen: only the members un_origin calls.
package net.minecraft.client.gui.screens.inventory;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<Object> {}
