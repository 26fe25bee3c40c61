// Stand-in for Minecraft's RecipeType: only the members un_origin calls.
package net.minecraft.world.item.crafting;

public class RecipeType<T extends Recipe<?>> {
    /** SMELTING */
    public static final RecipeType<SmeltingRecipe> f_44108_ = new RecipeType<>("smelting");

    private final String name;

    public RecipeType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
