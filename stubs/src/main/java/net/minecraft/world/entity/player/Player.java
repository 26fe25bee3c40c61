// Stand-in for Minecraft's Player: only the members un_origin calls.
package net.minecraft.world.entity.player;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {}
