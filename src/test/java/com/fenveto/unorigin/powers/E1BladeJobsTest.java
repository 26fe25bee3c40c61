/*
 * Tests the charged shot, crescent and blade powers. {S name} or {P name} grants a power, {C ...}
 * steps hold a charge, and trigger tags fire attacks. Results are read from the zombie's value,
 * aura() and chat output. Aura costs and refunds are checked as exact sums against the aura left
 * by {A}.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

/** JOBS.md E1-10 (ArcaneShotEvents), E1-25..E1-27 (BlademasterEvents), E1-37, E1-38 (CrescentSlashEvents). */
class E1BladeJobsTest extends E1Jobs {

    @Test
    void e10ChargedBoltHitsThenTheShotRecharges() {
        fresh();
        run("{A} ; {S arcane_shot} ; {Z} ; {C as 50}");
        assertEquals(95, aura()); // −1 each 10 charging ticks
        assertTrue(zombie().m_21223_() < 20f);
        // Tagging as_charging while the shot recharges is refused, and the aura is refunded.
        String out = run("+as_charging ; w1");
        assertTrue(out.contains("Arcane Shot recharging"), out);
        assertEquals(101, aura()); // refund 6
        run("w20 ; {C as 70}");
        assertEquals(94, aura()); // held past the 50-tick cap, still −1 each 10 ticks
    }

    @Test
    void e37CrescentByChargeAndAHitInterrupts() {
        fresh();
        run("{A} ; {S crescent_slash} ; {Z} ; {C cs 60}");
        // The charged crescent may kill the zombie outright, so null counts as a hit.
        assertTrue(zombie() == null || zombie().m_21223_() < 20f);
        // Damage 5 ticks into a grand charge interrupts it and removes its tag.
        assertTrue(run("+cs_grand_charging ; w5 ; /damage Dev 1").contains("Charge interrupted!"));
        assertFalse(hasTag("Dev", "un_origin.cs_grand_charging"));
    }

    @Test
    void e38TwinAndVolleyHitTheZombie() {
        fresh();
        // Twin and volley together take the zombie from 20 to 10.
        run("{A} ; {S crescent_slash} ; {Z} ; +cs_twin_trigger ; w1 ; +cs_volley_trigger ; w20");
        assertEquals(10f, zombie().m_21223_());
    }

    @Test
    void e25BladesManifestByStance() {
        fresh();
        assertTrue(run("{A} ; {P blademaster} ; +bm_blade_trigger ; w1").contains("⚔ Dual katanas manifested"));
        // Sneaking while triggering picks the greatblade and adds the bm.great tag.
        String out = run("sneak on ; +bm_blade_trigger ; w1");
        assertTrue(out.contains("⚔ Greatblade manifested") && hasTag("Dev", "un_origin.bm.great"), out);
    }

    @Test
    void e26RangedCrescentAndDomain() {
        fresh();
        String out = run("{A} ; {P blademaster} ; {Z} ; +bm_ranged_trigger ; w20 ; +bm_crescent_trigger ; w20 ; +bm_domain_trigger ; w40");
        assertTrue(out.contains("⚔ Thousand Blade Domain"), out);
        assertTrue(zombie().m_21223_() < 10f, "hp " + zombie().m_21223_());
    }

    @Test
    void e27StrikeAndMeasurelessStep() {
        ServerPlayer dev = fresh();
        run("{A} ; {P blademaster} ; {Z} ; +bm_manifest_trigger ; w1");
        assertTrue(zombie().m_21223_() < 20f && dev.m_21023_(MobEffects.f_19606_));
        // Sneaking turns the manifest trigger into the step, a dash past z 5 that leaves the
        // zombie at 13.5.
        run("sneak on ; +bm_manifest_trigger ; w10");
        assertTrue(dev.m_20189_() > 5, "dashed to " + dev.m_20182_());
        assertEquals(13.5f, zombie().m_21223_());
    }
}
