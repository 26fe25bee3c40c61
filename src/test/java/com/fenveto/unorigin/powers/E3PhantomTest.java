/*
 * Checks Phantom Fist and Phantom Push: charged shots, the double hand, meteor, barrage, volley,
 * palm slam and ward. Each test runs console scripts on Dev after freshAura and reads the aura
 * score, the nearest living zombie, Dev's motion, and counts of phantom hands and arrows from the
 * E3Jobs helpers. In each charged test the aura follows one rule: −1 per 10 ticks of charge, and a
 * refund when the power is retriggered while recharging.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

/** JOBS.md E3-5..E3-8: Phantom Fist and Phantom Push. */
class E3PhantomTest extends E3Jobs {

    @Test
    void e3_5FistChargedAndDouble() {
        freshAura();
        run("{S phantom_fist} ; {Z} ; {C pf 40}");
        // 8.64 means 11.36 was taken from 20.
        assertEquals(8.64f, zombie().m_21223_(), 0.01);      // hand 11 by charge
        assertEquals(96, score("Dev", "un_origin.aura"));
        String out = run("+pf_charging ; w1");
        assertTrue(out.contains("✖ Phantom Fist recharging"), out);
        // The refund is 9: 96 + 9 = 105.
        assertEquals(105, score("Dev", "un_origin.aura"));   // refund 9
        run("/kill @e[type=minecraft:zombie] ; /kill @e[type=un_origin:phantom_hand] ; +pf_double_trigger ; w1");
        assertEquals(1, count("un_origin:phantom_hand"));
        run("w5");
        // One hand after the first tick and two after 5 more, since the second hand comes 4 ticks
        // after the first.
        assertEquals(2, count("un_origin:phantom_hand"));    // the second hand 4 t later
    }

    @Test
    void e3_6FistMeteorAndBarrage() {
        freshAura();
        // The meteor falls 10 ahead of the eye (nothing within 16), not on a zombie 3 ahead.
        run("{P phantom_fist} ; look 0 0 ; /summon minecraft:zombie 0 64 10 {NoAI:1b} ; +pf_meteor_trigger ; w1");
        assertEquals(1.3, player("Dev").m_20184_().f_82480_, 0.01);   // launched
        run("w60");
        // The falling hand takes 14: 20 − 14 = 6.
        assertEquals(6f, zombie().m_21223_(), 0.01);          // the hand falls on it
        run("/kill @e[type=minecraft:zombie] ; {Z} ; /tp Dev 0 64 0");
        String out = run("+pf_barrage_trigger ; w60");
        assertTrue(out.contains("Barrage! A flurry of phantom fists!") && out.contains("Barrage ends."), out);
        // Six hits of 1.6 make 9.6: 20 − 9.6 = 10.4.
        assertEquals(10.4f, zombie().m_21223_(), 0.01);       // 1.6 per 2 t, six land through the hurt time
    }

    @Test
    void meteorDroppedWhenNotSlotted() {
        freshAura();
        run("{S phantom_fist} ; look 0 0 ; /summon minecraft:zombie 0 64 10 {NoAI:1b} ; +pf_meteor_trigger ; w60");
        // The same meteor trigger, with the power set by {S} instead of {P}, leaves the zombie at
        // 20.
        assertEquals(20f, zombie().m_21223_(), 0.01);          // no active.phantom_fist(_am): no hand
    }

    @Test
    void e3_7PushChargedAndVolley() {
        freshAura();
        run("{S phantom_push} ; {Z} ; {C pp 40}");
        assertEquals(11.8f, zombie().m_21223_(), 0.01);
        assertEquals(96, score("Dev", "un_origin.aura"));
        String out = run("+pp_charging ; w1");
        assertTrue(out.contains("recharging"), out);
        // The refund is 8: 96 + 8 = 104.
        assertEquals(104, score("Dev", "un_origin.aura"));   // refund 8
        run("/kill @e[type=minecraft:zombie] ; {Z} ; +pp_volley_trigger ; w20");
        assertTrue(zombie().m_21223_() < 20f);
        run("w40 ; {C pp 70}");
        // After the wait, the 70-tick charge costs 7 from 104, giving 97.
        assertEquals(97, score("Dev", "un_origin.aura"));   // held past the 50-tick cap, still −1 per 10 t
    }

    @Test
    void e3_8PalmSlamAndWard() {
        freshAura();
        run("{P phantom_push} ; look 0 0 ; /summon minecraft:zombie 0 64 10 {NoAI:1b} ; +pp_palm_trigger ; w40");
        // The slam takes 11: 20 − 11 = 9.
        assertEquals(9f, zombie().m_21223_(), 0.01);          // slam 11
        assertEquals(3, zombie().m_21124_(MobEffects.f_19597_).m_19564_());   // stunned
        run("/kill @e[type=minecraft:zombie] ; /kill @e[type=un_origin:phantom_hand] ; /kill @e[type=minecraft:arrow] ; {Z}");
        run("/summon minecraft:arrow 1 65 4 {Motion:[0.0,0.0,-0.3]} ; +pp_wave_trigger ; w1");
        // The ward raises six phantom hands.
        assertEquals(6, count("un_origin:phantom_hand"));
        assertTrue(first("minecraft:arrow").m_20184_().f_82481_ > 0.2);   // the ward sends it back
        assertEquals(19f, zombie().m_21223_(), 0.01);         // 1 + push
        assertTrue(zombie().m_20184_().f_82481_ > 1.0);
    }
}
