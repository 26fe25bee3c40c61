// Stand-in for Minecraft's Minecraft: only the members un_origin calls.
package net.minecraft.client;

public class Minecraft {}
