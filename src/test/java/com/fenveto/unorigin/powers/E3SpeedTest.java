/*
 * Checks the speed power's chance dodge by counting over 100 scripted hits. Checks the blitz dash
 * by its velocity along the look, and the rush trail by the server level's particle counter.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

/** JOBS.md E3-25, E3-26: SpeedDodgeEvents and SpeedEvents. */
class E3SpeedTest extends E3Jobs {

    @Test
    void e3_25Dodge() {
        fresh();
        run("/unorigin potential speed 10 ; {PL 100} ; {Z}");
        int dodged = 0;
        for (int i = 0; i < 100; i++) {
            player("Dev").m_21153_(20f);
            // Reset between every pair of hits so that the state one hit leaves does not carry
            // into the next check.
            player("Dev").f_19802_ = 0;
            if (run("{H 2}").contains("invulnerable")) dodged++;
            player("Dev").f_19802_ = 0;
            // Alternates the two damage types that must never be dodged, so each is probed 50
            // times.
            String type = i % 2 == 0 ? "in_fire" : "indirect_magic";   // never dodged
            assertFalse(run("/damage Dev 0.1 minecraft:" + type).contains("invulnerable"), type);
        }
        // The bounds give slack around the average. With 100 tries, zero dodges fails, and so do
        // 25 or more.
        assertTrue(dodged > 0 && dodged < 25, "dodged " + dodged);   // ≤12% on average
    }

    @Test
    void e3_26BlitzDashAndRushTrail() {
        fresh();
        run("+speed_blitz_dash ; w1");
        assertEquals(1.8, player("Dev").m_20184_().f_82481_, 0.01);  // along the look
        assertFalse(hasTag("Dev", "un_origin.speed_blitz_dash"));
        ServerLevel level = (ServerLevel) player("Dev").m_9236_();
        int before = level.particlesSent;
        run("+active.speed_rush ; w10");
        assertTrue(level.particlesSent > before, "trail");
        run("-active.speed_rush");
    }
}
