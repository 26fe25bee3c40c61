// Stand-in for Minecraft's Ingredient: only the members un_origin calls.
package net.minecraft.world.item.crafting;

public class Ingredient {}
