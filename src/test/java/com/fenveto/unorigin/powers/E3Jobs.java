package com.fenveto.unorigin.powers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.registries.ForgeRegistries;

/** Base of the E3 job tests: E1's fresh Dev, the living zombie, and a count of the entities of a type. */
abstract class E3Jobs extends E1Jobs {

    /** How many entities whose type id ends with {@code type} are in Dev's level. */
    static long count(String type) {
        return player("Dev").m_9236_().entities().stream()
                .filter(e -> !e.m_213877_() && (!(e instanceof LivingEntity l) || l.m_6084_()) && ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString().endsWith(type)).count();
    }

    /** The first entity of the type id in Dev's level that is not removed, or null. */
    static Entity first(String type) {
        return player("Dev").m_9236_().entities().stream().filter(e -> !e.m_213877_()
                && ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString().equals(type)).findFirst().orElse(null);
    }

    /** The living zombie nearest Dev (a killed one lingers while it dies), or null. */
    static Zombie zombie() {
        ServerPlayer dev = player("Dev");
        return dev.m_9236_().m_6443_(Zombie.class, dev.m_20191_().m_82400_(64), Zombie::m_6084_).stream()
                .min(java.util.Comparator.comparingDouble(z -> z.m_20280_(dev))).orElse(null);
    }

    /** A fresh Dev as E1's, with 100 aura; leftover missiles, hands and barriers gone. */
    static void freshAura() {
        fresh();
        run("/kill @e[type=un_origin:missile] ; /kill @e[type=un_origin:phantom_hand] ; /kill @e[type=un_origin:barrier] ; {A}");
    }
}
