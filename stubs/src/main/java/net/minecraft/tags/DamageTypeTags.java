// Stand-in for Minecraft's DamageTypeTags: only the members un_origin calls.
package net.minecraft.tags;

public class DamageTypeTags {}
