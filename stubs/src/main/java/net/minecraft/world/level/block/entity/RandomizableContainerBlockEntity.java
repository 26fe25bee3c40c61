// Stand-in for Minecraft's RandomizableContainerBlockEntity: only the members un_origin calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A loot container's 27 slots (a chest's or a barrel's) and its loot table (kept, not rolled). */
public abstract class RandomizableContainerBlockEntity extends BlockEntity implements net.minecraft.world.Container {
    protected ResourceLocation f_59605_;
    protected long f_59606_;
    private final ItemStack[] items = new ItemStack[27];

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public void m_59626_(ResourceLocation lootTable, long seed) { f_59605_ = lootTable; f_59606_ = seed; }

    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; m_6596_(); }
}
