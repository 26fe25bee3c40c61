package com.fenveto.unorigin.powers;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class E1DebugTest extends E1Jobs {
    static void p(Object o) { System.err.println("DBG " + o); }
    @Test
    void dbg() {
        ServerPlayer dev = fresh();
        p(dev.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_));
        p(run("{Z} ; w1") + zombie().m_21223_());
        p(run("attack @Z") + zombie().m_21223_());
        p(run("w1") + zombie().m_21223_() + zombie().m_20182_());
    }
}
