/*
 * Tests targeted powers (arcroot, aura shred, conjured disks, contact shred, deadeye and demon
 * claw) by scripting Dev against a summoned zombie. The tests read the zombie's remaining health,
 * Dev's aura and HUD scores, and nearby beam entities. Where damage varies or may kill,
 * zombieDeadOrHurt() accepts any loss. Where it is exact, the asserted health is traced from fist,
 * stack and bonus damage.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.entity.HomingBeamEntity;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** JOBS.md E1-11, E1-12 (Arcroot), E1-15..E1-17 (AuraShred), E1-34..E1-36 (ConjureDisks,
 *  ContactShred), E1-39..E1-41 (Deadeye, DemonClaw). */
class E1TargetJobsTest extends E1Jobs {

    /**
     * Passes when zombie() finds no living zombie (null) or when the one it finds is below its
     * full 20.
     */
    static boolean zombieDeadOrHurt() {
        return zombie() == null || zombie().m_21223_() < 20f;
    }

    @Test
    void e11LashThenTetherDischarges() {
        fresh();
        // The 90-tick wait covers the tether's charge up to its discharge message.
        String out = run("{Z} ; +ar_lash_trigger ; w1 ; +ar_tether_trigger ; w90");
        assertTrue(out.contains("Capacitor discharge!") && zombieDeadOrHurt(), out);
        // With the zombie killed, the tether finds nothing to conduct through.
        assertTrue(run("/kill @Z ; w1 ; +ar_tether_trigger ; w1").contains("No conductor in reach."));
    }

    @Test
    void e12StormRootsErupt() {
        fresh();
        run("{Z} ; +ar_storm_trigger ; w40");
        assertTrue(zombieDeadOrHurt());
    }

    @Test
    void e15FistStackDetonatesAfterTheFuseAndTheFieldKeepsStacking() {
        fresh();
        // w51 runs one tick past the 50-tick fuse, so the single fist stack has detonated.
        run("{A} ; +has.aura_shred ; {Z} ; hold minecraft:air ; attack @Z ; w51");
        assertEquals(18.4f, zombie().m_21223_(), 0.01); // fist 1, then 1 stack × 0.6
        assertEquals(1, score("Dev", "un_origin.shred_hud"));
        // The held field adds 2 stacks each 8 ticks and restarts the 50-tick fuse; it goes off once the tag goes.
        run("+aura_shred_shred ; w40 ; -aura_shred_shred");
        // While the field is held, each sweep restarts the fuse, so none of the stacks has gone
        // off yet.
        assertEquals(18.4f, zombie().m_21223_(), 0.01);
        // Once the tag is removed, the last restarted fuse runs out within these 51 ticks.
        run("w51");
        assertEquals(12.4f, zombie().m_21223_(), 0.01); // 5 sweeps × 2 stacks × 0.6
    }

    @Test
    void e16ModeSwitchAndRedeemStoredAura() {
        fresh();
        // Stored aura is set to 40 directly, so the redeem has a known amount to restore.
        String out = run("{A} ; +has.aura_shred ; +aura_shred_mode_switch ; w1 ; /scoreboard players set Dev un_origin.stored_aura 40 ; +aura_shred_redeem_aura ; w1");
        assertTrue(out.contains("Redemption Mode") && out.contains("Restored 40 aura"), out);
        assertEquals(140, aura()); // the redeemed aura is not capped at 100
        // With the store emptied by the first redeem, a second one reports nothing to redeem.
        assertTrue(run("+aura_shred_redeem_aura ; w1").contains("No stored aura"));
    }

    @Test
    void e16AmplifierEndsAtLogout() {
        // 400 stored aura: temp_level +20 for 140 t; Alex logs out before it runs out.
        try {
            run("{Alex} ; /tag Alex add un_origin.has.aura_shred ; /scoreboard players set Alex un_origin.stored_aura 400 ; /tag Alex add un_origin.aura_shred_redeem_amp ; w1");
            assertEquals(20, score("Alex", "un_origin.temp_level"));
            // Leaving and rejoining must drop the amplifier, so temp_level reads 0.
            run("leave Alex ; join Alex ; w1");
            assertEquals(0, score("Alex", "un_origin.temp_level"));
        } finally {
            run("leave Alex");
        }
    }

    @Test
    void e17DetachOntoTheZombie() {
        fresh();
        String out = run("{A} ; +has.aura_shred ; {Z} ; +aura_shred_detach ; w1 ; +aura_shred_latch ; w20");
        assertTrue(out.contains("Detached onto"), out);
        run("/kill @Z ; w1");
        // With the zombie dead, the detach has no target.
        assertTrue(run("+aura_shred_detach ; w1").contains("No target to detach onto"));
    }

    @Test
    void e34HoverLiftsAndShieldCuts() {
        ServerPlayer dev = fresh();
        run("{A} ; {P conjure_disks} ; +conjure_disks_hover ; w20");
        // A y above 66 means the hover lifted Dev more than 2 blocks above the 64 where fresh()
        // puts Dev.
        assertTrue(dev.m_20186_() > 66, "y " + dev.m_20186_());
        run("+conjure_disks_shield ; /damage Dev 10");
        // Losing less than 10 health means the shield cut the 10-point /damage.
        assertTrue(dev.m_21233_() - dev.m_21223_() < 10f);
    }

    @Test
    void e34ShieldSendsAnArrowAwayOnce() {
        fresh();
        // The arrow is summoned 3 blocks ahead of Dev with motion toward Dev.
        run("{A} ; {P conjure_disks} ; +conjure_disks_shield ; /summon minecraft:arrow 0 65.5 3 {Motion:[0.0,0.0,-1.0]} ; w40");
        // 97 means turning the arrow away cost 3 aura, paid once over the 40 ticks.
        assertEquals(97, aura());
    }

    @Test
    void e35LaunchedDiskHits() {
        fresh();
        String out = run("{A} ; {P conjure_disks} ; {Z} ; +conjure_disk_launch ; w20");
        // After the launch, two of the three disks are still free.
        assertTrue(out.contains("[Disks] 2/3 free"), out);
        // The disk hit for 7, leaving 13 of 20.
        assertEquals(13f, zombie().m_21223_());
    }

    @Test
    void e36MarksRuptureThenGripAndRake() {
        fresh();
        run("{P contact_shred} ; {Z} ; attack @Z ; w100 ; +contact_shred_grip ; w1 ; +contact_shred_rake ; w10");
        // Fist, rupture after the 100-tick wait, grip and rake together remove 6.5 of 20.
        assertEquals(13.5f, zombie().m_21223_());
    }

    @Test
    void e39MarkThenHomingBeam() {
        ServerPlayer dev = fresh();
        // The mark comes on its own within 12 ticks of the zombie appearing.
        assertTrue(run("{P deadeye} ; {Z} ; w12").contains("[Deadeye] Marked: "));
        run("+do_deadeye_beam ; w1");
        // A beam entity is within 30 blocks one tick after firing.
        assertFalse(dev.m_9236_().m_45976_(HomingBeamEntity.class, dev.m_20191_().m_82400_(30)).isEmpty());
        run("w20");
        // Within 20 more ticks the beam must take the zombie below half its 20.
        assertTrue(zombie().m_21223_() < 10f);
    }

    @Test
    void e40PulseOverloadAndBarrage() {
        fresh();
        String out = run("{P deadeye} ; {Z} ; +do_deadeye_pulse ; w1 ; +do_deadeye_overload ; w1");
        // The pulse acquired exactly the one summoned zombie.
        assertTrue(out.contains("1 targets acquired."), out);
        run("+deadeye_sniper ; w40 ; +do_deadeye_snipe ; +deadeye_barrage ; w20");
        // zombie() returns null once no living zombie is within 64 blocks, so the snipe and
        // barrage killed it.
        assertNull(zombie());
    }

    @Test
    void e41ClawLungeAndRipper() {
        fresh();
        run("{P demon_claw} ; {Z} ; attack @Z ; +do_demon_lunge ; w8 ; +do_ripper_slash ; w1");
        assertEquals(11f, zombie().m_21223_()); // fist 1 + claw 2; the lunge's 7 lands 6 in the fist's hurt time, with no claw bonus
    }
}
