/*
 * Checks tremor, trick cooldowns and umbral shift through scripted runs that start from clean().
 * The assertions read the zombie, Dev's tags and visibility, the aura score, and for trick the
 * Palladium ability instances. The trick potential and the power level raised for one test are set
 * back to 0 at its end.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.ability.AbilityUtil;

import org.junit.jupiter.api.Test;

/** JOBS.md E4-15, E4-16 (TremorEvents), E4-17 (TrickCooldownEvents), E4-18, E4-19 (UmbralShiftEvents). */
class E4TremorUmbralTest extends E4Jobs {

    @Test
    void e15QuakeHurtsAndThrowsThenFaultLineSlows() {
        clean();
        run("{P tremor} ; {Z} ; +tm_quake_on ; w60 ; -tm_quake_on");
        assertTrue(zombie().m_21223_() < 20f && zombie().m_20189_() > 5, "quaked " + zombie().m_20182_());
        run("/kill @Z ; w1 ; {Z} ; +tm_fault_trigger ; w20");
        assertTrue(zombie().m_21223_() <= 14f && zombie().m_21023_(MobEffects.f_19597_), "fault " + zombie().m_21223_());
    }

    @Test
    void e16MagnitudeCostsSixAndCataclysmEighteen() {
        clean();
        String out = run("{P tremor} ; {Z} ; +tm_mag_trigger ; w1");
        assertTrue(out.contains("Magnitude Control engaged"), out);
        // Engaging Magnitude costs 6, taking the score from 100 to 94. The sneaking Cataclysm
        // burst later brings it to 76, which is 18 more.
        assertEquals(94, aura());
        run("+tm_burst_trigger ; w20");
        assertTrue(zombie().m_21223_() < 20f, "burst");
        run("sneak on ; +tm_burst_trigger ; w80 ; sneak off ; -tm_mag_on");
        assertEquals(76, aura());
    }

    @Test
    void e17TrickCutsAFreshStaticCooldown() {
        ServerPlayer dev = clean();
        run("/unorigin potential trick 10 ; {PL 100} ; {S lightning} ; key un_origin:lightning bolt ; w1");
        // Takes the first ability instance with a positive cooldown as the bolt just fired.
        // orElseThrow fails the test if nothing is cooling down.
        AbilityInstance bolt = AbilityUtil.getInstances(dev).stream()
                .filter(i -> i.cooldown > 0).findFirst().orElseThrow();
        // One tick after firing, the cooldown must lie between 55 and 60.
        assertTrue(bolt.cooldown <= 60 && bolt.cooldown >= 55, "cooldown " + bolt.cooldown);
        run("/unorigin potential trick 0 ; {PL 0}");
    }

    @Test
    void e18DiveCostsEightPhasesAndEmergesOnSecondPress() {
        ServerPlayer dev = clean();
        run("{P umbral_shift} ; +us_dive_trigger ; w40");
        assertTrue(hasTag("Dev", "un_origin.us_phased") && dev.m_20145_(), "phased, invisible");
        // Eight aura is spent over the 40 ticks of the dive, from 100 to 92.
        assertEquals(92, aura());
        run("+us_dive_trigger ; w1");
        assertFalse(hasTag("Dev", "un_origin.us_phased"));
        assertFalse(dev.m_20145_());
    }

    @Test
    void e18PhasedTagWithoutGlideStateSurfacesTheDiver() {
        ServerPlayer dev = clean();
        // Dev is only tagged as phased, 4 blocks below the floor, without diving. The code must
        // drop the tag and leave Dev at 64 or above.
        run("{P umbral_shift} ; /tp Dev 0 60 0 ; +us_phased ; w1");
        assertFalse(hasTag("Dev", "un_origin.us_phased"));
        assertTrue(dev.m_20186_() >= 64, "left in the ground at " + dev.m_20182_());
    }

    @Test
    void e19EruptionHurtsBlindsAndSlows() {
        clean();
        String out = run("{P umbral_shift} ; {Z} ; +us_assault_trigger ; w1");
        assertTrue(out.contains("Shadow Eruption"), out);
        assertEquals(7f, zombie().m_21223_());
        assertTrue(zombie().m_21023_(MobEffects.f_19610_) && zombie().m_21023_(MobEffects.f_19597_));
    }
}
