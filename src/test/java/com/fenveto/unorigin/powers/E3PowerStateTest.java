/*
 * Checks how power state is handled. It covers tag cleanup across a logout and rejoin, armour and
 * speed from potentials, removing tags for a power the player no longer holds, and recovery
 * healing with effect trimming. Tests run console scripts as Dev, or as a second player Alex who
 * joins and leaves, then read attributes, tags and effects back.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** JOBS.md E3-9, E3-10, E3-11, E3-18: logout cleanup, scaling from potentials, tag reconcile, recovery. */
class E3PowerStateTest extends E3Jobs {

    @Test
    void e3_9LogoutClearsPowerTags() {
        run("join Alex ; /tag Alex add un_origin.active.speed ; /tag Alex add un_origin.ms_twin_trigger ; /tag Alex add un_origin.tk.orbit ; /tag Alex add un_origin.ember_declined");
        String out = run("leave Alex ; join Alex ; /tag Alex list");
        // Of the four tags added, only ember_declined survives the rejoin.
        assertTrue(out.contains("Alex has 1 tags: un_origin.ember_declined"), out);   // tk.orbit gone too (the mended MODE_TAGS entry)
        // Alex leaves again so no second player stays online for later tests.
        run("leave Alex");
    }

    @Test
    void e3_10ArmourAndSpeedFromPotentials() {
        fresh();
        run("/unorigin potential defense 10 ; /unorigin potential speed 10 ; {PL 100} ; w10");
        // With defense and speed potentials at 10 and power level 100, the reads are 16 and 0.16.
        assertEquals(16, player("Dev").m_21230_());
        assertEquals(0.16, player("Dev").m_21133_(Attributes.f_22279_), 0.001);
    }

    @Test
    void e3_11StripTagsOfUnheldPowers() {
        fresh();
        // With the power removed, both tags are gone after 20 ticks; with it set again below, the
        // same tags stay.
        run("/superpower remove un_origin:tremor Dev ; +active.tremor ; +tm_quake_on ; w20");
        assertFalse(hasTag("Dev", "un_origin.active.tremor"));
        assertFalse(hasTag("Dev", "un_origin.tm_quake_on"));
        run("{S tremor} ; +active.tremor ; +tm_quake_on ; w20");
        assertTrue(hasTag("Dev", "un_origin.active.tremor"));
        assertTrue(hasTag("Dev", "un_origin.tm_quake_on"));
        // The power is removed again so it does not carry into other tests.
        run("/superpower remove un_origin:tremor Dev");
    }

    @Test
    void e3_18RecoveryRegenAndEffectTrim() {
        fresh();
        run("/unorigin potential recovery 10 ; {PL 100} ; /damage Dev 10 ; /effect give Dev minecraft:poison 20 ; w80");
        // 10 damage from 20 leaves 10, so reading above 12 after 80 ticks means the healing outran
        // the poison.
        assertTrue(player("Dev").m_21223_() > 12f, "healed past the poison");
        // Poison for 20 seconds is 400 ticks, and 80 ticks later it would be 320 left untouched;
        // anything below 320 means the time was cut.
        assertTrue(player("Dev").m_21124_(MobEffects.f_19614_).m_19557_() < 320, "poison shortened");
    }
}
