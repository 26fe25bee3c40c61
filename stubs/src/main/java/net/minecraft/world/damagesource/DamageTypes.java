// Stand-in for Minecraft's DamageTypes: only the members un_origin calls.
package net.minecraft.world.damagesource;

public class DamageTypes {}
