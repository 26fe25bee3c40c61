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

    /** Enrols Dev (made King)  and Alex at Wellston; Alex answers on his own screen. */
    private static void enrolBoth() {
        if (!hasTag("Dev", "un_origin.school.wellston")) run("{W}");
        if (player("Alex") == null) run("{Alex}");
        if (!hasTag("Alex", "un_origin.school.wellston"))
            run("as Alex use @u:principal ; as Alex wait 200 ; as Alex press Yes");
        if (hasTag("Alex", "un_origin.king")) run("/damage Alex 100 minecraft:player_attack by Dev ; w20 ; leave Alex ; {Alex}");
    }

    @Test
    void f20EventMusicNearAMatch() {
        enrolBoth();
        String out = run("as Alex /unorigin school challenge ; /unorigin school accept ; w20");
        assertTrue(out.contains("sound un_origin:music_disc.crown_match starts"), out);
        run("as Alex /unorigin school yield ; w20");
    }
}
