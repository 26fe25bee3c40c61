// Stand-in for Minecraft's Font: only the members un_origin calls.
package net.minecraft.client.gui;

public class Font {}
