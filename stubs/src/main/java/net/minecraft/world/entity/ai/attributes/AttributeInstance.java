// Stand-in for Minecraft's AttributeInstance: only the members un_origin calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {}
