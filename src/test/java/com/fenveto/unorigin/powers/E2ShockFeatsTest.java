/*
 * Checks the Lightning, Livewire and Missile Punch powers and the milestone feats. Each test runs
 * console scripts as Dev and checks zombie values, effects, tags, chat text, scoreboard scores and
 * advancements. fresh runs before each test: it kills zombies and missiles, puts Dev at the origin
 * with look 0 0, clears Dev's effects, sets {PL 0}, waits 60, strips un_origin. tags and sets Dev
 * to 20. Several tests match exact message text in the string run returns, so rewording a message
 * breaks them.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.MissileEntity;
import com.fenveto.unorigin.entity.VineEntity;


import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** JOBS.md E2-28..E2-35: Lightning, Livewire, milestone feats, Missile Punch. */
class E2ShockFeatsTest extends ConsoleJobs {

    @BeforeEach
    void fresh() {
        run("/kill @e[type=minecraft:zombie] ; /kill @e[type=un_origin:missile] ; /tp Dev 0 64 0 ; look 0 0 ; /effect clear Dev ; {PL 0} ; wait 60");
        player("Dev").m_19880_().removeIf(t -> t.startsWith("un_origin."));
        run("wait 1");
        player("Dev").m_21153_(20f);
    }

    static Zombie zombie() {
        return near(Zombie.class).get(0);
    }

    @Test
    void e2_28ShockTouch() {
        run("{P lightning} ; {Z} ; +do_shock_touch ; w1");
        assertEquals(20f, zombie().m_21223_(), 0.01); // 3 blocks ahead is 3.07 from the eyes: out of the 3-block touch
        run("/tp @Z 0 64 2 ; +do_shock_touch ; w1");
        Zombie z = zombie();
        // Moved to 2 blocks, the touch lands: 20 − 7 = 13.
        assertEquals(13f, z.m_21223_(), 0.01);
        assertEquals(1, z.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(z.m_21023_(MobEffects.f_19613_));
    }

    @Test
    void e2_29CounterShockAndCircuitSense() {
        run("{P lightning} ; {PL 55} ; {Z} ; {H 4} ; w20");
        Zombie z = zombie();
        // 2 + 2 × 44 / 89 ≈ 2.99, so the expected value is about 17.01.
        assertEquals(20f - (2f + 2f * 44f / 89f), z.m_21223_(), 0.01);
        assertTrue(z.m_21023_(MobEffects.f_19619_)); // power level ≥ 50
        run("{H 5}"); // within the 20-tick retaliation cooldown? (20 ticks passed: strikes again)
        // Power level 40 is below the 50 threshold. With the zombie's effects cleared, 40 ticks
        // must pass without them coming back.
        run("{PL 40} ; /effect clear @Z ; w40");
        assertFalse(z.m_21023_(MobEffects.f_19619_));
    }

    @Test
    void e2_30BoltImpact() {
        run("{P lightning} ; {Z} ; key un_origin:lightning bolt ; w5");
        Zombie z = zombie();
        // fresh set power level 0, which gives the bolt 6: 20 − 6 = 14.
        assertEquals(14f, z.m_21223_(), 0.01); // power level 0: 6
        assertTrue(z.m_21023_(MobEffects.f_19597_) && z.m_21023_(MobEffects.f_19599_));
    }

    @Test
    void e2_31LivewireGuardAndChain() {
        run("{P livewire} ; {Z} ; /summon minecraft:zombie 2 64 4 {NoAI:1b} ; {H 4}");
        // The two zombies are told apart by an exact x of 0.0 for the {Z} one; the summoned one
        // sits at x 2.
        Zombie z = near(Zombie.class).stream().filter(e -> e.m_20185_() == 0.0).findFirst().get();
        Zombie other = near(Zombie.class).stream().filter(e -> e.m_20185_() != 0.0).findFirst().get();
        // The guarded hit takes 3: 20 − 3 = 17.
        assertEquals(17f, z.m_21223_(), 0.01);
        assertEquals(3, z.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(z.m_19880_().contains("un_origin.lw_charged"));
        run("w40");
        assertEquals(18.5f, other.m_21223_(), 0.01); // chain 1.5
        assertTrue(other.m_19880_().contains("un_origin.lw_charged"));
    }

    @Test
    void e2_32WallDomeBurst() {
        run("{P livewire} ; {Z} ; +lw_wall_trigger ; w1");
        Zombie z = zombie();
        assertEquals(17f, z.m_21223_(), 0.01);
        assertTrue(z.m_19880_().contains("un_origin.lw_charged"));
        run("w20 ; /tp @Z 0 64 3 ; +lw_dome_trigger ; w1");
        assertEquals(128, z.m_21124_(MobEffects.f_19603_).m_19564_());
        // The dome leaves exactly one VineEntity.
        assertEquals(1, near(VineEntity.class).size());
        run("w20");
        // Reset to 20, the zombie dies only if all three sites land: 8 + 8 + 10 = 26, which is
        // more than 20.
        z.m_21153_(20f);
        String out = run("+lw_burst_trigger ; w1");
        // Both texts must appear in the output, and the output doubles as the failure message.
        assertTrue(out.contains("Discharge!") && out.contains("Struck 1 charged"), out);
        assertFalse(z.m_6084_()); // wall site 8 + dome site 8 + burst 10
    }

    @Test
    void e2_32BurstWithNothingCharged() {
        String out = run("{P livewire} ; +lw_burst_trigger ; w1");
        assertFalse(out.contains("Discharge!"), out);
    }

    @Test
    void e2_33MilestoneFeats() {
        // Zeroing the three feat scores, then the point scores on the next line, lets the feats
        // fire again and the awarded points count from zero.
        run("/scoreboard players set Dev un_origin.feat_lvl2 0 ; /scoreboard players set Dev un_origin.feat_lvl5 0 ; /scoreboard players set Dev un_origin.adv_awaken 0");
        run("/scoreboard players set Dev un_origin.ability_pts 0 ; /scoreboard players set Dev un_origin.stat_pts 0");
        String out = run("{PL 55} ; w40");
        assertTrue(out.contains("Feat unlocked: Awakened Potential"), out);
        assertTrue(out.contains("Feat unlocked: Rising Force"), out);
        // The run unlocks two feats, worth 1 ability point and 2 stat points here.
        assertEquals(1, score("Dev", "un_origin.ability_pts"));
        assertEquals(2, score("Dev", "un_origin.stat_pts"));
        for (String a : new String[]{"awakening", "lvl2", "lvl5"})
            assertTrue(Advancement.find(new ResourceLocation("un_origin", a)).isDone(player("Dev")), a);
        // A second wait of 40 ticks must print no feat, so each feat fires once while its score
        // stays set.
        out = run("w40");
        assertFalse(out.contains("Feat unlocked"), out); // once only
    }

    @Test
    void e2_34HeadOfTheSnake() {
        // score may give null when Dev has no entry yet, hence the Integer and the fallback to 0
        // below.
        Integer before = score("Dev", "un_origin.ability_pts");
        String out = run("/summon un_origin:agent_leader 0 64 3 ; {X @u:agent_leader}");
        assertTrue(out.contains("Head of the Snake"), out);
        assertEquals((before == null ? 0 : before) + 1, score("Dev", "un_origin.ability_pts"));
    }

    @Test
    void e2_35MissilePunch() {
        String out = run("{P missile_punch} ; {Z} ; attack @Z");
        Zombie z = zombie();
        // 20 − 1 − 1.5 = 17.5, and the punch also fires exactly one MissileEntity.
        assertEquals(17.5f, z.m_21223_(), 0.01); // fist 1 + 1.5
        assertEquals(1, near(MissileEntity.class).size());
        out = run("+mp_jab_trigger ; w1");
        assertTrue(out.contains("⌖ Marked."), out);
        assertTrue(z.m_21023_(MobEffects.f_19619_));
        run("w20");
        assertEquals(0, near(MissileEntity.class).size()); // the micro's own hit fires no further micro
        // The reset to 20 and the m_7311_(0) call let the uppercut read as 20 − 6 = 14.
        z.m_21153_(20f);
        z.m_7311_(0);
        run("+mp_upper_trigger ; w1");
        assertTrue(z.m_21223_() <= 14f); // uppercut 6
        assertEquals(14f, z.m_21223_(), 0.01); // the uppercut's own hit is no punch: no +1.5
        assertEquals(1.05, z.m_20184_().f_82480_, 0.1);
        out = run("w40 ; +mp_swarm_trigger ; w1");
        assertTrue(out.contains("No swarm stitched into a mark."), out); // the jab's re-mark dropped the banked stack
        // Everything is cleared so the swarm stack starts with the first punch on a fresh target.
        run("/kill @e[type=minecraft:zombie] ; /kill @e[type=un_origin:missile] ; {Z}"); // a fresh target: the first punch marks it
        z = zombie();
        // Six rounds follow. Each one resets the zombie to 20, moves it back 3 ahead, punches,
        // kills the missile that spawned and waits 11 ticks; only the last round's output is
        // checked, for a stack of 6.
        for (int i = 0; i < 6; i++) { z.m_21153_(20f); out = run("/tp @Z 0 64 3 ; attack @Z ; /kill @e[type=un_origin:missile] ; w11"); }
        assertTrue(out.contains("Swarm primed (6)"), out);
        out = run("+mp_swarm_trigger ; w1");
        assertTrue(out.contains("Swarm released (6)"), out);
    }
}
