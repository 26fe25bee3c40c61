// Stand-in for Minecraft's Direction: only the members un_origin calls.
package net.minecraft.core;

public enum Direction {}
