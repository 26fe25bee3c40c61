// Stand-in for Minecraft's NearestAttackableTargetGoal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal.target;

public class NearestAttackableTargetGoal<T extends net.minecraft.world.entity.LivingEntity> extends TargetGoal {}
