// Stand-in for Minecraft's MobEffect: only the members un_origin calls.
package net.minecraft.world.effect;

public class MobEffect {}
