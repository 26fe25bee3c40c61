// Stand-in for Minecraft's Warden: only the members un_origin calls.
package net.minecraft.world.entity.monster.warden;

public class Warden extends net.minecraft.world.entity.monster.Monster {}
