/*
 * Checks the campus builder. A long wait with Dev far from spawn must announce and build sites,
 * list Wellston at 400, 0, and leave a principal near it. The second test moves a site after a
 * stopping event and checks that the new spot survives a starting event.
 */
package com.fenveto.unorigin.world;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.PrincipalEntity;
import com.fenveto.unorigin.school.CampusBuilder;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;

/** JOBS.md F1: campus sites announced, levelled and built on the stand-in's ticks. */
class CampusJobsTest extends ConsoleJobs {

    @Test
    void f1CampusSitesAreAnnouncedAndBuiltTickByTick() {
        // Dev is placed at 400, 120, 0, where Wellston is expected, before 6000 ticks pass and the
        // school list is printed.
        String out = run("/tp Dev 400 120 0 ; w6000 ; /unorigin school list");
        assertTrue(out.contains("groundworks have begun"), out);
        assertTrue(out.contains("✪ Wellston stands at 400, 0"), out);
        assertTrue(out.contains("Agwin has broken ground"), out);
        assertTrue(out.contains("Wellston - students: 0, King: vacant | campus 400, 0"), out);
        var level = player("Dev").m_9236_();
        // Looks for any PrincipalEntity within 100 blocks of the campus point at height 64.
        assertFalse(level.m_6443_(PrincipalEntity.class, new AABB(new BlockPos(400, 64, 0)).m_82400_(100), e -> true).isEmpty());
        // Dev goes back to the origin so later tests start from there.
        run("/tp Dev 0 64 0");
    }

    @Test
    void f1RelocatedSiteOutlastsARestart() {
        var server = console.server();
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server)); // no build in flight
        int[] first = CampusBuilder.siteOf(server, "agwin");
        CampusBuilder.relocate(server, "agwin");
        int[] moved = CampusBuilder.siteOf(server, "agwin");
        assertFalse(Arrays.equals(first, moved));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        // The starting event must keep the moved site rather than bring back the first one.
        assertArrayEquals(moved, CampusBuilder.siteOf(server, "agwin"));
    }
}
