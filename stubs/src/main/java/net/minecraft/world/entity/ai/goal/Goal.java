// Stand-in for Minecraft's Goal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {}
