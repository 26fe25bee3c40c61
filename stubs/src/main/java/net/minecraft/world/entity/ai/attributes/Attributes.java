// Stand-in for Minecraft's Attributes: only the members un_origin calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {}
