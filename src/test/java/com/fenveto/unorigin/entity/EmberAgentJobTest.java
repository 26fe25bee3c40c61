package com.fenveto.unorigin.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import org.junit.jupiter.api.Test;

/** JOBS.md D1 (its own JVM: the agent may kill Dev). */
class EmberAgentJobTest extends ConsoleJobs {

    @Test
    void d1AgentHuntsAStrongPlayer() {
        run("/summon un_origin:agent 0 64 8 ; {PL 60} ; w100");
        AgentEntity agent = player("Dev").m_9236_().m_45976_(AgentEntity.class, player("Dev").m_20191_().m_82400_(30)).get(0);
        assertTrue(agent.m_19880_().contains("un_origin.ember_agent") && agent.m_19880_().contains("un_origin.pl.30"));
        assertTrue(agent.m_19880_().stream().anyMatch(t -> t.startsWith("un_origin.power.")));
        assertEquals(50f, agent.m_21233_()); // EmberEvents.finalizeAgent sets 50, not the 40 of createAttributes
        assertTrue(player("Dev").m_21223_() < 20f); // hit (and often killed)
        assertTrue(player("Dev").m_20094_() > 0);
        run("/difficulty peaceful ; w1 ; /difficulty normal"); // a monster leaves on peaceful
        assertTrue(agent.m_213877_());
    }
}
