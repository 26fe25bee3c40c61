/*
 * Tests the arachnid and armor suit powers on Dev. {P name} grants a power, a +trigger tag fires
 * an ability, and the test reads the messages, the damage Dev takes, aura() and potion effects.
 * Several abilities act over ticks, so each script waits before the result is read.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

/** JOBS.md E1-7..E1-9 (ArachnidEvents), E1-13, E1-14 (ArmorSuitEvents). */
class E1ArachnidArmorJobsTest extends E1Jobs {

    @Test
    void e7GuardianLegsCostAuraAndCutDamage() {
        ServerPlayer dev = fresh();
        String out = run("{A} ; {P arachnid} ; w30 ; +ar_guard_trigger ; w1 ; /damage Dev 10");
        assertTrue(out.contains("Guardian Legs raised") && hasTag("Dev", "un_origin.ar_guard_on"), out);
        assertEquals(95, aura());
        // Guardian Legs reduce a 10 hit to 6.5, so 35% is cut.
        assertEquals(6.5f, dev.m_21233_() - dev.m_21223_(), 0.01);
        assertTrue(dev.m_21023_(MobEffects.f_19603_)); // passive Jump Boost
        assertTrue(run("+ar_guard_trigger ; w1").contains("The legs relax their guard."));
    }

    @Test
    void e8LegAssaultAndRushHitTheZombie() {
        fresh();
        run("{A} ; {P arachnid} ; {Z} ; +ar_assault_trigger ; w8 ; +ar_rush_trigger ; w20");
        assertEquals(8f, zombie().m_21223_());
        assertTrue(zombie().m_20189_() > 10);
    }

    @Test
    void e9LeapNeedsGroundAndRefunds() {
        ServerPlayer dev = fresh();
        run("{A} ; {P arachnid} ; +ar_leap_trigger ; w1");
        assertTrue(dev.m_20184_().f_82481_ > 0.5 || dev.m_20189_() > 1, dev.m_20182_().toString());
        // At y 80 Dev is in the air, so the leap is refused. From the 50 set here, aura must end
        // at 68.
        String out = run("/tp Dev 0 80 0 ; /scoreboard players set Dev un_origin.aura 50 ; +ar_leap_trigger ; w1");
        assertTrue(out.contains("The legs need ground"), out);
        assertEquals(68, aura());
    }

    @Test
    void e13BraceHalvesAHitAndShovesTheAttacker() {
        ServerPlayer dev = fresh();
        String out = run("{P armor_suit} ; {Z} ; +as_brace_trigger ; w1 ; {H 10}");
        assertTrue(out.contains("⚙ Braced."), out);
        // Brace halves the 10 hit to 5 taken.
        assertEquals(5f, dev.m_21233_() - dev.m_21223_(), 0.01);
        assertTrue(dev.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void e14CrashStaggersAndShedReforges() {
        fresh();
        // The 10-tick wait lets the crash reach the zombie before Shed fires, so both messages
        // land in one output.
        String out = run("{P armor_suit} ; {Z} ; +as_crash_trigger ; w10 ; +as_shed_trigger ; w1");
        assertTrue(out.contains("Staggered!") && out.contains("Plates shed and reforged."), out);
        assertTrue(zombie().m_21023_(MobEffects.f_19597_) && zombie().m_21023_(MobEffects.f_19613_));
        assertTrue(player("Dev").m_21023_(MobEffects.f_19596_) && player("Dev").m_21023_(MobEffects.f_19606_));
    }
}
