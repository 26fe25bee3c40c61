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

    /** Enrols Dev (made King)  and Alex at Wellston; Alex answers on his own screen. */
    private static void enrolBoth() {
        if (!hasTag("Dev", "un_origin.school.wellston")) run("{W}");
        if (player("Alex") == null) run("{Alex}");
        if (!hasTag("Alex", "un_origin.school.wellston"))
            run("as Alex use @u:principal ; as Alex wait 200 ; as Alex press Yes");
        if (hasTag("Alex", "un_origin.king")) run("/damage Alex 100 minecraft:player_attack by Dev ; w20 ; leave Alex ; {Alex}");
    }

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
