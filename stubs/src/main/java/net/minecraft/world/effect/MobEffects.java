// Stand-in for Minecraft's MobEffects: only the members un_origin calls.
package net.minecraft.world.effect;

public class MobEffects {}
