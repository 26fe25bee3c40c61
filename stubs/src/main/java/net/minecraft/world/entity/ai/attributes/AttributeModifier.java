// Stand-in for Minecraft's AttributeModifier: only the members un_origin calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {}
