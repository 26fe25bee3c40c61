/*
 * Summons an agent leader and damages it in two steps. It checks that the leader has a bracketed
 * name, starts its surge only once its health falls below half, and leaves an amplifier item when
 * killed.
 */
package com.fenveto.unorigin.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.init.ModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;

/** JOBS.md D2 (its own JVM: the leader may kill Dev). */
class AgentLeaderJobTest extends ConsoleJobs {

    @Test
    void d2LeaderSurgesAndDropsAnAmplifier() {
        run("/summon un_origin:agent_leader 0 64 8 ; {PL 60} ; /damage @u:agent_leader 25 minecraft:player_attack by Dev ; w100");
        AgentEntity leader = player("Dev").m_9236_().m_45976_(AgentEntity.class, player("Dev").m_20191_().m_82400_(30)).get(0);
        assertTrue(leader.m_7770_().getString().matches("\\[\\w+]"));
        assertEquals(65f, leader.m_21223_()); // 90 - 25: above half, so no surge yet
        assertFalse(leader.isSurging());
        // Another 30 damage leaves 35 of 90, which is below half, so a tick later the leader is
        // surging.
        run("/damage @u:agent_leader 30 minecraft:player_attack by Dev ; w1");
        assertTrue(leader.isSurging());
        run("{X @u:agent_leader} ; w1");
        boolean amp = false;
        // Scans every entity in Dev's level for an item entity holding the amplifier.
        for (Entity e : player("Dev").m_284548_().m_8583_()) {
            if (e instanceof ItemEntity i && i.m_32055_().m_150930_(ModItems.AMPLIFIER.get())) amp = true;
        }
        assertTrue(amp);
    }
}
