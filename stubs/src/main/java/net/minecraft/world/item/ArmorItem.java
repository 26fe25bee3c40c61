// Stand-in for Minecraft's ArmorItem: only the members un_origin calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final ArmorMaterial material;
    private final Type type;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.m_41503_(material.m_266425_(type)));
        this.material = material;
        this.type = type;
    }

    /** getMaterial */
    public ArmorMaterial m_40401_() { return material; }
    /** getType */
    public Type m_266204_() { return type; }
    /** getEquipmentSlot */
    public EquipmentSlot m_40402_() { return type.m_266308_(); }
    /** getDefense */
    public int m_40404_() { return material.m_7366_(type); }

    /** use: puts the armour on, swapping it with what that slot wore. */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // Unlike Minecraft's armour swap, no binding-curse check or same-stack check can refuse
        // the swap, and the held stack is copied into the slot, not cleared.
        ItemStack worn = player.m_6844_(m_40402_());
        player.m_8061_(m_40402_(), held.m_41777_());
        return net.minecraft.world.InteractionResultHolder.m_19090_(worn);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) { this.slot = slot; }

        /** getSlot */
        public EquipmentSlot m_266308_() { return slot; }
    }
}
