// Stand-in for Minecraft's ObjectiveCriteria: only the members un_origin calls.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {}
