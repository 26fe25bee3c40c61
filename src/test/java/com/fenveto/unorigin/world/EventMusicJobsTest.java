/*
 * Runs a console script in which Alex challenges and Dev accepts a school match, then expects the
 * console output to report the crown-match music disc sound starting; Alex yields afterwards.
 */
package com.fenveto.unorigin.world;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.PrincipalEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** JOBS.md F20: event music state near a match. */
class EventMusicJobsTest extends ConsoleJobs {

    @Test
    void f20EventMusicNearAMatch() {
        enrolBoth();
        String out = run("as Alex /unorigin school challenge ; /unorigin school accept ; w20");
        assertTrue(out.contains("sound un_origin:music_disc.crown_match starts"), out);
        run("as Alex /unorigin school yield ; w20");
    }
}
