/*
 * Registers the particle provider for the PURPLE_FLAME type on the client during mod-bus setup,
 * pairing the sprite set with AuraFlameParticle.Provider's constructor.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.init.ModParticles;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD,
    value = Dist.CLIENT)
public class ModParticleProviders {
    @SubscribeEvent
    public static void registerProviders(RegisterParticleProvidersEvent e) {
        e.registerSpriteSet(ModParticles.PURPLE_FLAME.get(),
            AuraFlameParticle.Provider::new);
    }
}
