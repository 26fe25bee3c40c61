package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

/** JOBS.md E3-12, E3-13: PredatorEvents' mark, rush, ground breaker, focus and transform. */
class E3PredatorTest extends E3Jobs {

    @Test
    void e3_12MarkAndRush() {
        fresh();
        String out = run("{P predator} ; {Z} ; +do_predator_lock ; w1");
        assertTrue(out.contains("[Predator] Target locked: "), out);
        run("+do_predator_rush ; w10");
        Zombie z = zombie();
        assertEquals(10.4f, z.m_21223_(), 0.01);                 // the rush lands once: 8 × the 1.2 mark
        assertTrue(z.m_21023_(MobEffects.f_19619_));            // Glowing while marked
        assertTrue(player("Dev").m_20182_().f_82481_ > 2.5);      // rushed to it
        out = run("/kill @e[type=minecraft:zombie] ; +do_predator_lock ; w1");
        assertTrue(out.contains("[Predator] No prey in sight."), out);
    }

    @Test
    void e3_13GroundBreakerFocusTransform() {
        fresh();
        run("{P predator} ; {Z} ; +do_ground_breaker ; w40");
        Zombie z = zombie();
        assertEquals(15f, z.m_21223_(), 0.01);                   // shockwave 5
        run("+predator_focus ; w20");
        assertTrue(zombie().m_21023_(MobEffects.f_19619_));       // focus: Glowing around
        run("-predator_focus ; /kill @e[type=minecraft:zombie] ; /summon minecraft:zombie 0 64 43 {NoAI:1b} ; look 0 1");
        String out = run("+do_predator_lock ; w1");
        assertTrue(out.contains("No prey in sight."), out);       // 43 is past the range of 40
        out = run("+predator_trans ; +do_predator_lock ; w1");
        assertTrue(out.contains("Target locked: "), out);         // transform: +5
        run("-predator_trans ; w1");
    }

    /** With two predators online the waves must still step once a tick. */
    @Test
    void shockwaveSpeedWithTwoPredators() {
        fresh();
        run("{P predator} ; look 0 0 ; /summon minecraft:zombie 0 64 8 {NoAI:1b} ; join Alex ; /tp Alex 20 64 0 ; as Alex /superpower set un_origin:predator ; /tag Alex add un_origin.active.predator");
        run("+do_ground_breaker ; w4");
        float hp = zombie().m_21223_();
        run("w20 ; leave Alex");
        assertEquals(20f, hp, 0.01);                              // one step per tick, however many predators
    }
}
