package com.fenveto.unorigin.world;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.entity.LeilahEntity;
import com.fenveto.unorigin.init.ModBlocks;
import com.fenveto.unorigin.entity.RelayEntity;
import com.fenveto.unorigin.events.RelayDefenseEvents;
import com.fenveto.unorigin.events.TowerRaidEvents;

import net.minecraft.core.BlockPos;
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
        player("Dev").m_21153_(20f); // the console has no respawn: the relay's raiders may have killed Dev
        run("/unorigin faction leave ; /kill @e[type=un_origin:leilah] ; /kill @e[type=un_origin:valerie] ; /kill @e[type=un_origin:agent] ; /kill @e[type=un_origin:agent_leader] ; /kill @e[type=un_origin:relay]");
        run("/kill @e[type=un_origin:spectre] ; /tag Dev remove un_origin.ember_declined ; /tag Dev remove un_origin.power_disabled");
        run("/scoreboard players set Dev un_origin.ember_member 0 ; /scoreboard players set Dev un_origin.ember_cd 0 ; /tp Dev 0 64 0 ; {PL 0} ; w1");
    }

    @Test
    void f7f8JoinSpectreAndCullQuest() {
        reset();
        String reply = run("/summon un_origin:leilah 0 64 3 ; use @u:leilah ; w300 ; press Yes ; w40 ; render");
        assertTrue(reply.contains("Excellent choice. Welcome to Spectre"), reply);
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
        // Earlier rows' agents may still be about Dev when Valerie arrives: she is asked again if no dialogue opened.
        String joined = "";
        for (int i = 0; i < 3 && score("Dev", "un_origin.ember_member") != 1; i++) {
            reset();
            joined += run("/summon un_origin:valerie 0 64 3 ; use @u:valerie ; w300");
            if (console.client.mc.f_91080_ != null) joined += run("press Yes");
        }
        assertEquals(1, score("Dev", "un_origin.ember_member"), joined);
        String out = run("/scoreboard players set Dev un_origin.eq_id 2 ; /scoreboard players set Dev un_origin.eq_prog 0 ; /summon un_origin:spectre 0 64 3 ; {X @u:spectre}");
        assertTrue(out.contains("1/8 - Purge 8 Spectre operatives"), out);
    }

    @Test
    void f11EmberAmbushesAStrongOutsider() {
        reset();
        // A Spectre sweep (same power level) could disable Dev, which hides him from EMBER: its cooldown keeps it away.
        run("/scoreboard players set Dev un_origin.spectre_cd 999999 ; {PL 60}");
        for (int i = 0; i < 40 && count(AgentEntity.class, "un_origin.ember_agent") == 0; i++) run("w600");
        assertTrue(count(AgentEntity.class, "un_origin.ember_agent") > 0);
    }

    @Test
    void f12SpectreSweepDisablesAndRevealsTheBase() {
        reset();
        // An EMBER squad (same power level) would fight the operatives: its cooldown keeps it away.
        run("/scoreboard players set Dev un_origin.ember_cd 999999 ; /scoreboard players set Dev un_origin.spectre_cd 0 ; /scoreboard players set Dev un_origin.spectre_grace 0 ; {PL 60}");
        String out = "";
        // A due check wins a 30% roll; a lost one skips the next four: 200 waits give 40 rolls.
        for (int i = 0; i < 200 && count(AgentEntity.class, "un_origin.spectre_operative") == 0 && !hasTag("Dev", "un_origin.power_disabled"); i++) {
            player("Dev").m_21153_(20f); // the console has no respawn: keep Dev alive through the sweeps
            out += run("w600");
        }
        assertTrue(count(AgentEntity.class, "un_origin.spectre_operative") > 0 || hasTag("Dev", "un_origin.power_disabled"), out);
        // An operative's hit (its own, or struck here) disables 35% of the time: strike until it does.
        for (int i = 0; i < 40 && !hasTag("Dev", "un_origin.power_disabled"); i++) {
            player("Dev").m_21153_(20f);
            out += run("/damage Dev 0.1 minecraft:mob_attack by @e[tag=un_origin.spectre_operative,limit=1,sort=nearest] ; w11");
        }
        assertTrue(out.contains("Your ability has been disabled.") && out.contains("report to"), out);
        out = run("/unorigin locate spectre_base");
        assertTrue(out.contains("Spectre Base is at"), out);
        BlockPos base = new BlockPos(score("base_x", "un_origin.spectre_base"), score("base_y", "un_origin.spectre_base"), score("base_z", "un_origin.spectre_base"));
        var level = player("Dev").m_9236_();
        assertEquals(ModBlocks.RECOVERY_MACHINE.get(), level.m_8055_(base.m_7918_(0, 13, 0)).m_60734_());
        assertEquals(1, level.m_6443_(LeilahEntity.class, new AABB(base).m_82400_(48), e -> true).size());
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
        // the keeper stands in open air on the roof, not inside the marker block at the peak
        Entity leader = player("Dev").m_9236_().m_6443_(AgentEntity.class, player("Dev").m_20191_().m_82400_(200),
                e -> e.m_19880_().contains("un_origin.tower_leader." + player("Dev").m_20148_())).get(0);
        assertTrue(leader.m_9236_().m_8055_(leader.m_20183_()).m_60795_());
    }
}
