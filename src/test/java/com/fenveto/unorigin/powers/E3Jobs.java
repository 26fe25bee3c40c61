package com.fenveto.unorigin.powers;

import java.util.stream.Collectors;

import net.minecraft.world.entity.Entity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.registries.ForgeRegistries;

/** Base of the E3 job tests: E1's fresh Dev and zombie, plus a count of the entities of a type in the world. */
abstract class E3Jobs extends E1Jobs {

    /** How many entities whose type id ends with {@code type} are in Dev's level. */
    static long count(String type) {
        return player("Dev").m_9236_().entities().stream()
                .filter(e -> !e.m_213877_() && (!(e instanceof LivingEntity l) || l.m_6084_()) && ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString().endsWith(type)).count();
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

    static String dump(String out) {
        StringBuilder b = new StringBuilder("XX ");
        for (Entity e : player("Dev").m_9236_().entities()) {
            b.append(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())).append(e.m_213877_() ? "(removed)" : "");
            if (e instanceof LivingEntity l) b.append(" hp=").append(l.m_21223_()).append(" fx=").append(l.m_21220_().stream().map(i -> ForgeRegistries.MOB_EFFECTS.getKey(i.m_19544_()).m_135815_() + "/" + i.m_19557_() + "/" + i.m_19564_()).collect(Collectors.toList()));
            b.append(" pos=").append(e.m_20182_()).append(" mot=").append(e.m_20184_()).append(" tags=").append(e.m_19880_()).append("\n   ");
        }
        b.append("aura=").append(score("Dev", "un_origin.aura")).append(" out=").append(out.replace("\n", " | "));
        System.out.println(b.toString().replace("\n", "\nXX "));
        return out;
    }
}
