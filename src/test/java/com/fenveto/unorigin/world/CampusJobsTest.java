package com.fenveto.unorigin.world;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.PrincipalEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** JOBS.md F1: campus sites announced, levelled and built on the stand-in's ticks. */
class CampusJobsTest extends ConsoleJobs {

    @Test
    void f1CampusSitesAreAnnouncedAndBuiltTickByTick() {
        String out = run("/tp Dev 400 120 0 ; w6000 ; /unorigin school list");
        assertTrue(out.contains("groundworks have begun"), out);
        assertTrue(out.contains("✪ Wellston stands at 400, 0"), out);
        assertTrue(out.contains("Agwin has broken ground"), out);
        assertTrue(out.contains("Wellston - students: 0, King: vacant | campus 400, 0"), out);
        var level = player("Dev").m_9236_();
        assertFalse(level.m_6443_(PrincipalEntity.class, new AABB(new BlockPos(400, 64, 0)).m_82400_(100), e -> true).isEmpty());
        run("/tp Dev 0 64 0");
    }
}
