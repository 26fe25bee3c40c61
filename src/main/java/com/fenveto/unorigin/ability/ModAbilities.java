/*
 * Holds the Palladium ability register for the un_origin namespace, with offset_projectile as its
 * only entry. init must run, as UnOrigin's constructor does, before the ability is registered.
 */
package com.fenveto.unorigin.ability;

import com.fenveto.unorigin.UnOrigin;

import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladiumcore.registry.DeferredRegister;
import net.threetag.palladiumcore.registry.RegistrySupplier;

public class ModAbilities {

    public static final DeferredRegister<Ability> ABILITIES = DeferredRegister.create(UnOrigin.MOD_ID, Ability.REGISTRY);

    public static final RegistrySupplier<Ability> OFFSET_PROJECTILE =
            ABILITIES.register("offset_projectile", OffsetProjectileAbility::new);

    public static void init() {
        ABILITIES.register();
    }
}
