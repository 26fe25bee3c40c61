/*
 * Checks spikes and telekinesis through scripted runs that start from clean(). The assertions read
 * counts of spike and falling-block entities near Dev, the zombie's state and the aura score.
 * Several tests reject or refund a press and then assert that the aura score is unchanged. Tests
 * that lift or drop blocks put stone back at 0, 63, -1, or clear the landing spot, so later tests
 * start on the same floor.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.entity.SpikeEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

/** JOBS.md E4-1, E4-2 (SpikesEvents), E4-5..E4-8 (TelekinesisEvents). */
class E4SpikesTelekinesisTest extends E4Jobs {

    @Test
    void e1RowEruptsAndVolleyNeedsGroundAtTheAim() {
        clean();
        run("{A} ; {P spikes} ; {Z} ; +spike_shot_trigger ; w20");
        // count() keeps only entities within 64 blocks of Dev that pass Entity::m_6084_, so spikes
        // that are gone do not add to this total of eight.
        assertEquals(8, count(SpikeEntity.class));
        assertEquals(15.5f, zombie().m_21223_());
        String out = run("+spike_volley_trigger ; w1");
        assertTrue(out.contains("No ground there to erupt."), out);
        assertEquals(118, aura());
        // Aiming down at 40 gives the volley ground to erupt on, which the first volley lacked.
        // The five counted next are the whole total, so none of the shot's eight are still
        // counted.
        run("w20 ; look 0 40 ; +spike_volley_trigger ; w1");
        assertEquals(5, count(SpikeEntity.class));
    }

    @Test
    void e1SpikesInTheAirRefund() {
        clean();
        // Dev is placed 6 blocks above the floor, so the shot finds no ground under Dev; no spike
        // is spawned and the aura score ends at 110.
        String out = run("{A} ; {P spikes} ; /tp Dev 0 70 0 ; +spike_shot_trigger ; w1");
        assertTrue(out.contains("Spikes need solid ground beneath you."), out);
        assertEquals(110, aura());
        assertEquals(0, count(SpikeEntity.class));
    }

    @Test
    void e2RedirectFliesSixSpikesAndFieldAnchorsAtTheAim() {
        clean();
        run("{A} ; {P spikes} ; +spike_redirect_trigger ; w10");
        assertEquals(6, count(SpikeEntity.class));
        // Every spike's m_20189_ must be above 3, which puts all six ahead of Dev along the look.
        assertTrue(player("Dev").m_9236_().m_45976_(SpikeEntity.class, player("Dev").m_20191_().m_82400_(64))
                .stream().allMatch(s -> s.m_20189_() > 3), "spikes fly ahead");
        run("w40 ; +spike_field_trigger ; w1");
        // The aura score is 134 after both field presses. Only after the downward aim and 13 more
        // ticks are four spikes counted.
        assertEquals(134, aura());
        run("look 0 40 ; +spike_field_trigger ; w13");
        assertEquals(134, aura());
        assertEquals(4, count(SpikeEntity.class));
    }

    @Test
    void e5SneakLevitatesThenAttackHurlsAndUseReleases() {
        clean();
        String out = run("{A} ; {P telekinesis} ; {Z} ; sneak on ; +tk_force_trigger ; w20");
        assertTrue(out.contains("⚙ Levitating target"), out);
        // Kept in a variable because the same zombie is levitated and then hurled, and the later
        // reads must refer to it.
        Zombie z = zombie();
        assertTrue(z.m_20186_() > 64.2, "held up " + z.m_20186_());
        out = run("sneak off ; attack @Z ; w5");
        assertTrue(out.contains("⚙ Hurled away"), out);
        assertEquals(16.6f, z.m_21223_(), 0.01);
        assertTrue(z.m_20189_() > 10, "hurled " + z.m_20189_());
        // A fresh zombie is summoned so that the release check starts from an unhurt target, and
        // the release must leave it at 20.
        out = run("/kill @Z ; {Z} ; sneak on ; +tk_force_trigger ; w5 ; use @Z");
        assertTrue(out.contains("⚙ Released in place"), out);
        assertEquals(20f, zombie().m_21223_());
    }

    @Test
    void e5PlainForceThrowsTheAimedTarget() {
        clean();
        run("{A} ; {P telekinesis} ; {Z} ; +tk_force_trigger ; w1");
        assertTrue(zombie().m_21223_() < 20f && zombie().m_20184_().f_82481_ > 1, "thrown");
    }

    @Test
    void e6SneakLiftsTheBlockAndAttackHurlsIt() {
        clean();
        String out = run("{A} ; {P telekinesis} ; /tp Dev 0 64 -1 ; look 0 70 ; sneak on ; +tk_force_trigger ; w1 ; look 0 0 ; w10");
        assertTrue(out.contains("⚙ Levitating block"), out);
        // get(0) takes the first falling block within 16 blocks, which the lift at look 0 70
        // created below Dev.
        FallingBlockEntity fb = player("Dev").m_9236_().m_45976_(FallingBlockEntity.class, player("Dev").m_20191_().m_82400_(16)).get(0);
        assertTrue(fb.m_20186_() > 63.5, "held " + fb.m_20182_());
        out = run("sneak off ; attack @e[type=minecraft:falling_block,limit=1] ; w3");
        assertTrue(out.contains("⚙ Block hurled"), out);
        assertTrue(fb.m_20189_() > 8, "hurled " + fb.m_20182_());
        // Puts stone back at 0, 63, -1, under Dev's spot, so the next test finds the floor whole.
        player("Dev").m_9236_().m_7731_(new BlockPos(0, 63, -1), Blocks.f_50069_.m_49966_(), 3);
    }

    @Test
    void e6SneakPressDropsTheLiftedBlock() {
        clean();
        run("{A} ; {P telekinesis} ; /tp Dev 0 64 -1 ; look 0 70 ; sneak on ; +tk_force_trigger ; w1 ; look 0 -30 ; w10");
        FallingBlockEntity fb = player("Dev").m_9236_().m_45976_(FallingBlockEntity.class, player("Dev").m_20191_().m_82400_(16)).get(0);
        // The floor under Dev is restored while the block is still held, before the sneak press
        // that lets it go.
        player("Dev").m_9236_().m_7731_(new BlockPos(0, 63, -1), Blocks.f_50069_.m_49966_(), 3);
        assertTrue(run("+tk_force_trigger ; w40").contains("Levitation released"));
        assertFalse(fb.m_6084_(), "hangs at " + fb.m_20182_());
        // The spot one block above where the block landed is set to f_50016_ to undo the landing.
        BlockPos landed = BlockPos.m_274446_(fb.m_20182_());
        player("Dev").m_9236_().m_7731_(new BlockPos(landed.m_123341_(), 64, landed.m_123343_()), Blocks.f_50016_.m_49966_(), 3);
    }

    @Test
    void e7CrushingFieldSlowsHurtsAndDrainsThenOrbitHitsClose() {
        clean();
        String out = run("{A} ; {P telekinesis} ; {Z} ; sneak on ; +tk_pressure_active ; w40");
        assertTrue(out.contains("⚙ Crushing field"), out);
        assertTrue(zombie().m_21223_() < 20f && zombie().m_21023_(MobEffects.f_19597_), "crushed");
        assertEquals(95, aura());
        out = run("sneak off ; -tk_pressure_active ; /kill @Z ; /summon minecraft:zombie 0 64 2 {NoAI:1b} ; +tk_orbit_trigger ; w40");
        assertTrue(out.contains("⚙ Telekinetic orbit"), out);
        // The orbit must take at least 2.3 from a zombie that starts at 20.
        assertTrue(zombie().m_21223_() <= 20f - 2.3f, "orbit hit " + zombie().m_21223_());
        run("+tk_orbit_trigger ; w1");
    }

    @Test
    void e8DominionHoldsThenSlams() {
        clean();
        String out = run("{A} ; {P telekinesis} ; {Z} ; +tk_dominion_trigger ; w70");
        assertTrue(out.contains("Cataclysm Slam"), out);
        // Expects exactly 9.2 off 20, within 0.01, after the 70-tick hold and the slam.
        assertEquals(20f - 9.2f, zombie().m_21223_(), 0.01);
        assertTrue(zombie().m_21023_(MobEffects.f_19597_));
    }
}
