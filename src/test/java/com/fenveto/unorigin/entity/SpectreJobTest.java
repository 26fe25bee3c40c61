/*
 * Drives the Spectre operative through console scripts and checks its effect on the player Dev.
 * The first test summons one operative and attacks through it; because a disable is a chance per
 * hit, it only requires the disable tag and the chat message to agree. The second test uses the
 * Nether and damages Dev from the nearest operative until the disable tag appears. It then reads
 * the base coordinates from the scoreboard and expects a recovery machine 13 blocks above them in
 * the server's overworld.
 */
package com.fenveto.unorigin.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.init.ModBlocks;
import net.minecraft.core.BlockPos;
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

    @Test
    void d3ADisableInTheNetherRevealsABaseInTheOverworld() {
        run("-power_disabled ; /scoreboard players set base_set un_origin.spectre_base 0"); // whatever d3 left
        run("/execute in minecraft:the_nether run tp Dev 0 64 0 ; {PL 60} ; /execute in minecraft:the_nether run summon un_origin:spectre 0 64 8");
        // Capped at 60 rounds so a long run of failed rolls ends the test. Each round first
        // restores Dev to 20 through m_21153_ so the 0.1 hits never kill him, then waits 11 ticks.
        for (int i = 0; i < 60 && !hasTag("Dev", "un_origin.power_disabled"); i++) {
            player("Dev").m_21153_(20f);
            run("/damage Dev 0.1 minecraft:mob_attack by @e[tag=un_origin.spectre_operative,limit=1,sort=nearest] ; w11");
        }
        BlockPos base = new BlockPos(score("base_x", "un_origin.spectre_base"), score("base_y", "un_origin.spectre_base"), score("base_z", "un_origin.spectre_base"));
        assertEquals(ModBlocks.RECOVERY_MACHINE.get(), console.server().m_129783_().m_8055_(base.m_7918_(0, 13, 0)).m_60734_());
        // Clears the tag, removes operatives and returns Dev to the overworld origin, since later
        // tests in this JVM start there.
        run("-power_disabled ; /kill @e[tag=un_origin.spectre_operative] ; /execute in minecraft:overworld run tp Dev 0 64 0");
    }
}
