/*
 * Checks rock arm in one run on one zombie and Dev: an attack, then a hit taken while guarding,
 * then a smash. Each expected value builds on the state the step before it left, and the guarding
 * tag is removed at the end.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** JOBS.md E3-19: RockArmEvents' melee bonus, guard and smash. */
class E3RockArmTest extends E3Jobs {

    @Test
    void e3_19MeleeGuardSmash() {
        fresh();
        run("{P rock_arm} ; {Z} ; attack @Z");
        assertEquals(17f, zombie().m_21223_(), 0.01);          // fist 1 + rock 2
        run("+rock_arm_guarding ; /damage Dev 10");
        assertEquals(11.5f, player("Dev").m_21223_(), 0.01);   // 10 × 0.85
        run("+rock_arm_smash ; w1");
        assertEquals(12f, zombie().m_21223_(), 0.01);
        assertTrue(zombie().m_20184_().f_82481_ > 0.4);         // knocked back
        run("-rock_arm_guarding");
    }
}
