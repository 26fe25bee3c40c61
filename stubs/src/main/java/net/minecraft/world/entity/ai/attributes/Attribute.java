// Stand-in for Minecraft's Attribute: only the members un_origin calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {}
