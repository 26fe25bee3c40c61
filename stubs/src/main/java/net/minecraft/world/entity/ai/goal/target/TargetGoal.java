// Stand-in for Minecraft's TargetGoal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal.target;

public abstract class TargetGoal extends net.minecraft.world.entity.ai.goal.Goal {}
