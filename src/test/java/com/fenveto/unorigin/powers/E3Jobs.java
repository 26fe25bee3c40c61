package com.fenveto.unorigin.powers;

import java.util.stream.Collectors;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/** Base of the E3 job tests: E1's fresh Dev and zombie, plus a count of the entities of a type in the world. */
abstract class E3Jobs extends E1Jobs {

    /** How many entities whose type id ends with {@code type} are in Dev's level. */
    static long count(String type) {
        return player("Dev").m_9236_().entities().stream()
                .filter(e -> !e.m_213877_() && ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString().endsWith(type)).count();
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
