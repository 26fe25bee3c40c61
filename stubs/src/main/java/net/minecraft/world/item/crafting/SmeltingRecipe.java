// Stand-in for Minecraft's SmeltingRecipe: only the members un_origin calls.
package net.minecraft.world.item.crafting;

public class SmeltingRecipe {}
