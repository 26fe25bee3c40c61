// Stand-in for Minecraft's MobCategory: only the members un_origin calls.
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, MISC }
