package com.fenveto.unorigin.world;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.entity.RelayEntity;
import com.fenveto.unorigin.events.RelayDefenseEvents;
import com.fenveto.unorigin.events.TowerRaidEvents;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** JOBS.md F7-F14: Spectre and EMBER joins, quests, contracts, ambushes, sweeps, relay, tower. */
class FactionJobsTest extends ConsoleJobs {

    private static int count(Class<? extends Entity> type, String tag) {
        return player("Dev").m_9236_().m_6443_(type, player("Dev").m_20191_().m_82400_(200),
                e -> tag == null || e.m_19880_().contains(tag)).size();
    }

    private static void reset() {
        run("/unorigin faction leave ; /kill @e[type=un_origin:leilah] ; /kill @e[type=un_origin:valerie] ; /kill @e[type=un_origin:agent] ; /kill @e[type=un_origin:agent_leader] ; /kill @e[type=un_origin:relay]");
        run("/kill @e[type=un_origin:spectre] ; /tag Dev remove un_origin.ember_declined ; /tag Dev remove un_origin.power_disabled");
        run("/scoreboard players set Dev un_origin.ember_member 0 ; /scoreboard players set Dev un_origin.ember_cd 0 ; /tp Dev 0 64 0 ; {PL 0} ; w1");
    }

    @Test
    void f7f8JoinSpectreAndCullQuest() {
        reset();
        run("/summon un_origin:leilah 0 64 3 ; use @u:leilah ; w300 ; press Yes");
        assertEquals(1, score("Dev", "un_origin.spectre_member"));
        String out = run("/scoreboard players set Dev un_origin.sq_id 4 ; /scoreboard players set Dev un_origin.sq_prog 0 ; {Z} ; {X @Z}");
        assertTrue(out.contains("1/20 - Cull 20 hostile creatures"), out);
    }

    @Test
    void f9DecliningEmberSetsEnforcersOnDev() {
        reset();
        String out = run("/summon un_origin:valerie 0 64 3 ; use @u:valerie ; w300 ; press No ; w20");
        assertTrue(hasTag("Dev", "un_origin.ember_declined"), out);
        assertEquals(8, count(AgentEntity.class, "un_origin.enforcer"), out);
    }

    @Test
    void f10JoinEmberAndPurgeContract() {
        reset();
        run("/summon un_origin:valerie 0 64 3 ; use @u:valerie ; w300 ; press Yes");
        assertEquals(1, score("Dev", "un_origin.ember_member"));
        String out = run("/scoreboard players set Dev un_origin.eq_id 2 ; /scoreboard players set Dev un_origin.eq_prog 0 ; /summon un_origin:spectre 0 64 3 ; {X @u:spectre}");
        assertTrue(out.contains("1/8 - Purge 8 Spectre operatives"), out);
    }

    @Test
    void f11EmberAmbushesAStrongOutsider() {
        reset();
        run("{PL 60}");
        for (int i = 0; i < 20 && count(AgentEntity.class, "un_origin.ember_agent") == 0; i++) run("w600");
        assertTrue(count(AgentEntity.class, "un_origin.ember_agent") > 0);
    }

    @Test
    void f13RelayDefenseDeploysAndSendsWaves() {
        reset();
        run("/unorigin faction join ember");
        RelayDefenseEvents.begin(player("Dev")); // what contract 6's assignment calls
        String out = run("w2400");
        assertTrue(out.contains("Wave 1 of 3"), out);
    }

    @Test
    void f14TowerRaidRaisesATowerWithALeader() {
        reset();
        TowerRaidEvents.begin(player("Dev")); // what quest 6's assignment calls
        assertTrue(count(Entity.class, "un_origin.tower_leader." + player("Dev").m_20148_()) == 1);
    }
}
