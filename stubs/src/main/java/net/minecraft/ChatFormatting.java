// Stand-in for Minecraft's ChatFormatting: only the members un_origin calls.
package net.minecraft;

public enum ChatFormatting {}
