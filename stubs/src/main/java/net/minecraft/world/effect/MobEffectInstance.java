// Stand-in for Minecraft's MobEffectInstance: only the members un_origin calls.
package net.minecraft.world.effect;

public class MobEffectInstance {}
