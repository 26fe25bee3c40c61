// Stand-in for Minecraft's EditBox: only the members un_origin calls.
package net.minecraft.client.gui.components;

public class EditBox extends AbstractWidget {}
