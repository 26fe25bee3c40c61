/*
 * Drives the dizzy punch power through console job scripts against a summoned zombie and checks
 * the zombie's health, its effects and the chat output. Each test starts from fresh(), which
 * resets Dev. It then feeds run() a semicolon-separated script of tags, summons, waits and
 * attacks. The assertions read the living zombie that zombie() finds afterwards.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

/** JOBS.md E1-42, E1-43 (DizzyPunchEvents). */
class E1DizzyJobsTest extends E1Jobs {

    @Test
    void e42ThirdStackBurstsForTwoMore() {
        fresh();
        // Hits in one tick fall inside the zombie's invulnerable time, so the stacks land 11 ticks apart.
        String out = run("+dizzy_punch_active ; {Z} ; w1 ; attack @Z ; w11 ; attack @Z ; w11 ; attack @Z");
        assertTrue(out.contains("Wooze burst!"), out);
        Zombie z = zombie();
        // Three stacked hits leave 15 of the zombie's 20, so the hits and the burst together
        // remove 5.
        assertEquals(15f, z.m_21223_());
        assertTrue(z.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void e43SuckerPunchSellsTheFeintToAFacingFoe() {
        fresh();
        String out = run("+dizzy_punch_active ; {Z} ; /tp @Z 0 64 3 180 0 ; w1 ; +dizzy_sucker_trigger ; w10");
        assertTrue(out.contains("The feint sold!"), out);
        assertEquals(15.5f, zombie().m_21223_());
        assertTrue(zombie().m_21023_(MobEffects.f_19604_));
        // The turned zombie is killed and a new one is summoned without the /tp, so the same
        // trigger can be compared against a foe that does not face Dev.
        run("/kill @Z ; {Z} ; w1 ; +dizzy_sucker_trigger ; w1");
        assertEquals(17f, zombie().m_21223_()); // from behind: 3, no feint
    }

    @Test
    void e43WeaveCutsMeleeAndNauseatesTheAttacker() {
        ServerPlayer dev = fresh();
        String out = run("+dizzy_punch_active ; {Z} ; w1 ; +dizzy_weave_trigger ; w1 ; {H 4}");
        assertTrue(out.contains("Punch drunk"), out);
        assertTrue(dev.m_21023_(MobEffects.f_19596_));
        // Max health minus current health gives the damage Dev took, so the 4-point hit must
        // arrive as 3, within 0.01 for float rounding.
        assertEquals(3f, dev.m_21233_() - dev.m_21223_(), 0.01);
        assertTrue(zombie().m_21023_(MobEffects.f_19604_));
    }
}
