/*
 * Checks synthetic passives, tempest claws and time manipulation through scripted runs that start
 * from clean(). The assertions read the zombie's m_21223_ value, positions, motion, tags, effects
 * and the aura score after scripted waits. Synthetic passives are removed again within the same
 * test. Flight flags and wall blocks set by a test are undone before its checks, so the shared
 * player and world return to their earlier state.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** JOBS.md E4-3, E4-4 (SyntheticPassiveEvents), E4-9..E4-11 (TempestClawsEvents), E4-12..E4-14 (TimeManipulationEvents). */
class E4TempestTimeTest extends E4Jobs {

    @Test
    void e3SyntheticRegenerationHeals() {
        ServerPlayer dev = clean();
        run("/unorigin synthetic add regeneration ; {PL 55} ; /damage Dev 6 ; w80");
        assertTrue(dev.m_21223_() > 14f, "healed to " + dev.m_21223_());
        run("/unorigin synthetic remove regeneration ; /unorigin synthetic add speed ; sprint on ; w10");
        // Sampled while sprinting. The later read, after sprint off, must be lower, so the boost
        // applies only while sprinting.
        double sprinting = dev.m_21133_(Attributes.f_22279_);
        run("sprint off ; w10 ; /unorigin synthetic remove speed");
        assertTrue(sprinting > dev.m_21133_(Attributes.f_22279_), "sprint speed " + sprinting);
    }

    @Test
    void e4SyntheticLightningShocksTheAttackerAndFlameClawBurns() {
        clean();
        run("/unorigin synthetic add lightning ; /unorigin synthetic add flame_claw ; {Z} ; {H 4}");
        // What the zombie lost to the shock is kept so that the attack check below can require at
        // least 1 more beyond it.
        float shocked = 20f - zombie().m_21223_();
        assertTrue(shocked >= 1.2f, "shock " + shocked);
        run("w20 ; attack @Z");
        assertTrue(zombie().m_21223_() < 20f - shocked - 1f, "fist bonus " + zombie().m_21223_());
        run("/unorigin synthetic remove lightning ; /unorigin synthetic remove flame_claw");
    }

    @Test
    void e9ClawsFlyBleedAndDrainInFlight() {
        ServerPlayer dev = clean();
        run("+has.tempest_claws ; {Z} ; attack @Z ; w40");
        assertTrue(hasTag("Dev", "un_origin.tempest_flight_active"));
        assertTrue(zombie().m_21223_() <= 20f - 4f - 1.5f, "claw + bleed " + zombie().m_21223_());
        assertTrue(dev.m_21023_(MobEffects.f_19596_));
        // Set true for the 20-tick wait only and then set back, so only that window counts toward
        // the drain checked next.
        dev.m_150110_().f_35935_ = true;
        run("w20");
        dev.m_150110_().f_35935_ = false;
        assertEquals(96, aura());
    }

    @Test
    void e10WhirlwindClawDashesAndDiveRisesThenStrikes() {
        ServerPlayer dev = clean();
        run("+has.tempest_claws ; {Z} ; +tempest_whirlwind_claw ; w20");
        assertTrue(zombie().m_21223_() <= 12f, "dash hit " + zombie().m_21223_());
        assertTrue(dev.m_20189_() > 20, "dashed " + dev.m_20189_());
        run("/kill @Z ; /tp Dev 0 64 0 ; /summon minecraft:zombie 0 64 3 {NoAI:1b} ; look 0 90 ; +tempest_dive ; w1");
        // One tick after the dive, the upward value must be exactly 1.1, before any strike
        // happens.
        assertEquals(1.1, dev.m_20184_().f_82480_, 1e-9);
        // Held in a variable so the check after the wait still reads this zombie after it dies,
        // when zombie() would no longer find it.
        Zombie z = zombie();
        run("w40");
        // The zombie counts as struck either if it is dead or if it carries f_19597_.
        assertTrue(!z.m_6084_() || z.m_21023_(MobEffects.f_19597_), "struck");
    }

    @Test
    void e11PredatorChasesAndCyclonePullsAndDrains() {
        ServerPlayer dev = clean();
        // The cyclone is stopped right after 20 ticks, which fixes the drain at the 94 checked
        // below.
        run("+has.tempest_claws ; /summon minecraft:zombie 0 64 5 {NoAI:1b} ; +tempest_cyclone ; w20 ; -tempest_cyclone");
        assertTrue(zombie().m_20189_() < 4 && zombie().m_21223_() < 20f, "pulled " + zombie().m_20182_());
        assertEquals(94, aura());
        String out = run("/kill @Z ; w1 ; +tempest_predator ; w1");
        assertTrue(out.contains("No target in range."), out);
        run("{Z} ; +tempest_predator ; w10");
        assertTrue(zombie().m_21223_() < 20f && dev.m_20189_() > 1, "chase strike");
    }

    @Test
    void e12FlowAcceleratesThenSneakDecelerates() {
        ServerPlayer dev = clean();
        run("{P time_manipulation} ; {Z} ; +tm_flow_start ; w40");
        assertTrue(hasTag("Dev", "un_origin.tm_accel") && dev.m_21023_(MobEffects.f_19596_));
        assertEquals(96, aura());
        run("sneak on ; +tm_flow_start ; w40");
        assertTrue(hasTag("Dev", "un_origin.tm_decel") && zombie().m_21023_(MobEffects.f_19597_));
        assertEquals(90, aura());
    }

    @Test
    void e13StanceFreezeAtTheAimedGroundAndRewind() {
        clean();
        String out = run("{P time_manipulation} ; {Z} ; +tm_stance_switch ; w1 ; look 0 30 ; +tm_freeze ; w1");
        assertTrue(out.contains("⌛ Offense Stance"), out);
        assertTrue(zombie().m_19880_().contains("un_origin.time_frozen") && zombie().m_21525_());
        out = run("+tm_rewind ; w1");
        assertFalse(out.contains("!"), out);
    }

    @Test
    void e13FreezingTwiceStillRestoresAiAndGravity() {
        clean();
        // A zombie summoned with NoGravity is frozen twice. After 200 ticks, the m_21525_ and
        // m_20068_ checks expect its summoned state back.
        run("{P time_manipulation} ; /summon minecraft:zombie 0 64 3 {NoGravity:1b} ; look 0 30 ; +tm_freeze ; w1 ; +tm_freeze ; w200");
        assertFalse(zombie().m_21525_(), "AI left off");
        assertTrue(zombie().m_20068_(), "gravity forced on");
    }

    @Test
    void e14BlinkStrikeAndDelayedRefundWithoutTarget() {
        ServerPlayer dev = clean();
        run("{P time_manipulation} ; {Z} ; +tm_strike ; w1");
        // The 0.7 tolerance around 12 lets the blink strike's damage vary a little.
        assertEquals(12f, zombie().m_21223_(), 0.7);
        assertTrue(zombie().m_20184_().f_82479_ > 0.5, "knocked back " + zombie().m_20184_());
        run("/kill @Z ; w1 ; /tp Dev 0 64 0 ; {Z} ; +tm_delayed ; w1");
        // The delayed strike takes only 2 at once. After 60 more ticks the stored blow must bring
        // the zombie to 12 or below.
        assertEquals(18f, zombie().m_21223_());
        run("w60");
        assertTrue(zombie().m_21223_() <= 12f, "stored blow " + zombie().m_21223_());
        run("/kill @Z ; /tp Dev 0 64 0 ; look 0 0 ; +tm_shift ; w1");
        assertTrue(dev.m_20189_() > 3, "blinked " + dev.m_20182_());
        assertTrue(dev.m_20186_() < 64.5, "blinked up " + dev.m_20182_());
        run("+tm_strike ; w1 ; +tm_delayed ; w1");
        // Both presses are made with no zombie left, and the run ends with the aura score at 190.
        assertEquals(190, aura());
    }

    @Test
    void e14BlinkDownAtAWallKeepsTheFeetOnTheFloor() {
        ServerPlayer dev = clean();
        // A stone wall at z 3, from y 64 to 66, stands in the blink path. It is removed before the
        // check so it cannot affect later tests.
        for (int y = 64; y <= 66; y++) dev.m_9236_().m_7731_(new BlockPos(0, y, 3), Blocks.f_50069_.m_49966_(), 3);
        run("{P time_manipulation} ; look 0 20 ; +tm_shift ; w2");
        for (int y = 64; y <= 66; y++) dev.m_9236_().m_7731_(new BlockPos(0, y, 3), Blocks.f_50016_.m_49966_(), 3);
        assertTrue(dev.m_20186_() >= 64 && dev.m_20189_() > 2, "blinked into the floor " + dev.m_20182_());
    }
}
