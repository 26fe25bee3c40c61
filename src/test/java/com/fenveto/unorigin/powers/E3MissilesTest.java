/*
 * Checks the Missiles power's charged, heavy, twin and barrage shots, and how a charge is
 * interrupted or fizzles. Each test runs console scripts on Dev after freshAura, then reads the
 * aura score, the nearest living zombie, the missile count and Dev's tags. zombie gives null once
 * no living zombie is left, which the heavy-round check depends on.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** JOBS.md E3-1, E3-2: MissilesEvents' charged, heavy, twin and barrage missiles. */
class E3MissilesTest extends E3Jobs {

    @Test
    void e3_1ChargedAndHeavy() {
        freshAura();
        run("{S missiles} ; {Z} ; {C ms 40}");
        // A 40-tick charge costs 4: 100 − 4 = 96.
        assertEquals(96, score("Dev", "un_origin.aura"));   // −1 per 10 t of charge
        assertEquals(3.11f, zombie().m_21223_(), 0.01);     // hit 8.5 (blast 1.8) + the blast
        String out = run("+ms_charging ; w1");
        assertTrue(out.contains("✖ Missile recharging (2s)"), out);
        // The retrigger refunds 10: 96 + 10 = 106.
        assertEquals(106, score("Dev", "un_origin.aura"));  // refund 10
        assertFalse(hasTag("Dev", "un_origin.ms_charging"));
        run("/kill @e[type=minecraft:zombie] ; {Z} ; {C ms_heavy 60}");
        assertNull(zombie());                                // the heavy round kills it
        // The heavy 60-tick charge costs 6 from 106, giving 100.
        assertEquals(100, score("Dev", "un_origin.aura"));
        run("{C ms 80}");
        // The 80-tick charge costs 8: 100 − 8 = 92.
        assertEquals(92, score("Dev", "un_origin.aura"));   // held past the 60-tick cap, still −1 per 10 t
    }

    @Test
    void chargeInterruptedOrFizzled() {
        freshAura();
        run("{S missiles} ; {Z} ; w80");
        String out = run("+ms_charging ; w5 ; {H 2}");
        assertTrue(out.contains("✖ Charge interrupted!"), out);
        assertFalse(hasTag("Dev", "un_origin.ms_charging"));
        // With aura set to 1, ten ticks of charging run it out and the charge fizzles.
        out = run("/scoreboard players set Dev un_origin.aura 1 ; +ms_charging ; w10");
        assertTrue(out.contains("✖ Charge fizzled"), out);
        out = run("+ms_release ; w1");
        assertEquals(0, count("un_origin:missile"));         // nothing left to fire
    }

    @Test
    void e3_2TwinAndBarrage() {
        freshAura();
        run("{S missiles} ; {Z} ; +ms_twin_trigger ; w1");
        assertEquals(2, count("un_origin:missile"));
        run("w20 ; /kill @e[type=un_origin:missile] ; +ms_barrage_on ; w40 ; -ms_barrage_on");
        // 40 ticks at one missile per 5 ticks gives 8 missiles; at 2 each that is 16, and 100 − 16
        // = 84.
        assertEquals(8, count("un_origin:missile"));         // one per 5 t
        assertEquals(84, score("Dev", "un_origin.aura"));    // −2 each
        String out = run("/scoreboard players set Dev un_origin.aura 0 ; +ms_barrage_on ; w5");
        assertTrue(out.contains("✖ Barrage sputters out"), out);
        assertFalse(hasTag("Dev", "un_origin.ms_barrage_on"));
    }
}
