package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

/** JOBS.md E3-20..E3-22: SanctuaryEvents' barrier, modes, circuit, bastion and stored aura. */
class E3SanctuaryTest extends E3Jobs {

    @Test
    void e3_20Barrier() {
        freshAura();
        String out = run("{P sanctuary} ; +sanct_barrier_trigger ; w1");
        assertTrue(out.contains("❈ Sanctuary raised"), out);
        assertEquals(1, count("un_origin:barrier"));
        // Inside, the owner regains the aura upkeep takes; outside, the sanctuary's 1 and the barrier's 1 per 40 t show.
        run("w80");
        assertEquals(100, score("Dev", "un_origin.aura"));
        run("/tp Dev 0 64 10 ; w80");
        assertEquals(96, score("Dev", "un_origin.aura"));
        out = run("/tp Dev 0 64 0 ; +sanct_barrier_trigger ; w1");
        assertTrue(out.contains("Sanctuary withdrawn"), out);
        assertEquals(0, count("un_origin:barrier"));
    }

    @Test
    void e3_21ModesCircuitBastion() {
        freshAura();
        String out = run("{P sanctuary} ; +sanct_barrier_trigger ; w1 ; {Alex} ; +sanct_mode_trigger ; w1");
        assertTrue(out.contains("◈ Mode: "), out);
        out = run("+sanct_circuit_trigger ; w1");
        assertTrue(out.contains("⚡ Shared Circuit linked"), out);
        out = run("{O sanct_stored} ; /scoreboard players set Dev un_origin.sanct_stored 0 ; +sanct_bastion_trigger ; w1");
        assertTrue(out.contains("Divine Bastion needs at least 25 Stored Aura."), out);
        out = run("/scoreboard players set Dev un_origin.sanct_stored 30 ; {Z} ; /tp @Z 0 64 2.5 ; +sanct_bastion_trigger ; w40");
        assertTrue(zombie().m_21023_(MobEffects.f_19597_));      // bastion slows enemies
        assertEquals(0, score("Dev", "un_origin.sanct_stored"));
        run("leave Alex ; +sanct_barrier_trigger ; w1");
    }

    @Test
    void e3_22StoredAura() {
        freshAura();
        // The stored score shows on the action bar every 60 t, so a wait is needed to see it.
        run("{O sanct_mode} ; /scoreboard players set Dev un_origin.sanct_mode 0 ; {O sanct_stored} ; /scoreboard players set Dev un_origin.sanct_stored 0");
        String out = run("{P sanctuary} ; +sanct_barrier_trigger ; w1 ; {Z} ; /damage @u:barrier 10 minecraft:mob_attack by @Z ; w60");
        assertTrue(out.contains("⚡ Stored Aura: "), out);         // 10 × 0.6, more by trick
        assertTrue(score("Dev", "un_origin.sanct_stored") >= 6);
        assertTrue(out.contains("❈ Your barrier is failing!"), out);
        run("+sanct_barrier_trigger ; w1");
    }
}
