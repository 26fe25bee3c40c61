/*
 * Defines a family of cosmetic armor pieces that share one material whose numeric values are all
 * zero. The pieces differ only in their slot type, a Fit style and a texture base name. The
 * texture hook builds the texture path from the base name and the slot. On the client, the
 * armor-model hook picks a replacement model from static fields of CosmeticArmorModels by Fit and
 * then by slot, passes it to the vanilla model's m_102872_, and returns it, falling back to the
 * vanilla model when that field is null.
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

public class CosmeticOutfitItem extends ArmorItem {

    /**
     * UNIFORM, GIRL_UNIFORM and ONE_SHOULDER share the boot model and differ in chest and legs;
     * TIGHT has its own legs, boots and chest, while TRENCH reuses the tight legs and the shared
     * boots.
     */
    public enum Fit { UNIFORM, GIRL_UNIFORM, ONE_SHOULDER, TIGHT, TRENCH }

    /**
     * Shared by every piece built through this class; each int and float it reports is 0, and both
     * per-slot methods ignore their Type argument.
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
            return "un_origin:cosmetic";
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

    private final Fit fit;
    /**
     * Prefix of the texture file name; getArmorTexture appends the layer suffix chosen by slot.
     */
    private final String textureBase;

    public CosmeticOutfitItem(Type type, Fit fit, String textureBase, Properties props) {
        super(MATERIAL, type, props);
        this.fit = fit;
        this.textureBase = textureBase;
    }

    /**
     * Leggings use the _layer_2 file and every other slot uses _layer_1; for example, a base of
     * abc in the chest slot gives un_origin:textures/models/armor/abc_layer_1.png.
     */
    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return "un_origin:textures/models/armor/" + textureBase +
                (slot == EquipmentSlot.LEGS ? "_layer_2.png" : "_layer_1.png");
    }

    @Override
    @SuppressWarnings("removal")
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                HumanoidModel<LivingEntity> custom;
                // Fit is checked first, then slot. TRENCH gives the head the ember hat, the legs
                // the tight legs, the feet the shared boots and any other slot the trench chest.
                if (fit == Fit.TRENCH) {
                    custom = slot == EquipmentSlot.HEAD ? CosmeticArmorModels.emberHatModel
                            : slot == EquipmentSlot.LEGS ? CosmeticArmorModels.tightLegsModel
                            : slot == EquipmentSlot.FEET ? CosmeticArmorModels.bootsModel
                            : CosmeticArmorModels.trenchChestModel;
                } else if (fit == Fit.TIGHT) {
                    // TIGHT has no head case, so a helmet falls through to the tight chest model
                    // along with the chest slot.
                    custom = slot == EquipmentSlot.LEGS ? CosmeticArmorModels.tightLegsModel
                            : slot == EquipmentSlot.FEET ? CosmeticArmorModels.tightBootsModel
                            : CosmeticArmorModels.tightChestModel;
                } else if (slot == EquipmentSlot.LEGS) {
                    // UNIFORM gets the plain legs; GIRL_UNIFORM and ONE_SHOULDER both get the girl
                    // legs.
                    custom = fit == Fit.UNIFORM ? CosmeticArmorModels.legsModel : CosmeticArmorModels.girlLegsModel;
                } else if (slot == EquipmentSlot.FEET) {
                    custom = CosmeticArmorModels.bootsModel;
                } else {
                    // Head and chest for the remaining fits: ONE_SHOULDER and GIRL_UNIFORM have
                    // their own chest models, and UNIFORM gets the plain one.
                    custom = fit == Fit.ONE_SHOULDER ? CosmeticArmorModels.oneShoulderChestModel
                            : fit == Fit.GIRL_UNIFORM ? CosmeticArmorModels.girlChestModel
                            : CosmeticArmorModels.chestModel;
                }
                // When the selected static field is null, the vanilla model passed in is returned
                // unchanged.
                if (custom == null) return original;

                // The cast gives the wildcard-typed original a concrete type argument, so custom
                // can be passed to its m_102872_; the model handed back is custom, not original.
                @SuppressWarnings("unchecked")
                HumanoidModel<LivingEntity> typed = (HumanoidModel<LivingEntity>) original;
                typed.m_102872_(custom);
                return custom;
            }
        });
    }
}
