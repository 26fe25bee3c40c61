// Stand-in for Minecraft's RecipeType: only the members un_origin calls.
package net.minecraft.world.item.crafting;

public class RecipeType<T> {}
