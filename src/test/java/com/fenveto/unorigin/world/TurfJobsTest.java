/*
 * Plays one turf war through the console. Dev claims park and sets principal agwin, Bo joins and
 * answers the principal Yes, then Bo challenges for park and Dev accepts. The output must name the
 * king round and, after Dev deals 100 damage to Bo, report that Wellston holds park with a win
 * streak of 1.
 */
package com.fenveto.unorigin.world;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.PrincipalEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** JOBS.md F6: turf war rounds. */
class TurfJobsTest extends ConsoleJobs {

    @Test
    void f6TurfWarRoundsAndResult() {
        enrolBoth();
        run("/unorigin turf claim park ; join Bo ; /tp Dev 0 64 20 ; /unorigin school principal agwin ; /tp Bo 0 64 22");
        run("as Bo use @u:principal ; as Bo wait 200 ; as Bo press Yes");
        String out = run("as Bo /unorigin turf challenge park ; /unorigin turf accept ; w200");
        assertTrue(out.contains("The turf war for park begins"), out);
        assertTrue(out.contains("King round: Bo versus Dev"), out);
        assertTrue(hasTag("Dev", "un_origin.turf_fighter"));
        out = run("/damage Bo 100 minecraft:player_attack by Dev ; w400");
        assertTrue(out.contains("Wellston holds park. Win streak: 1"), out);
        run("leave Bo ; /tp Dev 0 64 0");
    }
}
