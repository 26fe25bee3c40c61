/*
 * Checks enrolment and the crown. Eve uses a principal near her, waits, and declines. enrolBoth
 * then brings Dev into Wellston as King. The crown test reads who is King first, since either
 * player may be, and has the schoolmate deal the killing blow.
 */
package com.fenveto.unorigin.world;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.PrincipalEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** JOBS.md F2-F3: enrolment through the principal and the crown rules. */
class EnrolJobsTest extends ConsoleJobs {

    @Test
    void f2EnrolsThroughThePrincipalOrDeclines() {
        // The principal is placed for Wellston while Eve stands 3 blocks from the origin, so her
        // use can reach it.
        run("join Eve ; /tp Eve 0 64 3 ; /unorigin school principal wellston");
        String out = run("as Eve use @u:principal ; as Eve wait 200 ; as Eve press No");
        assertTrue(out.contains("You decline to enroll at Wellston"), out);
        run("leave Eve");
        enrolBoth();
        assertTrue(run("/unorigin school").contains("your seat: King"));
        assertTrue(hasTag("Dev", "un_origin.king") && hasTag("Dev", "un_origin.school.wellston"));
    }

    @Test
    void f3CrownPassesToASchoolmateKiller() {
        enrolBoth();
        // Either player may be King after enrolling, so the roles are read from the tag rather
        // than assumed.
        String king = hasTag("Dev", "un_origin.king") ? "Dev" : "Alex", mate = king.equals("Dev") ? "Alex" : "Dev";
        // 100 damage credited to the schoolmate is enough to strike the King down, which passes
        // the crown.
        String out = run("/damage " + king + " 100 minecraft:player_attack by " + mate + " ; w20");
        assertTrue(out.contains(mate + " has struck down " + king + " and seized the Wellston crown"), out);
        assertTrue(hasTag(mate, "un_origin.king"));
        run("leave Alex");
    }
}
