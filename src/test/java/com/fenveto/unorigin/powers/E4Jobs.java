package com.fenveto.unorigin.powers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Base of the E4 job tests: E1's fresh Dev, its live zombie and aura, and entities of a class near Dev. */
abstract class E4Jobs extends E1Jobs {

    /** E1's fresh Dev, with every other entity near Dev gone and aura 100. */
    static ServerPlayer clean() {
        ServerPlayer dev = fresh();
        dev.m_9236_().m_45976_(Entity.class, dev.m_20191_().m_82400_(64)).forEach(e -> { if (e != dev) e.m_146870_(); });
        run("w1 ; {A}");
        return dev;
    }

    static <T extends Entity> long count(Class<T> type) {
        return player("Dev").m_9236_().m_45976_(type, player("Dev").m_20191_().m_82400_(64)).stream()
                .filter(Entity::m_6084_).count();
    }
}
