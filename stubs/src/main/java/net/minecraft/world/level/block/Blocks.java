// Stand-in for Minecraft's Blocks: only the members un_origin calls.
package net.minecraft.world.level.block;

public class Blocks {}
