// Stand-in for Minecraft's InventoryScreen: only the members un_origin calls.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen extends AbstractContainerScreen<Object> {}
