// Stand-in for Minecraft's SmeltingRecipe: only the members un_origin calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmeltingRecipe implements Recipe<Container> {
    private final Ingredient input;
    private final ItemStack result;

    /**
     * Unlike the real recipe, this one keeps no experience or cooking time.
     */
    public SmeltingRecipe(Ingredient input, ItemStack result) {
        this.input = input;
        this.result = result;
    }

    @Override public boolean m_5818_(Container container, Level level) { return input.test(container.m_8020_(0)); }
    @Override public ItemStack m_8043_(RegistryAccess registries) { return result; }
    @Override public RecipeType<?> m_6671_() { return RecipeType.f_44108_; }
}
