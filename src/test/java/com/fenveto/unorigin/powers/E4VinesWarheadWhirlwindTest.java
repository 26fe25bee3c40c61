/*
 * Checks vine barrier, vines, volt deadeye, warhead and whirlwind through scripted runs that start
 * from clean(). Each test reads the zombie's state, the count of spike, vine or missile entities
 * within 64 blocks, or Dev's own state. Several steps depend on an earlier one in the same test,
 * such as the thornburst needing the mark that the dome left.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.entity.MissileEntity;
import com.fenveto.unorigin.entity.SpikeEntity;
import com.fenveto.unorigin.entity.VineEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

/** JOBS.md E4-20..E4-23 (VineBarrierEvents, VinesEvents), E4-24 (VoltDeadeyeEvents), E4-25, E4-26 (WarheadEvents), E4-27, E4-28 (WhirlwindEvents). */
class E4VinesWarheadWhirlwindTest extends E4Jobs {

    @Test
    void e20ThornsHurtTheAttackerAndWallRises() {
        clean();
        run("{P vine_barrier} ; {Z} ; {H 4} ; +vb_wall_trigger ; w20");
        // Thorns from the hit scripted by {H 4} leave the attacking zombie at 18, and the wall
        // then counts seven spikes.
        assertEquals(18f, zombie().m_21223_());
        assertEquals(7, count(SpikeEntity.class));
    }

    @Test
    void e21DomeWrapsAndMarksThenThornburstHitsTheMarked() {
        clean();
        run("{P vine_barrier} ; {Z} ; +vb_dome_trigger ; w20");
        assertTrue(zombie().m_19880_().contains("un_origin.vb_thorned") && zombie().m_21223_() <= 17f);
        assertEquals(1, count(VineEntity.class));
        // Read after the dome's own damage, so the burst is measured alone: it must take at least
        // 9 more, or the zombie must be gone.
        float before = zombie().m_21223_();
        run("+vb_burst_trigger ; w1");
        assertTrue(zombie() == null || zombie().m_21223_() <= before - 9f);
    }

    @Test
    void e22LashGrabsAndSqueezes() {
        clean();
        run("{S conjure_vines} ; {Z} ; +vl_on ; w40 ; -vl_on");
        assertTrue(zombie().m_21223_() < 20f && zombie().m_20186_() > 64.1, "lashed " + zombie().m_20182_());
    }

    @Test
    void e23EntangleSpikesAndGrasp() {
        clean();
        run("{S conjure_vines} ; {Z} ; +vine_entangle_trigger ; w20 ; +vine_spikes_trigger ; w20 ; +gg_on ; w40 ; -gg_on");
        assertTrue(zombie().m_21223_() < 20f, "hit " + zombie().m_21223_());
    }

    @Test
    void e24DeadeyeLocksTheTarget() {
        clean();
        String out = run("+has.volt_deadeye ; {Z} ; attack @Z ; w10");
        assertTrue(out.contains("⚡ Target locked"), out);
        long now = player("Dev").m_9236_().m_46467_();
        // The stasis-immune value in persistent data must lie more than 100 past the m_46467_
        // value read just before.
        assertTrue(zombie().getPersistentData().m_128454_("un_origin_stasis_immune") > now + 100);
    }

    @Test
    void e25FistsAddTwoAndRushHits() {
        clean();
        run("{P warhead} ; {Z} ; attack @Z");
        assertEquals(17f, zombie().m_21223_());
        assertTrue(zombie().m_20184_().f_82481_ > 0.3, "shoved");
        run("+wh_rush_trigger ; w20");
        // The rush must take the same zombie from 17 to 8 or below.
        assertTrue(zombie().m_21223_() <= 8f, "rush " + zombie().m_21223_());
    }

    @Test
    void e26UppercutLaunchesAndSlamRingsMissiles() {
        ServerPlayer dev = clean();
        run("{P warhead} ; {Z} ; +wh_upper_trigger ; w20");
        assertTrue(zombie().m_21223_() <= 12f, "uppercut " + zombie().m_21223_());
        run("+wh_slam_trigger ; w40");
        assertEquals(4, count(MissileEntity.class));
    }

    @Test
    void e27AirBlastHurtsSlowsAndThrowsThenCyclonePulls() {
        clean();
        run("{P whirlwind} ; {Z} ; +whirlwind_air_blast ; w1");
        assertEquals(13f, zombie().m_21223_());
        assertTrue(zombie().m_21023_(MobEffects.f_19597_) && zombie().m_20184_().f_82481_ > 1);
        // The zombie is summoned 6 blocks out with NoAI, so only the cyclone moves it, and it must
        // end closer than 6.
        run("/kill @Z ; w1 ; /summon minecraft:zombie 0 64 6 {NoAI:1b} ; +whirlwind_cyclone ; w40 ; -whirlwind_cyclone");
        assertTrue(zombie().m_20189_() < 6, "pulled " + zombie().m_20182_());
    }

    @Test
    void e28FlightLiftsAndShieldDeflectsArrows() {
        ServerPlayer dev = clean();
        run("{P whirlwind} ; +whirlwind_flight ; w20");
        assertTrue(dev.m_20186_() > 66, "flying " + dev.m_20186_());
        // An arrow is summoned 3 blocks out, moving toward Dev, while the shield is up. Dev must
        // still be at 20 afterwards.
        run("-whirlwind_flight ; w80 ; /tp Dev 0 64 0 ; +whirlwind_shield ; /summon minecraft:arrow 0 65 3 {Motion:[0.0,0.0,-1.0]} ; w5");
        assertEquals(20f, dev.m_21223_());
    }
}
