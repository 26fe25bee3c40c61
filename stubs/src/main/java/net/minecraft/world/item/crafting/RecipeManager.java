// Stand-in for Minecraft's RecipeManager: a plain list of recipes, looked up by type and input.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final List<Recipe<?>> recipes = new ArrayList<>();

    // The vanilla smelting recipe the jobs use (Heat Palm smelts what the hand holds).
    { add(new SmeltingRecipe(Ingredient.m_43929_(net.minecraft.world.item.Items.f_151050_), new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42416_))); }

    public void add(Recipe<?> recipe) { recipes.add(recipe); }

    /** getRecipeFor: the first recipe of this type that matches the container. */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> r : recipes) {
            if (r.m_6671_() == type && ((T) r).m_5818_(container, level)) return Optional.of((T) r);
        }
        return Optional.empty();
    }
}
