// Stand-in for Minecraft's FloatGoal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal;

public class FloatGoal extends Goal {}
