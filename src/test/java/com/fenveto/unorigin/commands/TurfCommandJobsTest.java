/*
 * Tests the /unorigin turf commands: listing, info for the ground underfoot, a King's claim and a
 * turf war played out to a conceded round. twoKings enrols Dev at Wellston and enrols Alex at
 * Agwin through a placed principal, skipping either step if that player is already enrolled. The
 * claims sit at 0,-300 and 0,300, while info is also checked at 1000,1000, where no turf lies.
 */
package com.fenveto.unorigin.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.school.SchoolData;
import com.fenveto.unorigin.school.TurfData;
import org.junit.jupiter.api.Test;

/** JOBS.md B29-B31: /unorigin turf list and info, a King's claim, and a turf war to a conceded round. */
class TurfCommandJobsTest extends ConsoleJobs {

    /** Dev King of Wellston and Alex King of Agwin, both through a principal (once per world). */
    private static void twoKings() {
        SchoolData data = SchoolData.get(console.server());
        if (data.byMember(player("Dev").m_20148_()) == null) run("/tp Dev 0 64 0 ; {W}");
        if (player("Alex") == null || data.byMember(player("Alex").m_20148_()) == null) {
            // Alex stands beside a new Agwin principal, uses it, waits 200 ticks and answers yes
            // to enrol.
            run("{Alex} ; /tp Dev 0 64 20 ; /unorigin school principal agwin ; /tp Alex 0 64 22 ; as Alex use @u:principal ; w200 ; as Alex press Yes");
        }
    }

    @Test
    void b29ListsTurfsAndTheTurfUnderfoot() {
        // The expected listing depends on whether any claim exists yet, since other tests may have
        // made one.
        boolean none = TurfData.get(console.server()).all().isEmpty();
        String out = run("/unorigin turf");
        assertTrue(out.contains(none ? "No turf has been claimed yet. A King may use /unorigin turf claim <name>." : "Wellston: wins"), out);
        assertTrue(run("/tp Dev 1000 64 1000 ; /unorigin turf info").contains("You stand on no school's turf."));
    }

    @Test
    void b30AKingClaimsATurf() {
        twoKings();
        // The script makes a claim at Dev's spot, asks for info, claims the same ground a second
        // time, and tries an invalid name.
        String out = run("/tp Dev 0 64 -300 ; /unorigin turf claim park ; /unorigin turf info ; /unorigin turf claim plaza ; /unorigin turf claim !!");
        assertTrue(out.contains("Wellston has claimed the turf of park, staked by Dev.") && out.contains("Dev: park | Wellston | streak 0"), out);
        assertTrue(out.contains("This ground is already part of turf park.") && out.contains("Turf name must be 1 to 16 letters"), out);
        out = run("join Bob ; as Bob /unorigin turf claim yard ; /unorigin turf");
        // The list entry ends with the claim's x and z, here 0, -300.
        assertTrue(out.contains("Bob: Only a King may stake a claim for a school.") && out.contains("park | Wellston | streak 0 | 0, -300"), out);
    }

    @Test
    void b31PlaysATurfWarToAConcededRound() {
        twoKings();
        run("/tp Dev 0 64 300 ; /unorigin turf claim lot ; /tp Alex 0 64 302");
        // Conceding before the war is accepted is refused.
        String out = run("as Alex /unorigin turf challenge lot ; /unorigin turf yield ; /unorigin turf accept");
        assertTrue(out.contains("Agwin calls a turf war against Wellston for lot.") && out.contains("Dev: Your turf is contested."), out);
        assertTrue(out.contains("There is no round to concede.") && out.contains("The turf war for lot begins. Agwin attacks Wellston."), out);
        // After 201 ticks the King round starts. Dev concedes, and 450 ticks later Agwin holds the
        // turf with a streak of 1.
        out = run("w201 ; /unorigin turf yield ; w450");
        assertTrue(out.contains("King round: Alex versus Dev.") && out.contains("Dev concedes the round."), out);
        assertTrue(out.contains("Agwin holds lot. Win streak: 1."), out);
        // The record stored for agwin must equal 1, 1, 0.
        assertArrayEquals(new int[] {1, 1, 0}, TurfData.get(console.server()).recordOf("agwin"));
    }
}
