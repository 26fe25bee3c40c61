/*
 * Checks the /unorigin school commands: enrolment status, listing and ranking, the formal match
 * for the crown, seat appointments, campus queuing and principal placement. Most tests need Dev
 * and Alex both enrolled at Wellston with Dev as King. enrolBothWithDevKing restores that state
 * before such tests. b25 hands the crown to Alex, and the next call to the helper hands it back.
 */
package com.fenveto.unorigin.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.PrincipalEntity;
import com.fenveto.unorigin.school.SchoolData;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** JOBS.md B24-B28: /unorigin school info, list, ranking, the crown match, seats, campus and principal. */
class SchoolCommandJobsTest extends ConsoleJobs {

    /** Dev and Alex enrolled at Wellston through the principal (once per world), Dev as King. */
    private static void enrolBothWithDevKing() {
        SchoolData.School s = SchoolData.get(console.server()).school("wellston");
        // Enrolment runs only when Alex is offline or not a Wellston member. Old principals are
        // killed first so the one used is newly placed.
        if (player("Alex") == null || !s.isMember(player("Alex").m_20148_())) run("/kill @e[type=un_origin:principal] ; /tp Dev 0 64 0 ; {W} ; {W2}");
        // If Dev has lost the crown, Dev challenges, Alex accepts and then yields, which returns
        // the crown to Dev.
        if (!player("Dev").m_20148_().equals(s.kingId)) run("/tp Dev 0 64 0 ; /tp Alex 0 64 3 ; /unorigin school challenge ; as Alex /unorigin school accept ; as Alex /unorigin school yield");
    }

    @Test
    void b24ShowsInfoListAndRanking() {
        // The info and ranking subcommands word the not-enrolled refusal differently.
        String out = run("join Bob ; as Bob /unorigin school ; as Bob /unorigin school ranking");
        assertTrue(out.contains("Bob: You are not enrolled. Seek out a principal to enroll.")
                && out.contains("Bob: [UnOrigin] You are not enrolled at a school."), out);
        enrolBothWithDevKing();
        out = run("/unorigin school list ; /unorigin school ; /unorigin school ranking");
        assertTrue(out.contains("Wellston - students: 2, King: Dev") && out.contains("Agwin - students: 0, King: vacant"), out);
        assertTrue(out.contains("Wellston | students: 2 | your seat: King"), out);
        // Dev ranks first and Alex second.
        assertTrue(out.contains("Wellston ranking") && out.contains("1. Dev [") && out.contains("2. Alex ["), out);
    }

    @Test
    void b25PlaysAFormalMatchToAYield() {
        enrolBothWithDevKing();
        // Alex challenges the King and Dev accepts, which starts the match and tags both players.
        String out = run("as Alex /unorigin school challenge ; /unorigin school accept");
        assertTrue(out.contains("Dev: ♛ Alex challenges you for the Wellston crown.") && out.contains("A formal match begins: Dev defends the crown against Alex."), out);
        assertTrue(hasTag("Dev", "un_origin.formal_match") && hasTag("Alex", "un_origin.formal_match"));
        // Dev yields, so the challenger Alex takes the crown and the king tag moves to him.
        out = run("/unorigin school yield");
        assertTrue(out.contains("Alex has outlasted Dev and seized the Wellston crown."), out);
        assertTrue(hasTag("Alex", "un_origin.king") && !hasTag("Dev", "un_origin.king"));
        // Once the match is over, yielding again is refused.
        assertTrue(run("/unorigin school yield").contains("You are not in a formal match."));
    }

    @Test
    void b26AppointsAndRevokesAJack() {
        enrolBothWithDevKing();
        String out = run("/unorigin school appoint jack Alex");
        assertTrue(out.contains("Dev names Alex the Wellston Jack."), out);
        assertTrue(hasTag("Alex", "un_origin.jack"));
        // Revoke empties the jack seat, and king is not a seat that can be appointed.
        out = run("/unorigin school revoke jack ; /unorigin school appoint king Alex");
        assertTrue(out.contains("Seat vacated: Alex is no longer Jack.") && out.contains("Seat must be queen or jack."), out);
        assertFalse(hasTag("Alex", "un_origin.jack"));
    }

    @Test
    void b27QueuesACampus() {
        // A known school queues its campus, and an unknown name lists the valid ones. Non-op Bob
        // does not see the command.
        String out = run("/unorigin school campus agwin ; /unorigin school campus nowhere ; join Bob ; as Bob /unorigin school campus agwin");
        assertTrue(out.contains("Agwin campus queued. Stand within 80 blocks of the site to raise it."), out);
        assertTrue(out.contains("Unknown school. Use wellston or agwin.") && out.contains("Bob: Unknown or incomplete command"), out);
    }

    @Test
    void b28PlacesAPrincipal() {
        run("/kill @e[type=un_origin:principal] ; /tp Dev 30 64 30");
        assertTrue(run("/unorigin school principal agwin").contains("Placed Principal Rhodes."));
        // Searches a small box around 30,64,30, where Dev stood, and checks that the principal
        // belongs to agwin.
        PrincipalEntity npc = player("Dev").m_9236_().m_45976_(PrincipalEntity.class, new AABB(29, 63, 29, 31, 66, 31)).get(0);
        assertEquals("agwin", npc.schoolId());
    }
}
