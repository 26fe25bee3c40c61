// Stand-in for Minecraft's HumanoidArm: only the members un_origin calls.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
