// Stand-in for Minecraft's VillagerProfession: only the members un_origin calls.
package net.minecraft.world.entity.npc;

public class VillagerProfession {}
