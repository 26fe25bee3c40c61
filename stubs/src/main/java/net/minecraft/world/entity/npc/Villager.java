// Stand-in for Minecraft's Villager: only the members un_origin calls.
package net.minecraft.world.entity.npc;

public class Villager extends net.minecraft.world.entity.PathfinderMob {}
