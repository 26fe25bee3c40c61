package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** JOBS.md E1-30, E1-31 (CatalystRayEvents): bolt, self-mark, clean, stasis/cascade, imbue. */
class E1CatalystJobsTest extends E1Jobs {

    @Test
    void e30BoltHitsTheZombieAndSneakingMarksSelf() {
        fresh();
        run("{A} ; {P catalyst_ray} ; {Z} ; +cr_cast ; w20");
        float hp = zombie().m_21223_();
        assertTrue(hp <= 18f && hp > 10f, "bolt 2 plus a random mutation: " + hp);
        assertTrue(run("sneak on ; +cr_cast ; w1").contains("⚙ Catalyzed: "));
        assertTrue(run("+cr_clean ; w1").contains("Clean Slate: 1 mutation(s) removed."));
    }

    @Test
    void e30OverloadDisableEndsAtLogoutAndDeath() {
        // Alex has no power, so capacity is 3 and the fourth self-mark overloads: power_disabled for 200 t.
        String overload = "/tag Alex add un_origin.cr_cast ; w1 ; /tag Alex add un_origin.cr_cast ; w1 ; "
                + "/tag Alex add un_origin.cr_cast ; w1 ; /tag Alex add un_origin.cr_cast ; w1";
        try {
            run("{Alex} ; /superpower set un_origin:catalyst_ray Alex ; /tag Alex add un_origin.active.catalyst_ray ; as Alex sneak on", overload);
            assertTrue(hasTag("Alex", "un_origin.power_disabled"));
            run("leave Alex ; join Alex");
            assertFalse(hasTag("Alex", "un_origin.power_disabled"), "logged out within the 200 t");
            // At 3 health the overload's 6 kills Alex.
            run("/superpower set un_origin:catalyst_ray Alex ; /tag Alex add un_origin.active.catalyst_ray ; as Alex sneak on ; /damage Alex 17 ; w20", overload);
            assertTrue(player("Alex").m_21224_());
            run("w1");
            assertFalse(hasTag("Alex", "un_origin.power_disabled"), "died of the overload");
        } finally {
            run("leave Alex");
        }
    }

    @Test
    void e31ImbueAndCleanRefundWithoutATarget() {
        fresh();
        run("{A} ; {P catalyst_ray} ; /scoreboard players set Dev un_origin.aura 10 ; +cr_clean ; w1");
        assertEquals(22, aura()); // clean: refund 12
        run("+cr_imbue ; w1");
        assertEquals(58, aura()); // imbue: refund 36
        String out = run("sneak on ; +cr_cast ; w1 ; +cr_imbue ; w1");
        assertTrue(out.contains("(permanent until death)"), out);
        run("+cr_clean ; w1");
    }

    @Test
    void e31CascadeRollsByTrickAndRecharges() {
        fresh();
        // Trick 3.0 is the tag sp_trick.30 (tenths): 2 rolls, as the default Trick 3.
        try {
            run("{A} ; {P catalyst_ray} ; /unorigin potential trick 3 ; {Alex} ; /tag Alex add un_origin.has.catalyst_ray ; w360");
            int before = aura();
            String out = run("sneak on ; +cr_stasis ; w20 ; sneak off ; +cr_clean ; w1");
            // The surge is a bolt: where it lands, two rolls leave one or two mutations (a roll may repeat
            // one); read as Trick 30 it would have rolled four.
            if (out.contains("Clean Slate")) {
                assertTrue(out.matches("(?s).*Alex \\[action bar\\]: ⚙ Clean Slate: [12] mutation\\(s\\) removed\\..*"), out);
                assertEquals(before - 12, aura()); // the cascade's cost
            }
            before = aura();
            assertTrue(run("sneak on ; +cr_stasis ; w1").contains("Mutation Cascade is still recharging."));
            assertEquals(before + 28, aura()); // refund 28
        } finally {
            run("leave Alex ; /unorigin potential trick 0");
        }
    }
}
