// Stand-in for Minecraft's SimpleContainer: only the members un_origin calls.
package net.minecraft.world;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public SimpleContainer(ItemStack... items) { this.items = items.clone(); }

    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
    /**
     * Stored as given, with no size trim or change mark.
     */
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; }
}
