/*
 * Checks Shadow Flame's charged bolt and Spectral Claw's grip and throw, reading the zombie's
 * values, its position and the un_origin.aura score. Each test starts with freshAura from E3Jobs,
 * which resets Dev, clears leftover missiles, hands and barriers, and gives 100 aura.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** JOBS.md E3-23, E3-24: Shadow Flame's bolt and Spectral Claw's grip and throw. */
class E3ClawFlameTest extends E3Jobs {

    @Test
    void e3_23ShadowFlameBolt() {
        freshAura();
        run("{Z} ; {C sf 40} ; w10");
        assertEquals(11.6f, zombie().m_21223_(), 0.01);
        assertTrue(zombie().m_20094_() > 0, "set on fire");
        // A 40-tick charge at −1 per 10 ticks costs 4: 100 − 4 = 96.
        assertEquals(96, score("Dev", "un_origin.aura"));
        String out = run("+sf_charging ; w1");
        assertTrue(out.contains("✖ Flame Bolt recharging"), out);
        // Firing while recharging refunds 14: 96 + 14 = 110.
        assertEquals(110, score("Dev", "un_origin.aura"));       // refund 14
        run("w60 ; {C sf 220}");
        // The 220-tick charge costs 22 from 110, giving 88, so the cost keeps running after the
        // charge stops growing.
        assertEquals(88, score("Dev", "un_origin.aura"));        // held past the 200-tick cap, still −1 per 10 t
    }

    @Test
    void e3_24GripAndThrow() {
        freshAura();
        String out = run("{P spectral_claw} ; +sc_grip_trigger ; w1");
        assertTrue(out.contains("The claw closes on empty air"), out);
        // A grip with nothing in reach refunds 22: 100 + 22 = 122.
        assertEquals(122, score("Dev", "un_origin.aura"));       // refund 22
        run("{A} ; {Z} ; +sc_grip_trigger ; w40");
        assertEquals(14f, zombie().m_21223_(), 0.01);
        assertTrue(zombie().m_20182_().f_82481_ < 3.0);           // dragged in
        run("+sc_throw_trigger ; w10");
        assertEquals(9.5f, zombie().m_21223_(), 0.01);
        assertTrue(zombie().m_20182_().f_82481_ > 10);            // thrown
    }

    @Test
    void e3_24ThrowIntoAWall() {
        freshAura();
        // Places blocks at x 0, z 5 to 8, y 64 to 66. The same span is set back right after the
        // read below, so the wall does not stay in the world.
        for (int z = 5; z <= 8; z++) for (int y = 64; y <= 66; y++) player("Dev").m_9236_().m_7731_(new BlockPos(0, y, z), Blocks.f_50069_.m_49966_(), 3);
        run("{P spectral_claw} ; {Z} ; +sc_grip_trigger ; w2 ; +sc_throw_trigger ; w5");
        float health = zombie().m_21223_();
        for (int z = 5; z <= 8; z++) for (int y = 64; y <= 66; y++) player("Dev").m_9236_().m_7731_(new BlockPos(0, y, z), Blocks.f_50016_.m_49966_(), 3);
        assertEquals(20f - 3f - 3f - 5f, health, 0.01); // grip 3; throw 6 lands 3 in the grip's hurt time; wall 5
    }
}
