/*
 * Tests the formal crown match through console scripts in which Alex challenges and Dev accepts
 * after enrolBoth. One test expects the start message, Dev's formal_match tag and an invulnerable
 * reply from the {Z} ; {H 5} step, then 40 damage from Dev to Alex to clear the tag. The other
 * expects a second accept to be refused.
 */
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

    @Test
    void f5KingAlreadyFightingCannotAcceptASecondChallenger() {
        enrolBoth();
        run("join Bea ; /tp Bea 0 64 -3 ; as Bea use @u:principal ; as Bea wait 200 ; as Bea press Yes");
        run("as Alex /unorigin school challenge ; as Bea /unorigin school challenge ; /unorigin school accept");
        String out = run("/unorigin school accept");
        assertTrue(out.contains("You are already in a formal match."), out);
        // Exactly one of Alex and Bea may hold the tag: assertNotEquals on the two booleans fails
        // when both hold it or neither does.
        assertNotEquals(hasTag("Alex", "un_origin.formal_match"), hasTag("Bea", "un_origin.formal_match"));
        run("leave Bea ; as Alex /unorigin school yield");
    }
}
