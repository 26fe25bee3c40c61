package com.fenveto.unorigin.world;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.PrincipalEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** JOBS.md F5: the formal crown match. */
class MatchJobsTest extends ConsoleJobs {

    @Test
    void f5FormalMatchSealsOutsideDamageAndEndsOnDeath() {
        enrolBoth();
        String out = run("as Alex /unorigin school challenge ; /unorigin school accept");
        assertTrue(out.contains("A formal match begins: Dev defends the crown against Alex"), out);
        assertTrue(hasTag("Dev", "un_origin.formal_match"));
        assertTrue(run("{Z} ; {H 5}").contains("invulnerable"));
        run("/damage Alex 40 minecraft:player_attack by Dev ; w20");
        assertFalse(hasTag("Dev", "un_origin.formal_match"));
        run("/kill @e[type=minecraft:zombie]");
    }
}
