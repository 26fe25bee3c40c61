/*
 * Defines a helmet-only cosmetic mask with its own material, one fixed texture and one client
 * model. Unlike the all-zero cosmetic materials in this package, its material reports 165 and 1
 * for every slot type and 9 for its other int value. On the client, every armor-model request gets
 * CosmeticArmorModels.slimMaskModel, after that model is passed to the vanilla model's m_102872_.
 * The vanilla model is used instead when that field is null.
 */
package com.fenveto.unorigin.item;

import com.fenveto.unorigin.client.CosmeticArmorModels;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class JokerMaskItem extends ArmorItem {

    /**
     * Both per-slot methods ignore their Type argument, so any slot gets 165 and 1; every float
     * value is 0.
     */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        @Override
        public int m_266425_(Type slot) {
            return 165;
        }

        @Override
        public int m_7366_(Type slot) {
            return 1;
        }

        @Override
        public int m_6646_() {
            return 9;
        }

        @Override
        public SoundEvent m_7344_() {
            return SoundEvents.f_11678_;
        }

        @Override
        public Ingredient m_6230_() {
            return Ingredient.m_43929_(Items.f_41938_);
        }

        @Override
        public String m_6082_() {
            return "un_origin:joker";
        }

        @Override
        public float m_6651_() {
            return 0;
        }

        @Override
        public float m_6649_() {
            return 0;
        }
    };

    public JokerMaskItem(Properties props) {
        // The slot is fixed to Type.HELMET, so callers cannot pick another slot.
        super(MATERIAL, Type.HELMET, props);
    }

    /**
     * The path ignores both slot and type, so the same texture is returned whichever layer is
     * asked for.
     */
    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return "un_origin:textures/models/armor/joker_layer_1.png";
    }

    @Override
    @SuppressWarnings("removal")
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                // The same slim mask model is chosen for every slot, with no slot check.
                HumanoidModel<LivingEntity> custom = CosmeticArmorModels.slimMaskModel;
                // A null field falls back to the vanilla model, unchanged.
                if (custom == null) return original;
                // The cast gives the wildcard-typed original a concrete type argument so custom
                // can be passed to its m_102872_.
                @SuppressWarnings("unchecked")
                HumanoidModel<LivingEntity> typed = (HumanoidModel<LivingEntity>) original;
                typed.m_102872_(custom);
                return custom;
            }
        });
    }
}
