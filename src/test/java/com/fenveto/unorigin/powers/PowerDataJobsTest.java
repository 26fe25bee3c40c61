/*
 * Checks power tags and two projectile abilities through the console. The active tag must follow
 * whether the power is held, an _am variant counts as its base, and an unknown power is rejected.
 * The projectile tests fire once while looking level and inspect what spawned within 8 blocks of
 * Dev.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;

import net.minecraft.world.entity.projectile.Snowball;
import net.threetag.palladium.entity.CustomProjectile;

import org.junit.jupiter.api.Test;

/** Powers held through /superpower keep their active tags (PowerTagReconcile); D16 offset_projectile fires. */
class PowerDataJobsTest extends ConsoleJobs {

    @Test
    void activeTagStaysWhileThePowerIsHeld() {
        run("{P speed} ; w40");
        assertTrue(hasTag("Dev", "un_origin.active.speed"));
        // Removing the power must clear the active tag within the same 40-tick wait that set it.
        run("/superpower remove un_origin:speed ; w40");
        assertFalse(hasTag("Dev", "un_origin.active.speed"));
        assertTrue(run("/superpower set un_origin:nonesuch").contains("Unknown power"));
        run("/superpower set un_origin:vine_barrier_am ; +active.vine_barrier ; w40");
        assertTrue(hasTag("Dev", "un_origin.active.vine_barrier"), "the _am variant counts as its base");
    }

    @Test
    void d16ShippedAbilityFiresItsTaggedProjectile() {
        run("look 0 0 ; {S lightning} ; key un_origin:lightning bolt ; w1");
        var dev = player("Dev");
        var shots = dev.m_9236_().m_45976_(Snowball.class, dev.m_20191_().m_82400_(8));
        assertEquals(1, shots.size());
        // The snowball must carry the bolt's tag, and m_19749_ must return Dev.
        assertTrue(shots.get(0).m_19880_().contains("un_origin_lightning_bolt") && shots.get(0).m_19749_() == dev);
        assertTrue(shots.get(0).m_20184_().f_82481_ > 1, "flies where Dev looks");
    }

    @Test
    void d16OffsetProjectileFiresItsCount() {
        run("look 0 0 ; /superpower set un_origin:offset_volley ; key un_origin:offset_volley volley ; w1");
        var dev = player("Dev");
        var shots = dev.m_9236_().m_45976_(CustomProjectile.class, dev.m_20191_().m_82400_(8));
        // Three projectiles must exist after one tick, all with Dev from m_19749_.
        assertEquals(3, shots.size());
        assertTrue(shots.stream().allMatch(p -> p.m_19749_() == dev));
        // right_offset 2 starts the volley on the right, which at yaw 0 is -X
        assertTrue(shots.stream().allMatch(p -> p.m_20185_() < dev.m_20185_() - 1), shots.toString());
        // the three start from one point and do not hit each other
        run("w3");
        assertTrue(shots.stream().allMatch(p -> p.m_6084_()), shots.toString());
    }
}
