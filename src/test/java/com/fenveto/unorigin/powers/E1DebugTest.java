package com.fenveto.unorigin.powers;

import net.minecraft.server.level.ServerPlayer;
import com.fenveto.unorigin.entity.BarrierEntity;
import org.junit.jupiter.api.Test;

class E1DebugTest extends E1Jobs {
    static void p(Object o) { System.err.println("DBG " + o); }
    @Test
    void dbg() {
        ServerPlayer dev = fresh();
        p(run("{A} ; {P barrier} ; +barrier_deploy_trigger ; w1"));
        for (BarrierEntity b : dev.m_9236_().m_6443_(BarrierEntity.class, dev.m_20191_().m_82400_(64), BarrierEntity::m_6084_))
            p(b.m_20182_() + " size " + b.getSize() + " inside " + b.isInside(dev) + " dev " + dev.m_20182_() + " owner " + b.getOwnerId() + " " + dev.m_20148_());
        p(run("swing"));
        p(run("sneak on ; +barrier_deploy_trigger ; w1"));
    }
}
