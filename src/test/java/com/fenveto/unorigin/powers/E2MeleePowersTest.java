/*
 * Drives console scripts as the player Dev against a zombie to check the melee powers' damage,
 * burn time, reach and smelting figures. Each test feeds one command string to run, reads the
 * zombie back through near, and checks the numbers as arithmetic from a start of 20. fresh runs
 * before every test. It kills zombies, moves Dev to the origin, strips every tag starting with
 * un_origin. and sets Dev back to 20, so no power or target carries from one test to the next.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.CrescentEntity;


import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.ForgeMod;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** JOBS.md E2-12..E2-17: Flame Claw, Fusework, Hand Blade, Heat Palm. */
class E2MeleePowersTest extends ConsoleJobs {

    @BeforeEach
    void fresh() {
        // The tags are stripped only after this 20-tick wait, and the one-tick wait after
        // stripping lets the removal settle before Dev is set back to 20.
        run("/kill @e[type=minecraft:zombie] ; /tp Dev 0 64 0 ; wait 20");
        player("Dev").m_19880_().removeIf(t -> t.startsWith("un_origin."));
        run("wait 1");
        player("Dev").m_21153_(20f);
    }

    /**
     * Returns the first entry near gives and fails with an exception if the list is empty, so each
     * caller must have spawned a zombie first.
     */
    static Zombie zombie() {
        return near(Zombie.class).get(0);
    }

    @Test
    void e2_12FlameClaw() {
        run("{P flame_claw} ; {Z} ; attack @Z");
        Zombie z = zombie();
        assertEquals(17f, z.m_21223_(), 0.01); // fist 1 + claw 2
        assertEquals(60, z.m_20094_());        // burn 3 s
        run("/damage Dev 4 minecraft:in_fire");
        assertEquals(18f, player("Dev").m_21223_(), 0.01); // fire ×0.5
        // The 20-tick wait lets the claw hit's invulnerable time run out, so the ring's damage is
        // not swallowed.
        run("w20 ; +do_fire_ring ; w1");
        assertEquals(11f, z.m_21223_(), 0.01); // ring 6, with no claw bonus
        // Resetting to 20 lets the dash read cleanly as 20 − 8 = 12.
        z.m_21153_(20f);
        run("w20 ; /tp @Z 0 64 3 ; +do_blazing_rush ; w10");
        assertEquals(12f, z.m_21223_(), 0.01);  // dash 8, with no claw bonus
        // The 20-tick tolerance allows for the burn ticks spent during the w10 before the read.
        assertEquals(120, z.m_20094_() + 0, 20); // fire 6 s (less what has burnt)
    }

    @Test
    void e2_12SurgeBurnsHarder() {
        run("{P flame_claw} ; +flame_surge ; {Z} ; attack @Z");
        // 20 − 1 for the fist − 4 for the claw = 15; the surge doubles both the claw (2 to 4) and
        // the burn (60 to 120) compared with e2_12FlameClaw.
        assertEquals(15f, zombie().m_21223_(), 0.01); // claw 4
        assertEquals(120, zombie().m_20094_());
    }

    @Test
    void e2_13FuseworkPins() {
        run("{P fusework} ; {Z}");
        Zombie z = zombie();
        run("+fw_volley_trigger ; w20");
        float afterVolley = z.m_21223_();
        assertEquals(18f, afterVolley, 0.01); // needle 2 (the fan's other needles land in the invulnerable time)
        run("+fw_stitch_trigger ; w20");
        // This is only a bound: anything more than 4 below 18 means more than one pin popped.
        assertTrue(z.m_21223_() < afterVolley - 4, "" + z.m_21223_()); // pins pop at 4 each
        assertTrue(z.m_20184_().f_82480_ != 0 || z.m_20186_() >= 64);
    }

    @Test
    void e2_13SeamAndPunchPin() {
        run("{P fusework} ; {Z}");
        Zombie z = zombie();
        run("attack @Z ; w20 ; +fw_seam_trigger ; w20");
        assertEquals(20f - 1f - 7f, z.m_21223_(), 0.01); // fist 1; seam burst 5 + 2 for the punch's pin
    }

    @Test
    void e2_13OneNeedleOnePin() {
        // With its AI off, 10 blocks straight ahead, the zombie lies where only the middle needle
        // reaches it, so exactly one pin is placed.
        run("{P fusework} ; look 0 0 ; /summon minecraft:zombie 0 64 10 {NoAI:1b}"); // only the middle needle reaches it
        Zombie z = zombie();
        run("+fw_volley_trigger ; w20 ; +fw_stitch_trigger ; w20");
        assertEquals(20f - 2f - 4f, z.m_21223_(), 0.01); // needle 2, then its one pin pops for 4
        run("+fw_stitch_trigger ; w20");
        // The value staying at 14 after a second stitch shows the first stitch used up the pin.
        assertEquals(20f - 2f - 4f, z.m_21223_(), 0.01); // the stitch left no pin behind
    }

    @Test
    void e2_14HandBlade() {
        run("{P hand_blade} ; {Z} ; w1");
        // Reach is 3.5 with hand_blade, against 4.0 for hand_blade_form in e2_15HandBladeForm.
        assertEquals(3.5, player("Dev").m_21051_(ForgeMod.ENTITY_REACH.get()).m_22135_(), 0.001);
        run("+hand_thrust_trigger ; w10");
        Zombie z = zombie();
        // The thrust takes 9: 20 − 9 = 11.
        assertEquals(11f, z.m_21223_(), 0.01);
        assertTrue(z.m_21023_(MobEffects.f_19615_));
        assertEquals(1, z.m_21124_(MobEffects.f_19597_).m_19564_());
        run("+hand_release_trigger ; w1");
        // The release leaves exactly one CrescentEntity near Dev one tick later.
        assertEquals(1, near(CrescentEntity.class).size());
    }

    @Test
    void e2_15HandBladeForm() {
        run("{P hand_blade_form} ; {Z} ; w1 ; attack @Z");
        assertEquals(4.0, player("Dev").m_21051_(ForgeMod.ENTITY_REACH.get()).m_22135_(), 0.001);
        assertTrue(zombie().m_21023_(MobEffects.f_19615_));
    }

    @Test
    void e2_16HeatPalm() {
        run("{P heat_palm} ; {Z} ; attack @Z");
        Zombie z = zombie();
        assertEquals(17.5f, z.m_21223_(), 0.01); // fist 1 + 1.5
        run("w20 ; +heat_palm_strike ; w1");
        assertEquals(17.5f, z.m_21223_(), 0.01); // 3 blocks ahead is past the 3-block reach (3.07 from the eyes)
        // At 2 blocks ahead the strike reaches: 17.5 − 7 = 10.5.
        run("/tp @Z 0 64 2 ; +heat_palm_strike ; w1");
        assertEquals(10.5f, z.m_21223_(), 0.01); // strike 7
        // Expects 20 burn ticks, with a tolerance of 1 for the w1.
        assertEquals(20, z.m_20094_(), 1);
    }

    @Test
    void e2_17HeatPalmSmelting() {
        run("{P heat_palm} ; hold minecraft:raw_iron 4 ; +heat_palm_smelting ; w100 ; -heat_palm_smelting");
        // 100 ticks at one smelt per 30 ticks gives 3 smelts (at 30, 60 and 90), leaving 1 of the
        // 4 held.
        assertEquals(1, player("Dev").m_21205_().m_41613_()); // one each 30 t: 3 smelted
        // Sums the counts of every stack of Items.f_42416_ in f_35974_, so the output counts even
        // if it sits in several slots.
        assertEquals(3, player("Dev").m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == Items.f_42416_).mapToInt(s -> s.m_41613_()).sum());
    }
}
