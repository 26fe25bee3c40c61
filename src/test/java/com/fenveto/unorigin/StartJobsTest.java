/*
 * Each test runs console lines through the shared ConsoleJobs runner and then checks the printed
 * text or the live server and client state. The tests only read state and do not undo what they
 * create.
 */
package com.fenveto.unorigin;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.client.StatClientCache;
import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.init.ModEffects;
import com.fenveto.unorigin.init.ModItems;


import org.junit.jupiter.api.Test;

/** JOBS.md A1-A5: the mod loads, its config, network, objectives and game rule bridge run. */
class StartJobsTest extends ConsoleJobs {

    @Test
    void a1RegistersItemsEntitiesEffectsAndTab() {
        String out = run("/give Dev un_origin:amplifier ; /summon un_origin:agent 0 64 8 ; /effect give Dev un_origin:disoriented 5");
        assertTrue(out.contains("Gave 1 [un_origin:amplifier] to Dev"), out);
        AgentEntity agent = player("Dev").m_9236_().m_45976_(AgentEntity.class, player("Dev").m_20191_().m_82400_(20)).get(0);
        assertEquals(50f, agent.m_21233_()); // EmberEvents sets a joining agent to 50
        assertTrue(player("Dev").m_21023_(ModEffects.DISORIENTED.get()));
        // Pins the creative tab's item count, so adding an item to the tab or removing one means
        // changing 49 here.
        assertEquals(49, ModItems.UN_ORIGIN_TAB.get().m_260957_().size());
    }

    @Test
    void a2MirrorsTheConfigIntoItsObjective() {
        // Waits 101 ticks before reading, giving the config mirror time to write the row, which is
        // expected to read 0.
        assertTrue(run("wait 101 ; /scoreboard players get royalty_enabled un_origin.config").contains("royalty_enabled has 0"));
    }

    @Test
    void a3SyncsStatsToTheClient() {
        run("/scoreboard players set Dev power_level 37 ; wait 20");
        assertEquals(37, StatClientCache.powerLevel);
    }

    @Test
    void a4CreatesTheObjectivesAtServerStart() {
        // Passes either when the printed score is 0 or when the objective exists, so a score
        // already set by another test still passes.
        assertTrue(run("/scoreboard players get Dev power_level").contains("Dev has 0 [power_level]")
                || score("Dev", "power_level") != null);
    }

    @Test
    void a5BridgesTheGameRules() {
        // Waits 100 ticks so the game-rule bridge has time to write the powered_mobs row, which is
        // expected to be 1.
        assertTrue(run("wait 100 ; /scoreboard players get powered_mobs un_origin.rules").contains("powered_mobs has 1"));
    }
}
