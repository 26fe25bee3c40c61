// Stand-in for Minecraft's HurtByTargetGoal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal.target;

public class HurtByTargetGoal extends TargetGoal {}
