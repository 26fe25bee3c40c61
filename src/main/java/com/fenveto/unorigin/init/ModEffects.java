/*
 * Registers one harmful mob effect, disoriented, in a deferred register for the un_origin
 * namespace.
 */
package com.fenveto.unorigin.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEffects {

    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "un_origin");

    public static final RegistryObject<MobEffect> DISORIENTED = EFFECTS.register("disoriented", DisorientedEffect::new);

    /**
     * Declares no overrides, so it carries only what MobEffect itself does; the super call fixes
     * its category as harmful and its color as the packed RGB value 0xB050E8.
     */
    public static class DisorientedEffect extends MobEffect {
        public DisorientedEffect() {
            super(MobEffectCategory.HARMFUL, 0xB050E8);
        }
    }
}
