// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal;

public class WaterAvoidingRandomStrollGoal extends Goal {}
