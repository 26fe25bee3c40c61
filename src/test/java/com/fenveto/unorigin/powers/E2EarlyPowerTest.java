/*
 * Tests the early power set of punches, heals, stone skin, martyr and kicks, using console scripts
 * against a summoned zombie or a second player, Alex. Each test starts from fresh(), which clears
 * zombies and Dev's effects and removes the two stance tags the stone and martyr tests leave. It
 * then restores Dev to 20 health. The assertions trace exact health, velocity and effect
 * amplifiers from the damage figures in the inline comments.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.init.ModEffects;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** JOBS.md E2-1..E2-5: EarlyPowerEvents' punches, heals, stone and kicks. */
class E2EarlyPowerTest extends ConsoleJobs {

    @BeforeEach
    void fresh() {
        // stone_immovable and regen_martyr are removed here because e2_3 and e2_4 set them as
        // plain tags.
        run("/kill @e[type=minecraft:zombie] ; /effect clear Dev ; /tag Dev remove un_origin.stone_immovable ; /tag Dev remove un_origin.regen_martyr ; wait 20");
        player("Dev").m_21153_(20f);
    }

    static Zombie zombie() {
        // Takes the first zombie within 20 of Dev's bounding box; get(0) throws if there is none.
        return player("Dev").m_9236_().m_45976_(Zombie.class, player("Dev").m_20191_().m_82400_(20)).get(0);
    }

    @Test
    void e2_1ArmedPunches() {
        String out = run("{Z} ; +punch_haymaker_trigger ; w1 ; attack @Z");
        assertTrue(out.contains("⚡ Haymaker armed!"), out);
        Zombie z = zombie();
        assertEquals(11f, z.m_21223_(), 0.01); // fist 1 + haymaker 8 (level 1)
        // The haymaker's launch leaves these two velocity components at 1.6 and 0.5.
        assertEquals(1.6, z.m_20184_().f_82481_, 0.01);
        assertEquals(0.5, z.m_20184_().f_82480_, 0.01);
        out = run("w20 ; +punch_guardbreak_trigger ; w1 ; attack @Z");
        assertTrue(out.contains("Guard shattered!"), out);
        // w20 waits out the zombie's hurt time from the previous punch, so the next hit lands in
        // full.
        run("w20 ; /damage @Z 4");
        assertEquals(11f - 1.25f - 5f, z.m_21223_(), 0.01); // the breaking hit and 4 both ×1.25
        run("w20 ; +dizzy_spin_trigger ; w1 ; attack @Z");
        assertTrue(z.m_21023_(MobEffects.f_19604_));
        assertTrue(z.m_21023_(ModEffects.DISORIENTED.get()));
    }

    @Test
    void e2_2TriageAndAdrenaline() {
        run("{Alex} ; /damage Alex 10 ; /damage Dev 10 ; +heal_triage_trigger ; w1");
        // Triage heals Alex 3, from 10 to 13.
        assertEquals(13f, player("Alex").m_21223_(), 0.01);
        assertTrue(player("Dev").m_21023_(MobEffects.f_19613_));
        run("+regen_adrenaline_trigger ; w1");
        // Adrenaline heals Dev 4, from the 10 left after the /damage to 14.
        assertEquals(14f, player("Dev").m_21223_(), 0.01);
        assertTrue(player("Dev").m_21023_(MobEffects.f_19596_));
        run("leave Alex");
    }

    @Test
    void e2_3HardenAndImmovable() {
        String out = run("{A} ; {S stone_skin} ; {Z} ; +stone_harden_trigger ; w1 ; {H 10}");
        assertTrue(out.contains("■ Hardened!"), out);
        assertEquals(16f, player("Dev").m_21223_(), 0.01); // 10 × 0.4
        assertEquals(18.5f, zombie().m_21223_(), 0.01);    // reflect 1.5
        // w100 lets Harden run out before Immovable is tagged and Dev is hit again.
        run("w100 ; +stone_immovable ; w40 ; {H 8}");
        assertEquals(10f, player("Dev").m_21223_(), 0.01); // 8 × 0.75
        // Immovable leaves the checked effect on Dev at amplifier 9.
        assertEquals(9, player("Dev").m_21124_(MobEffects.f_19597_).m_19564_());
        // Harden and Immovable together cost 2 of the starting 100 aura.
        assertEquals(98, score("Dev", "un_origin.aura"));
    }

    @Test
    void e2_3ReflectLeavesTheArmedHaymaker() {
        run("{A} ; {S stone_skin} ; {Z} ; +stone_harden_trigger ; +punch_haymaker_trigger ; w1 ; {H 10}");
        Zombie z = zombie();
        // Health and velocity are read right after the reflect, before Dev's own punch.
        float reflected = z.m_21223_();
        double launched = z.m_20184_().f_82481_;
        run("w20 ; attack @Z ; w80"); // Harden runs out
        assertEquals(18.5f, reflected, 0.01); // reflect 1.5 only
        // The reflect must not set off the armed Haymaker's launch.
        assertEquals(0, launched, 0.01);
        assertEquals(18.5f - 1f - 8f, z.m_21223_(), 0.01); // the Haymaker is still armed for Dev's own punch
    }

    @Test
    void e2_4Martyr() {
        run("{A} ; {Alex} ; +regen_martyr ; /damage Alex 10");
        // Of the 10 aimed at Alex, 7 stays with Alex and 3 passes to Dev.
        assertEquals(13f, player("Alex").m_21223_(), 0.01);
        assertEquals(17f, player("Dev").m_21223_(), 0.01);
        run("w60");
        // Over 60 ticks, Martyr used 2 of the starting 100 aura.
        assertEquals(98, score("Dev", "un_origin.aura"));
        run("leave Alex");
    }

    @Test
    void e2_5Kicks() {
        run("{Z} ; +kick_axe_trigger ; w1");
        Zombie z = zombie();
        // The axe kick deals 5 and gives the effect at amplifier 1.
        assertEquals(15f, z.m_21223_(), 0.01);
        assertEquals(1, z.m_21124_(MobEffects.f_19597_).m_19564_());
        run("+kick_sweep_trigger ; w1");
        // The sweep raises the same effect to amplifier 2 and pushes the zombie along the velocity
        // component checked next.
        assertEquals(2, z.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(z.m_20184_().f_82481_ > 0);
    }
}
