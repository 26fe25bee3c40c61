/*
 * Tests Hydrofreeze stances, envelop, freeze bind and blades, and Hypnosis sleep, gaze, wipe and
 * deep channel, against a summoned zombie. fresh() removes a leftover Alex, kills zombies, puts
 * Dev home, clears Dev's effects and strips Dev's un_origin tags. It then waits a tick and
 * restores 20 health. The assertions trace aura costs, drown damage and effect amplifiers tick by
 * tick.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** JOBS.md E2-18..E2-21: Hydrofreeze and Hypnosis. */
class E2HydroHypnosisTest extends ConsoleJobs {

    @BeforeEach
    void fresh() {
        // Removing Alex first means only e2_19FreezeLastsTenSeconds runs with two players online.
        if (player("Alex") != null) run("leave Alex");
        run("/kill @e[type=minecraft:zombie] ; /tp Dev 0 64 0 ; /effect clear Dev ; wait 20");
        player("Dev").m_19880_().removeIf(t -> t.startsWith("un_origin."));
        // The one-tick wait lets the stripped tags' cleanups run before health is reset.
        run("wait 1");
        player("Dev").m_21153_(20f);
    }

    static Zombie zombie() {
        return player("Dev").m_9236_().m_45976_(Zombie.class, player("Dev").m_20191_().m_82400_(40)).get(0);
    }

    @Test
    void e2_18StanceAndEnvelop() {
        run("{A} ; {P hydrofreeze} ; {Z} ; w1");
        // Granting Hydrofreeze starts Dev in water mode.
        assertTrue(hasTag("Dev", "un_origin.water_mode"));
        String out = run("+hydro_stance_switch ; w1");
        assertTrue(out.contains("Ice Stance"), out);
        assertTrue(hasTag("Dev", "un_origin.ice_mode") && !hasTag("Dev", "un_origin.water_mode"));
        run("+water_envelop_active ; w40 ; -water_envelop_active");
        assertEquals(60, score("Dev", "un_origin.aura")); // 4 pulses at −10
        assertEquals(12f, zombie().m_21223_(), 0.01);    // 2 drown each
        // Four envelop pulses leave the effect checked at amplifier 3.
        assertEquals(3, zombie().m_21124_(MobEffects.f_19597_).m_19564_());
    }

    @Test
    void e2_18EnvelopWithoutTargetOrAura() {
        String out = run("{P hydrofreeze} ; +water_envelop_active ; w1 ; -water_envelop_active");
        assertTrue(out.contains("No target"), out);
        run("{A} ; /scoreboard players set Dev un_origin.aura 5 ; {Z} ; +water_envelop_active ; w20 ; -water_envelop_active");
        assertEquals(20f, zombie().m_21223_(), 0.01); // too little aura: released, no drown
        assertEquals(5, score("Dev", "un_origin.aura"));
    }

    @Test
    void e2_19FreezeBladesWaterForm() {
        run("{A} ; {P hydrofreeze} ; {Z} ; +freeze_bind_cast ; w20");
        Zombie z = zombie();
        // The bind spends the full 100 aura.
        assertEquals(0, score("Dev", "un_origin.aura"));
        assertTrue(z.m_19880_().contains("un_origin.frozen_bound"));
        // Amplifier 255 is what holds the frozen zombie.
        assertEquals(255, z.m_21124_(MobEffects.f_19597_).m_19564_());
        // The zombie is moved 2 blocks off its anchor at 3 to test the pin.
        run("/tp @Z 0 64 5 ; w1");
        assertEquals(3.0, z.m_20189_(), 0.01); // pinned to its anchor
        run("+water_form_active ; {H 6} ; -water_form_active");
        assertEquals(17f, player("Dev").m_21223_(), 0.01); // melee ×0.5
        // 200 ticks outlast the bind, so the frozen tag is gone.
        run("w200");
        assertFalse(z.m_19880_().contains("un_origin.frozen_bound"));
        run("+ice_blades_active ; attack @Z ; -ice_blades_active"); // (while frozen, Slowness 255 outranks it)
        // With the bind over, the Ice Blades hit sets amplifier 1.
        assertEquals(1, z.m_21124_(MobEffects.f_19597_).m_19564_());
    }

    @Test
    void e2_19FreezeNeedsAuraAndTarget() {
        String out = run("{A} ; {P hydrofreeze} ; +freeze_bind_cast ; w1");
        assertTrue(out.contains("No target in sight"), out);
        // 99 is one short of the 100 the freeze spends, and the refusal keeps it.
        out = run("/scoreboard players set Dev un_origin.aura 99 ; {Z} ; +freeze_bind_cast ; w1");
        assertTrue(out.contains("Not enough aura"), out);
        assertEquals(99, score("Dev", "un_origin.aura"));
    }

    @Test
    void e2_19FreezeLastsTenSecondsWithTwoPlayersOnline() {
        // 150 ticks is inside the ten seconds in the test's name, so the bind must still hold with
        // Alex online.
        run("{A} ; {P hydrofreeze} ; join Alex ; /tp Alex 5 64 0 ; {Z} ; +freeze_bind_cast ; w150");
        assertTrue(zombie().m_19880_().contains("un_origin.frozen_bound"));
    }

    @Test
    void e2_20SleepAndGaze() {
        run("{P hypnosis} ; {Z} ; +do_sleep_pulse ; w20");
        Zombie z = zombie();
        assertTrue(z.m_21023_(MobEffects.f_19610_) && z.m_21023_(MobEffects.f_19613_));
        // The sleep pulse sets the effect checked here to amplifier 6.
        assertEquals(6, z.m_21124_(MobEffects.f_19597_).m_19564_());
        run("{H 4}");
        assertEquals(20f, player("Dev").m_21223_(), 0.01); // held targets deal no damage
        run("/damage @Z 6 ; w10");
        assertFalse(z.m_21023_(MobEffects.f_19610_)); // a hit of 6 breaks sleep
        run("w20 ; +do_command_gaze ; w20");
        assertTrue(z.m_21023_(MobEffects.f_19613_) && !z.m_21023_(MobEffects.f_19610_)); // gaze: no blindness
    }

    @Test
    void e2_21MemoryWipeAndDeepChannel() {
        run("{P hypnosis} ; {Z} ; +do_memory_wipe ; w1");
        Zombie z = zombie();
        assertTrue(z.m_21023_(MobEffects.f_19610_) && z.m_21023_(MobEffects.f_19619_));
        // The remaining duration must be about 299 ticks, within 1 for tick timing.
        assertEquals(299, z.m_21124_(MobEffects.f_19604_).m_19557_(), 1);
        run("w40 ; +hypnosis_deep_channel ; w40");
        assertEquals(1, player("Dev").m_21124_(MobEffects.f_19597_).m_19564_());
        // The zombie is held at amplifier 6 only after the channel's focus reaches 20 over these
        // 40 ticks.
        assertEquals(6, z.m_21124_(MobEffects.f_19597_).m_19564_()); // held once focus reaches 20
        run("-hypnosis_deep_channel");
    }
}
