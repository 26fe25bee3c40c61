/*
 * Registers the mod's single particle type, purple_flame, in the un_origin namespace; like the
 * other registers it creates nothing until attached to the mod event bus.
 */
package com.fenveto.unorigin.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
        DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "un_origin");

    public static final RegistryObject<SimpleParticleType> PURPLE_FLAME =
        PARTICLES.register("purple_flame", () -> new SimpleParticleType(false));


}
