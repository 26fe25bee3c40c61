// Stand-in for Minecraft's ItemStack: only the members un_origin calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);

    private final Item item;
    private int count;
    /**
     * Damage and the custom name are kept in plain fields; Minecraft keeps them in the stack's
     * tag, so here a damaged or renamed stack still reports no tag.
     */
    private int damage;
    private CompoundTag tag;
    private Component customName;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getItem: air when empty. */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    /** isEmpty */
    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }
    /** is */
    public boolean m_150930_(Item other) { return m_41720_() == other; }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    /** setCount */
    public void m_41764_(int count) { this.count = count; }
    /** grow */
    public void m_41769_(int amount) { count += amount; }
    /** shrink */
    public void m_41774_(int amount) { count -= amount; }
    /** getMaxStackSize */
    public int m_41741_() { return m_41720_().m_41459_(); }

    /** getDamageValue */
    public int m_41773_() { return damage; }
    /** setDamageValue */
    public void m_41721_(int damage) { this.damage = Math.max(0, damage); }
    /** getMaxDamage */
    public int m_41776_() { return m_41720_().m_41462_(); }

    /** getTag: null until something is stored. */
    public CompoundTag m_41783_() { return tag; }
    /** hasTag */
    public boolean m_41782_() { return tag != null; }
    /** setTag */
    public void m_41751_(CompoundTag tag) { this.tag = tag; }
    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** setHoverName */
    public ItemStack m_41714_(Component name) {
        this.customName = name;
        return this;
    }

    /** getHoverName: the custom name, else the item's id. */
    public Component m_41786_() { return customName != null ? customName : Component.m_237113_(m_41720_().toString()); }

    /** copy */
    public ItemStack m_41777_() { return m_255036_(count); }

    /** copyWithCount */
    public ItemStack m_255036_(int count) {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.tag = tag == null ? null : tag.m_6426_();
        copy.customName = customName;
        return copy;
    }

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}
