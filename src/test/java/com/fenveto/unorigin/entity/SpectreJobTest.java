package com.fenveto.unorigin.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import org.junit.jupiter.api.Test;

/** JOBS.md D3 (its own JVM: the operative may kill Dev). */
class SpectreJobTest extends ConsoleJobs {

    @Test
    void d3OperativeHitsAndMayDisable() {
        run("/summon un_origin:spectre 0 64 8");
        AgentEntity op = player("Dev").m_9236_().m_45976_(AgentEntity.class, player("Dev").m_20191_().m_82400_(30)).get(0);
        assertEquals(60f, op.m_21233_());
        assertTrue(op.m_19880_().contains("un_origin.spectre_operative"));
        String out = run("{PL 60} ; w200");
        assertTrue(player("Dev").m_21223_() < 20f);
        // each hit disables with 35%; the operative then vanishes
        assertEquals(hasTag("Dev", "un_origin.power_disabled"), out.contains("[Spectre] Your ability has been disabled."));
    }
}
