// Stand-in for Minecraft's SimpleContainer: only the members un_origin calls.
package net.minecraft.world;

public class SimpleContainer implements Container {}
