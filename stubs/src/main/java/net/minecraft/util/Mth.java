// Stand-in for Minecraft's Mth: only the members un_origin calls.
package net.minecraft.util;

public class Mth {}
