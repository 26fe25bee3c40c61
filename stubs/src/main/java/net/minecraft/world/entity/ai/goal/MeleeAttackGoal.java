// Stand-in for Minecraft's MeleeAttackGoal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal extends Goal {}
