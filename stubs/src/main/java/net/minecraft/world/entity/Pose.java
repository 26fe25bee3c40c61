// Stand-in for Minecraft's Pose: only the members un_origin calls.
package net.minecraft.world.entity;

public enum Pose { STANDING, CROUCHING }
