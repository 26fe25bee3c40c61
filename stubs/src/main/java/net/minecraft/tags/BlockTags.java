// Stand-in for Minecraft's BlockTags: only the members un_origin calls.
package net.minecraft.tags;

public class BlockTags {}
