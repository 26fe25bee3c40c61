/*
 * Covers the mod's NPCs, the relay, the barrier and the entities that powers create, checking
 * health and entity counts after scripted damage, triggers and casts. The clear step runs before
 * each test, removing non-player entities and all of Dev's tags. all finds entities by their
 * type's description key, and zombieHp reads the health of the test zombie. Tests that grant a
 * power remove it at the end.
 */
package com.fenveto.unorigin.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** JOBS.md D4-D15: the NPCs, the relay and barrier, and the power entities started from their power rows. */
class EntityJobsTest extends ConsoleJobs {

    @BeforeEach
    void clear() {
        // Kills everything except players and waits a tick.
        run("/kill @e[type=!minecraft:player] ; wait 1");
        // Loops over a copy of the tag list, because each command removes tags from Dev.
        for (String tag : new ArrayList<>(player("Dev").m_19880_())) run("/tag Dev remove " + tag);
    }

    static List<Entity> all(String path) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : player("Dev").m_284548_().m_8583_()) {
            // Compares the string the entity type gives with entity.un_origin.<path>, so only this
            // mod's types are counted.
            if (e.m_6095_().m_20676_().getString().equals("entity.un_origin." + path)) out.add(e);
        }
        return out;
    }

    static float zombieHp() {
        // Returns the health of the first living zombie found, or -1 when none is left.
        for (Entity e : player("Dev").m_284548_().m_8583_()) if (e instanceof Zombie z && z.m_6084_()) return z.m_21223_();
        return -1;
    }

    @Test
    void d4LeilahIsImmuneAndTalks() {
        String out = run("/summon un_origin:leilah 0 64 3 ; /damage @u:leilah 50 ; use @u:leilah ; screen ; close");
        assertTrue(out.contains("invulnerable"), out);
        assertTrue(out.contains("LeilahScreen \"Leilah\""), out);
        // After 50 damage, Leilah is still at 60.
        assertEquals(60f, ((LivingEntity) all("leilah").get(0)).m_21223_());
    }

    @Test
    void d5ValerieIsPeacefulAndTalks() {
        String out = run("/summon un_origin:valerie 0 64 3 ; /damage @u:valerie 50 ; use @u:valerie ; screen ; close");
        assertTrue(out.contains("LeilahScreen \"Valerie\""), out);
        assertEquals(60f, ((LivingEntity) all("valerie").get(0)).m_21223_());
    }

    @Test
    void d6PrincipalIsInvulnerableAndTalks() {
        String out = run("/unorigin school principal wellston ; /damage @u:principal 50 ; use @u:principal ; screen ; close");
        assertTrue(out.contains("invulnerable") && out.contains("LeilahScreen \"Principal Vaughn\""), out);
    }

    @Test
    void d7RelayIsRemovedAtZero() {
        // The relay stays after 30 damage, and another 31 removes it.
        run("/summon un_origin:relay 0 64 3 ; /damage @u:relay 30 ; wait 1");
        assertEquals(1, all("relay").size());
        run("/damage @u:relay 31 ; wait 1");
        assertEquals(0, all("relay").size());
    }

    @Test
    void d8BarrierTakesDamage() {
        assertTrue(run("{A} ; {P barrier} ; +barrier_deploy_trigger ; w1").contains("Barrier deployed"));
        BarrierEntity b = (BarrierEntity) all("barrier").get(0);
        float before = b.getHp();
        run("/damage @u:barrier 12 ; w1");
        // The barrier's hit points fall by exactly the 12 dealt.
        assertEquals(before - 12, b.getHp(), 0.01);
        run("/superpower remove un_origin:barrier");
    }

    @Test
    void d9HomingBeamFliesToTheMarkedZombie() {
        // The beam exists one tick after firing and is gone 10 ticks later, having hit the zombie.
        run("{P deadeye} ; {Z} ; w12 ; +do_deadeye_beam ; w1");
        assertEquals(1, all("homing_beam").size());
        run("w10");
        assertEquals(0, all("homing_beam").size());
        assertTrue(zombieHp() < 8, "hp " + zombieHp());
        run("/superpower remove un_origin:deadeye");
    }

    @Test
    void d10SpikesErupt() {
        run("{A} ; {P spikes} ; {Z} ; +spike_shot_trigger ; w5");
        assertFalse(all("spike").isEmpty());
        assertTrue(zombieHp() < 20, "hp " + zombieHp());
        // A volley fired where there is no ground reports that it cannot erupt.
        assertTrue(run("w15 ; +spike_volley_trigger ; w1").contains("No ground there to erupt."));
        run("/superpower remove un_origin:spikes");
    }

    @Test
    void d11CrescentAndArcaneBoltHit() {
        run("{A} ; {S crescent_slash} ; {Z} ; {C cs 60}");
        // The crescent leaves the zombie at 8 of its 20 health. The arcane bolt leaves it at 10,
        // and the bolt is gone after the hit.
        assertEquals(8f, zombieHp(), 0.01);
        run("/kill @e[type=minecraft:zombie] ; /superpower remove un_origin:crescent_slash");
        run("{A} ; {S arcane_shot} ; {Z} ; {C as 50}");
        assertEquals(10f, zombieHp(), 0.01);
        assertEquals(0, all("arcane_bolt").size());
        run("/superpower remove un_origin:arcane_shot");
    }

    @Test
    void d11CrescentPiercesToASecondZombie() {
        run("{A} ; {S crescent_slash} ; {Z} ; /summon minecraft:zombie 0 64 7 {NoAI:1b} ; {C cs 60}");
        // Both zombies, the second 7 blocks along z, take the same hit and drop to 8.
        for (Entity e : player("Dev").m_284548_().m_8583_()) if (e instanceof Zombie z) assertEquals(8f, z.m_21223_(), 0.01);
        run("/superpower remove un_origin:crescent_slash");
    }

    @Test
    void d12MissileExplodesOnTheZombie() {
        run("{A} ; {S missiles} ; {Z} ; {C ms 40}");
        assertTrue(zombieHp() < 5, "hp " + zombieHp());
        assertEquals(0, all("missile").size());
        run("/superpower remove un_origin:missiles");
    }

    @Test
    void d13VineLashSqueezes() {
        run("{A} ; {S conjure_vines} ; {Z} ; +vl_on ; w40");
        assertEquals(1, all("vine").size());
        assertTrue(zombieHp() < 20, "hp " + zombieHp());
        run("-vl_on ; /superpower remove un_origin:conjure_vines");
    }

    @Test
    void d14LassoLinksTheZombie() {
        assertTrue(run("{A} ; {P energy_conduit} ; {Z} ; +ec_lasso_trigger ; w20").contains("Aura Link established."));
        assertEquals(1, all("link").size());
        run("/superpower remove un_origin:energy_conduit");
    }

    @Test
    void d15BladePiercesThreeZombies() {
        // Three zombies stand in a line, and each one must be damaged.
        run("{A} ; {P blademaster} ; {Z} ; /summon minecraft:zombie 0 64 7 {NoAI:1b} ; /summon minecraft:zombie 0 64 11 {NoAI:1b} ; +bm_crescent_trigger ; w20");
        for (Entity e : player("Dev").m_284548_().m_8583_()) if (e instanceof Zombie z) assertTrue(z.m_21223_() < 20, "hp " + z.m_21223_());
        run("/superpower remove un_origin:blademaster");
    }

    @Test
    void d15HandTornadoAndBladesHit() {
        run("{A} ; {S phantom_fist} ; {Z} ; {C pf 40}");
        assertTrue(zombieHp() < 10, "hp " + zombieHp());
        run("/kill @e[type=minecraft:zombie] ; /superpower remove un_origin:phantom_fist");
        run("{A} ; {P azure_storm} ; {Z} ; +as_storm_trigger ; w40");
        assertEquals(1, all("tornado").size());
        // The tornado deals 1.5 damage in 40 ticks, leaving the zombie at 18.5.
        assertEquals(18.5f, zombieHp(), 0.01);
        run("/kill @e[type=!minecraft:player] ; /superpower remove un_origin:azure_storm");
        run("{A} ; {P blademaster} ; {Z} ; +bm_ranged_trigger ; w20");
        assertTrue(zombieHp() < 20, "hp " + zombieHp());
        run("/superpower remove un_origin:blademaster");
    }
}
