/*
 * Exercises trigger-driven abilities and combat scaling on Dev. Each test calls fresh(), adds a
 * trigger tag with a +name step, waits at least a tick and reads back Dev's and the zombie's
 * values and effects. The scaling test sets two potentials and resets them at the end, so later
 * tests are not affected.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

/** JOBS.md E1-1..E1-3 (AbilityEvents), E1-32, E1-33 (CombatEvents). */
class E1AbilityJobsTest extends E1Jobs {

    @Test
    void e1AoeKnockbackPushesWithoutDamageAndPunchSmashHurts() {
        fresh();
        run("{Z} ; w1 ; +aoe_knockback_trigger ; w1");
        Zombie z = zombie();
        assertEquals(20f, z.m_21223_());
        // The knockback lifts the zombie and moves it toward greater z while it keeps 20.
        assertTrue(z.m_20186_() > 64.5 && z.m_20189_() > 3.5, z.m_20182_().toString());
        run("/kill @Z ; {Z} ; w1 ; +punch_smash_trigger ; w1");
        // The punch smash takes a fresh zombie from 20 to 12, 8 damage.
        assertEquals(12f, zombie().m_21223_());
    }

    @Test
    void e2PropulsionLaunchesAlongTheLookAndSparesTheFall() {
        ServerPlayer dev = fresh();
        // Pitch -90 looks straight up, so the launch goes up; the 60-tick wait lets Dev land, and
        // the landing must cost nothing.
        run("look 0 -90 ; +propulsion_trigger ; w1");
        assertTrue(dev.m_20186_() > 66, "y " + dev.m_20186_());
        run("w60");
        assertEquals(dev.m_21233_(), dev.m_21223_());
    }

    @Test
    void e3KickSmashLaunchesThenStompsOnLanding() {
        ServerPlayer dev = fresh();
        run("{Z} ; w1 ; +kick_smash_trigger ; w1 ; look 0 90");
        assertTrue(dev.m_20186_() > 65, "y " + dev.m_20186_());
        run("w80");
        assertEquals(10f, zombie().m_21223_());
        assertEquals(dev.m_21233_(), dev.m_21223_());
    }

    @Test
    void e32PowerStatScalesDealtAndDefenseScalesTaken() {
        ServerPlayer dev = fresh();
        // With power and defense potential at 10, the test compares Dev's attack against the
        // zombie's 20 and compares Dev's loss against an 8 hit, which drops to 6.
        run("/unorigin potential power 10 ; /unorigin potential defense 10 ; {PL 100} ; {Z} ; w1 ; attack @Z");
        float dealt = 20f - zombie().m_21223_();
        run("/damage Dev 8");
        assertEquals(6f, dev.m_21233_() - dev.m_21223_(), 0.01);
        assertEquals(2.5f, dealt, 0.01);
        run("/unorigin potential power 0 ; /unorigin potential defense 0");
    }

    @Test
    void e33DizzyHitsNauseateAndBarrierReflectsHalf() {
        fresh();
        run("+dizzy_punch_active ; {Z} ; w1 ; attack @Z ; +barrier_active ; {H 4}");
        Zombie z = zombie();
        assertEquals(200, z.m_21124_(MobEffects.f_19604_).m_19557_());
        assertTrue(z.m_21223_() <= 20f - 2f, "zombie hp " + z.m_21223_());
    }

    /** The barrier must not reflect fire, whose damage type message id is inFire. */
    @Test
    void e33BarrierReflectsAMeleeHitButNotInFire() {
        ServerPlayer dev = fresh();
        run("{Z} ; +barrier_active ; /damage Dev 4 minecraft:in_fire by @Z");
        assertEquals(20f, zombie().m_21223_());
        // Zeroing f_19802_ lets the next {H 4} land right after the fire hit. The zombie then
        // loses 2, half of 4, while the fire hit reflected nothing.
        dev.f_19802_ = 0;
        run("{H 4}");
        assertEquals(18f, zombie().m_21223_());
    }
}
