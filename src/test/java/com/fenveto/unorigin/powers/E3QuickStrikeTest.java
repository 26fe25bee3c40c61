/*
 * Drives the quick strike power through console scripts and checks its effects by number. The
 * stance test reads two attributes before the trigger, then checks that they rise, and that
 * setting the aura score to zero ends the stance and restores the first value. The second test
 * runs blitz, combo and pursuit in a row on the same zombie, so each step starts from the state
 * the one before it left.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** JOBS.md E3-16, E3-17: QuickStrikeEvents' stance, blitz, combo and pursuit. */
class E3QuickStrikeTest extends E3Jobs {

    @Test
    void e3_16AssaultStance() {
        freshAura();
        // Read before the power is granted, so the later checks measure only what the stance adds.
        double atk = player("Dev").m_21133_(Attributes.f_22283_);
        double spd = player("Dev").m_21133_(Attributes.f_22279_);
        String out = run("{P quick_strike} ; +qs_stance_trigger ; w20");
        assertTrue(out.contains("Assault Stance engaged!"), out);
        assertEquals(atk + 1.2, player("Dev").m_21133_(Attributes.f_22283_), 0.001);
        assertEquals(spd + 0.03, player("Dev").m_21133_(Attributes.f_22279_), 0.001);
        assertEquals(0.3, player("Dev").m_21133_(Attributes.f_22282_), 0.001);
        // Dropping the aura score to zero is what ends the stance here, and one tick later the
        // attack bonus must be gone.
        out = run("/scoreboard players set Dev un_origin.aura 0 ; w1");
        assertTrue(out.contains("Assault Stance fades."), out);
        assertEquals(atk, player("Dev").m_21133_(Attributes.f_22283_), 0.001);
    }

    @Test
    void e3_17BlitzComboPursuit() {
        freshAura();
        run("{P quick_strike} ; {Z} ; +qs_blitz_trigger ; w10");
        assertEquals(13f, zombie().m_21223_(), 0.01);        // lunge 7
        run("+qs_combo_trigger ; w30");
        assertNull(zombie());                                  // the 10-swing combo finishes it
        run("/tp Dev 0 64 0 ; /summon minecraft:zombie 0 64 6 {NoAI:1b} ; +qs_pursuit_trigger ; w20");
        assertTrue(zombie().m_21223_() < 20f);                 // dashed in and struck
    }
}
