// Stand-in for Minecraft's DamageSource: only the members un_origin calls.
package net.minecraft.world.damagesource;

public class DamageSource {}
