/*
 * Covers energy conduit links and channels, explosion blasts and the explosive missile powers.
 * Tests run console scripts and count link and missile entities near Dev. fresh() runs before each
 * test: it kills zombies, links and missiles, waits 130 ticks, strips Dev's un_origin tags and
 * resets Dev to 20 health. Aura is read through score(), and the assertions trace it from the 100
 * that {A} sets.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.LinkEntity;
import com.fenveto.unorigin.entity.MissileEntity;


import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** JOBS.md E2-6..E2-11: Energy Conduit links and channels, Explosion blasts, explosive missiles. */
class E2ConduitExplosionTest extends ConsoleJobs {

    @BeforeEach
    void fresh() {
        // The 130-tick wait runs before the tags are stripped, so anything still timed from the
        // previous test plays out first.
        run("sneak off ; /kill @e[type=minecraft:zombie] ; /kill @e[type=un_origin:link] ; /kill @e[type=un_origin:missile] ; wait 130");
        player("Dev").m_19880_().removeIf(t -> t.startsWith("un_origin."));
        player("Dev").m_21153_(20f);
    }

    static Zombie zombie() {
        // Returns the first zombie near() lists; get(0) throws on an empty list, so each caller
        // needs a zombie alive.
        return near(Zombie.class).get(0);
    }

    @Test
    void e2_6LassoLinksAndSneakSevers() {
        run("{A} ; {P energy_conduit} ; {Z} ; +ec_lasso_trigger ; w20");
        assertEquals(1, near(LinkEntity.class).size());
        // The linked zombie carries the aura_linked tag while the link lasts.
        assertTrue(zombie().m_19880_().contains("un_origin.aura_linked"));
        run("w20");
        assertTrue(zombie().m_21023_(MobEffects.f_19619_)); // refreshed every 20 link ticks
        // With Dev sneaking, the lasso trigger severs the most recent link instead of casting one.
        String out = run("sneak on ; +ec_lasso_trigger ; w1");
        assertTrue(out.contains("Most recent Aura Link severed."), out);
        assertEquals(0, near(LinkEntity.class).size());
        assertEquals(108, score("Dev", "un_origin.aura"));
        out = run("+ec_lasso_trigger ; w1"); // none left: still refunds 8
        assertTrue(out.contains("No Aura Links to sever."), out);
        assertEquals(116, score("Dev", "un_origin.aura"));
    }

    @Test
    void e2_6AtTheCapNoThirdLink() {
        run("{A} ; {P energy_conduit} ; {Z} ; +ec_lasso_trigger ; w20 ; +ec_lasso_trigger ; w20");
        // Two lassos give two links, which is the cap the next cast runs into.
        assertEquals(2, near(LinkEntity.class).size());
        String out = run("+ec_lasso_trigger ; w1");
        assertTrue(out.contains("All Aura Links in use"), out);
        assertEquals(108, score("Dev", "un_origin.aura"));
    }

    @Test
    void e2_7ChannelUpkeepRestoreAndControl() {
        // The 6 damage takes the zombie to 14, so the restore step has health to heal.
        run("{A} ; {P energy_conduit} ; {Z} ; +ec_lasso_trigger ; w20 ; /damage @Z 6");
        run("+ec_transfer_on ; w40 ; -ec_transfer_on");
        assertEquals(96, score("Dev", "un_origin.aura")); // upkeep 1 / 10 t
        run("+ec_restore_on ; w10 ; -ec_restore_on");
        assertTrue(zombie().m_21223_() > 14f); // healed 2 for 4 aura
        // z0 keeps the coordinate read before control, so it can be compared after 40 ticks of
        // reeling.
        double z0 = zombie().m_20189_();
        run("+ec_control_on ; w40 ; -ec_control_on");
        assertTrue(zombie().m_20189_() < z0); // reeled toward Dev
        // Sneaking while control is on roots the zombie instead of reeling it.
        run("sneak on ; +ec_control_on ; w45");
        assertTrue(zombie().m_21023_(MobEffects.f_19603_)); // rooted past 40 t
    }

    @Test
    void e2_7SneakRestoreLeavesALinkedPlayerAtTheFloor() {
        // Alex's aura is set to 21, one above the floor of 20 that the sneaking restore must
        // leave.
        run("/tp Dev 0 64 0 ; look 0 0 ; {A} ; {P energy_conduit} ; {Alex} ; /scoreboard players set Alex un_origin.aura 21");
        // Dev is hurt 4, so the restore has health to give back from the linked player's aura.
        run("+ec_lasso_trigger ; w20 ; /damage Dev 4 ; sneak on ; +ec_restore_on ; w10 ; -ec_restore_on");
        assertEquals(20, score("Alex", "un_origin.aura"));
        run("leave Alex");
    }

    @Test
    void e2_8ChargedDetonationAndCooldownRefund() {
        // The charged detonation costs 10 of the starting 100 aura.
        run("{A} ; {Z} ; {C explosion 100}");
        assertEquals(90, score("Dev", "un_origin.aura"));
        assertEquals(3.5f, zombie().m_21223_(), 0.01); // 11 × (1 + 0.5)
        // Charging again right away hits the recharge and refunds 8, taking aura from 90 to 98.
        String out = run("+explosion_charging ; w1");
        assertTrue(out.contains("Detonate recharging"), out);
        assertEquals(98, score("Dev", "un_origin.aura"));
    }

    @Test
    void e2_9ShockClusterImmunity() {
        run("{A} ; {Z} ; +explosion_shock_blast ; w1");
        // The shock blast removes 12 of the zombie's 20.
        assertEquals(8f, zombie().m_21223_(), 0.01);
        run("+explosion_cluster_active ; w40 ; -explosion_cluster_active");
        // The 70 counts all aura spent since {A}, the shock blast and 40 ticks of cluster
        // together.
        assertEquals(70, score("Dev", "un_origin.aura"));
        run("+explosion_immune ; /damage Dev 10 minecraft:explosion");
        // With the immune tag, an explosion-typed hit of 10 leaves Dev at the full 20 that fresh()
        // set.
        assertEquals(20f, player("Dev").m_21223_(), 0.01);
    }

    @Test
    void e2_10ExplosiveMissiles() {
        run("{A} ; {S explosive_missile} ; {Z}");
        Zombie z = zombie();
        run("+em_shot_trigger ; w1");
        // A single shot puts one missile in flight.
        assertEquals(1, near(MissileEntity.class).size());
        run("w40");
        assertTrue(z.m_21223_() < 20f);
        run("+em_volley_trigger ; w1");
        // The volley puts five missiles up at once.
        assertEquals(5, near(MissileEntity.class).size());
        run("w40 ; +em_mortar_trigger ; w1");
        // After 40 ticks the volley is gone, and the mortar adds one missile.
        assertEquals(1, near(MissileEntity.class).size());
        run("w60");
    }

    @Test
    void e2_11HomingLockAndBarrage() {
        run("{A} ; {P homing_explosive_missile} ; {Z} ; w20");
        Zombie z = zombie();
        // Within 20 ticks the lock marks the zombie with the effect checked here.
        assertTrue(z.m_21023_(MobEffects.f_19619_));
        run("+hem_seek_trigger ; w60");
        assertTrue(z.m_21223_() < 20f);
        run("+hem_barrage_trigger ; w1");
        // The barrage shows one missile a tick after it fires.
        assertEquals(1, near(MissileEntity.class).size());
        run("w100");
    }
}
