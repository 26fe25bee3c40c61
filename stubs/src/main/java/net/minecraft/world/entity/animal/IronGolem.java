// Stand-in for Minecraft's IronGolem: only the members un_origin calls.
package net.minecraft.world.entity.animal;

public class IronGolem extends net.minecraft.world.entity.PathfinderMob {}
