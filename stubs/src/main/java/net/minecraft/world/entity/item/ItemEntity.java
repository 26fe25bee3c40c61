// Stand-in for Minecraft's ItemEntity: only the members un_origin calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.f_20461_, level);
        this.m_6034_(x, y, z);
        this.item = item;
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) { pickupDelay = tag.m_128451_("PickupDelay"); }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128405_("PickupDelay", pickupDelay); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Counts down every tick, whereas Minecraft leaves a delay of 32767 alone as a
        // never-pick-up marker.
        if (pickupDelay > 0) pickupDelay--;
    }

    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack item) { this.item = item; }
    public void m_32060_() { pickupDelay = 10; }
    public boolean m_32063_() { return pickupDelay > 0; }
}
