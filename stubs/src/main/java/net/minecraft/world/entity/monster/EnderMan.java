// Stand-in for Minecraft's EnderMan: only the members un_origin calls.
package net.minecraft.world.entity.monster;

public class EnderMan extends Monster {}
