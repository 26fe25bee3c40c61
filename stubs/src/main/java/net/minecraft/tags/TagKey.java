// Stand-in for Minecraft's TagKey: only the members un_origin calls.
package net.minecraft.tags;

public class TagKey<T> {}
