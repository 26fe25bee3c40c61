/*
 * Defines school-uniform armor pieces that share one material with all numeric values 0; the slot
 * type is chosen per item. The texture hook returns the layer 2 sheet for leggings and the layer 1
 * sheet otherwise. On the client, the model hook picks the legs, boots or chest model from
 * SchoolUniformArmorModel's static fields by slot. It passes that model to the vanilla model's
 * m_102872_ and returns it, falling back to the vanilla model when the field is null.
 */
package com.fenveto.unorigin.item;

import com.fenveto.unorigin.client.SchoolUniformArmorModel;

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

public class SchoolUniformItem extends ArmorItem {

    /**
     * Every int and float is 0 for any Type; it matches the cosmetic outfit material except for
     * its name.
     */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        @Override
        public int m_266425_(Type slot) {
            return 0;
        }

        @Override
        public int m_7366_(Type slot) {
            return 0;
        }

        @Override
        public int m_6646_() {
            return 0;
        }

        @Override
        public SoundEvent m_7344_() {
            return SoundEvents.f_11678_;
        }

        @Override
        public Ingredient m_6230_() {
            return Ingredient.m_43929_(Items.f_42454_);
        }

        @Override
        public String m_6082_() {
            return "un_origin:school_uniform";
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

    public SchoolUniformItem(Type type, Properties props) {
        super(MATERIAL, type, props);
    }

    /**
     * Leggings read the layer_2 sheet, while head, chest and feet all share layer_1.
     */
    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return slot == EquipmentSlot.LEGS
                ? "un_origin:textures/models/armor/school_uniform_layer_2.png"
                : "un_origin:textures/models/armor/school_uniform_layer_1.png";
    }

    @Override
    @SuppressWarnings("removal")
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                // The head is not special-cased, so a helmet renders with the chest model, as does
                // the chest slot.
                HumanoidModel<LivingEntity> custom = slot == EquipmentSlot.LEGS ? SchoolUniformArmorModel.legsModel
                        : slot == EquipmentSlot.FEET ? SchoolUniformArmorModel.bootsModel
                        : SchoolUniformArmorModel.chestModel;
                // When the chosen static field is null, the vanilla model is returned unchanged.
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
