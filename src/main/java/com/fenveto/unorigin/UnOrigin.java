/*
 * Builds the mod on Forge: the constructor gives the mod event bus to Architectury's EventBuses,
 * then registers each deferred register on that bus: blocks, block entities, items, effects, item
 * tabs, entity types, particles and sounds. After that it sets up the Palladium ability register,
 * the game rule and the network channel. Last, it registers UnOriginConfig.SPEC as the COMMON
 * config.
 */
package com.fenveto.unorigin;

import com.fenveto.unorigin.ability.ModAbilities;
import com.fenveto.unorigin.config.UnOriginConfig;
import com.fenveto.unorigin.init.ModBlockEntities;
import com.fenveto.unorigin.init.ModBlocks;
import com.fenveto.unorigin.init.ModEffects;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.init.ModItems;
import com.fenveto.unorigin.init.ModParticles;
import com.fenveto.unorigin.init.ModSounds;
import com.fenveto.unorigin.network.UnOriginNetwork;

import dev.architectury.platform.forge.EventBuses;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(UnOrigin.MOD_ID)
public class UnOrigin {
        public static final String MOD_ID = "un_origin";

    public UnOrigin(FMLJavaModLoadingContext context) {
        EventBuses.registerModEventBus(MOD_ID, context.getModEventBus());
        ModBlocks.BLOCKS.register(context.getModEventBus());
        ModBlockEntities.BLOCK_ENTITIES.register(context.getModEventBus());
        ModItems.ITEMS.register(context.getModEventBus());
        ModEffects.EFFECTS.register(context.getModEventBus());
        ModItems.TABS.register(context.getModEventBus());
        ModEntities.ENTITY_TYPES.register(context.getModEventBus());
        ModParticles.PARTICLES.register(context.getModEventBus());
        ModSounds.SOUND_EVENTS.register(context.getModEventBus());
        ModAbilities.init();
        // init has an empty body, but calling it makes Java initialise UnOriginGameRules, and that
        // creates its static POWERED_MOBS key at mod construction.
        UnOriginGameRules.init();
        UnOriginNetwork.register();
        ModLoadingContext.get().registerConfig(net.minecraftforge.fml.config.ModConfig.Type.COMMON, UnOriginConfig.SPEC);
    }
}
