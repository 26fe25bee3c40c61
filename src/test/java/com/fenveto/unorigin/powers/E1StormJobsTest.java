/*
 * Exercises the azure storm and blizzard powers by tagging Dev, summoning a zombie and firing
 * trigger tags. It then checks the aura score, spawned tornadoes, zombie health and effects. Most
 * scripts start with {A} and {P ...} to give aura and the power. A toggle is checked by firing the
 * same trigger a second time and matching its off message.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.entity.TornadoEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

/** JOBS.md E1-18..E1-20 (AzureStormEvents), E1-28, E1-29 (BlizzardEvents). */
class E1StormJobsTest extends E1Jobs {

    @Test
    void e18StormSpawnsATornadoThatBatters() {
        ServerPlayer dev = fresh();
        run("{A} ; {P azure_storm} ; {Z} ; +as_storm_trigger ; w40");
        // Aura starts at 100, so the storm cost 6 over its 40 ticks.
        assertEquals(94, aura());
        // At least one tornado must exist within 16 blocks of Dev's bounding box.
        assertFalse(dev.m_9236_().m_45976_(TornadoEntity.class, dev.m_20191_().m_82400_(16)).isEmpty());
        assertEquals(18.5f, zombie().m_21223_());
        // Firing the trigger again while the storm runs turns it off.
        assertTrue(run("+as_storm_trigger ; w1").contains("The storm dies down."));
    }

    @Test
    void e19GuardAndLance() {
        ServerPlayer dev = fresh();
        run("{A} ; {P azure_storm} ; {Z} ; +as_guard_trigger ; w1");
        assertTrue(dev.m_21023_(MobEffects.f_19606_));
        run("+as_lance_trigger ; w10");
        // The lance takes the zombie from 20 to 14, a 6-point hit.
        assertEquals(14f, zombie().m_21223_());
        assertTrue(zombie().m_21023_(MobEffects.f_19620_));
    }

    @Test
    void e20FlightCostsAuraAndFailsAtZero() {
        ServerPlayer dev = fresh();
        String out = run("{A} ; {P azure_storm} ; +as_fly_trigger ; w1");
        // The ability flag read from Dev must be set while the winds carry Dev and cleared once
        // they fail.
        assertTrue(out.contains("The winds carry you") && dev.m_150110_().f_35936_, out);
        assertEquals(94, aura());
        // Setting aura to 0 leaves the next upkeep unpaid; 40 ticks gives it time to come round.
        out = run("/scoreboard players set Dev un_origin.aura 0 ; w40");
        assertTrue(out.contains("The winds fail") && !dev.m_150110_().f_35936_, out);
        assertTrue(dev.m_21023_(MobEffects.f_19591_));
    }

    @Test
    void e28WhiteoutChillsAndTogglesOff() {
        fresh();
        run("{A} ; {P blizzard} ; {Z} ; +bz_storm_trigger ; w40");
        // The whiteout took 14 of the starting 100 aura over 40 ticks.
        assertEquals(86, aura());
        assertTrue(zombie().m_21023_(MobEffects.f_19597_) && zombie().m_21023_(MobEffects.f_19610_));
        assertTrue(run("+bz_storm_trigger ; w1").contains("The blizzard subsides."));
        String out = run("+bz_storm_trigger ; w1 ; -active.blizzard ; w1"); // the form ends with aura left
        assertTrue(out.contains("The blizzard subsides.") && !out.contains("aura depleted"), out);
    }

    @Test
    void e29CyclonePullsThenAbsoluteZero() {
        fresh();
        run("{Z} ; +bz_cyclone_trigger ; w60");
        float afterCyclone = zombie().m_21223_();
        assertTrue(afterCyclone < 20f, "cyclone " + afterCyclone);
        // Absolute zero is tried on a fresh zombie, so the cyclone's damage does not carry over.
        run("/kill @Z ; {Z} ; +bz_zero_trigger ; w1");
        assertEquals(8f, zombie().m_21223_(), 0.01); // 12, not frozen
        assertTrue(zombie().m_21023_(MobEffects.f_19597_));
    }
}
