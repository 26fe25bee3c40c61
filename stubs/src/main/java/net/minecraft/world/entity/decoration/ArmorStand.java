// Stand-in for Minecraft's ArmorStand: only the members un_origin calls.
package net.minecraft.world.entity.decoration;

public class ArmorStand extends net.minecraft.world.entity.LivingEntity {}
