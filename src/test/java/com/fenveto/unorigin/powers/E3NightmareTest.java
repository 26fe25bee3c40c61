/*
 * Checks the Nightmare power's fear field, hallucination and panic, reading effects and motion on
 * the nearest living zombie after fresh. The hallucination depends on Dev's pitch: with look 0 0
 * it misses a zombie 3 blocks ahead, so the script tilts the look before trying again.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

/** JOBS.md E3-3, E3-4: NightmareEvents' fear field, hallucination and panic. */
class E3NightmareTest extends E3Jobs {

    @Test
    void e3_3FearField() {
        fresh();
        run("{P nightmare} ; {Z} ; +nightmare_field ; w40");
        Zombie z = zombie();
        assertTrue(z.m_21023_(MobEffects.f_19597_));
        assertTrue(z.m_21023_(MobEffects.f_216964_));
    }

    @Test
    void e3_4HallucinateAndPanic() {
        fresh();
        // At 3 blocks with look 0 0 the zombie's middle lies 12° below the look, outside the 10° cone.
        String out = run("{P nightmare} ; {Z} ; +nightmare_hallucinate ; w1");
        assertTrue(out.contains("[Nightmare] No target in sight."), out);
        // After a miss the trigger tag is gone.
        assertFalse(hasTag("Dev", "un_origin.nightmare_hallucinate"));
        // At pitch 12 the look passes through the zombie's middle, inside the cone.
        run("look 0 12 ; +nightmare_hallucinate ; w1");
        Zombie z = zombie();
        assertEquals(1, z.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(z.m_21023_(MobEffects.f_216964_) && z.m_21023_(MobEffects.f_19610_) && z.m_21023_(MobEffects.f_19613_));
        // A fresh zombie lets the panic's push and slowness be read without the hallucination's
        // effects.
        run("/kill @e[type=minecraft:zombie] ; {Z} ; +nightmare_panic ; w1");
        z = zombie();
        assertTrue(z.m_20184_().f_82481_ > 0.3, "pushed away");
        assertEquals(1, z.m_21124_(MobEffects.f_19597_).m_19564_());
    }
}
