/*
 * Exercises the /unorigin group commands, where creating a group needs a school enrolment, a power
 * level, a powered nether kill and play time. Tests share the Crew group, with Dev as owner and
 * Alex as a schoolmate. crewAndAlex rebuilds that state only where it is missing and then sends
 * Alex out of any group. meetTheRequirements fills in what creation needs, and GroupData and
 * SchoolData are read directly to confirm what the chat output says.
 */
package com.fenveto.unorigin.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.group.GroupData;
import com.fenveto.unorigin.school.SchoolData;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stats;
import org.junit.jupiter.api.Test;

/** JOBS.md B11-B16: /unorigin group create, invite, accept/decline, leave/disband, list/info and chat. */
class GroupCommandJobsTest extends ConsoleJobs {

    /**
     * True only when the player is online and SchoolData finds a school holding that player's id.
     */
    private static boolean enrolled(String name) {
        return player(name) != null && SchoolData.get(console.server()).byMember(player(name).m_20148_()) != null;
    }

    /** B11's lines: Dev enrolled, level 3.0, a powered nether kill and 5 hours played (only the hours still missing are waited). */
    private static String meetTheRequirements() {
        if (!enrolled("Dev")) run("/tp Dev 0 64 0 ; {W}");
        // Reads Dev's play-time statistic in ticks. Five hours at 20 ticks a second is 360000, so
        // only the shortfall is waited, and Math.max keeps the wait at 0 once that is reached.
        int played = player("Dev").m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_144255_));
        // A wither skeleton with a power is spawned and killed to supply the powered nether kill.
        return run("{PL 30} ; /unorigin mobspawn wither_skeleton speed ; {X @m:wither_skeleton} ; w" + Math.max(0, 360000 - played));
    }

    /** Dev owns Crew, with Alex (a Wellston student) outside any group. */
    private static void crewAndAlex() {
        // Creation runs only when Crew does not exist, since the requirements need long waits and
        // a second create is refused.
        if (GroupData.get(console.server()).byName("Crew") == null) {
            meetTheRequirements();
            run("/unorigin group create Crew");
        }
        if (!enrolled("Alex")) run("/tp Dev 0 64 0 ; {W2}");
        // Alex leaves whatever group he is in, so every test starts with him free to be invited.
        run("as Alex /unorigin group leave");
    }

    @Test
    void b11CreatesAGroupOnceTheRequirementsAreMet() {
        // Bob is not enrolled, and his second create also uses an invalid name. Each refusal has
        // its own message.
        String out = run("join Bob ; as Bob /unorigin group create Crew ; as Bob /unorigin group create !!!");
        assertTrue(out.contains("Bob: Groups form inside a school. Enroll with a principal first."), out);
        assertTrue(out.contains("Bob: Group name must be 1-16 letters, numbers, or underscores."), out);
        if (!enrolled("Dev")) run("/tp Dev 0 64 0 ; {W}");
        // Disbanding first lets a fresh create be tried. At level 0, the requirement list shows
        // the unmet level.
        out = run("/unorigin group disband ; {PL 0} ; /unorigin group create Crew");
        assertTrue(out.contains("Group Requirements:") && out.contains("✘ Reach Power Level 3.0 (you: 0.0)"), out);
        meetTheRequirements();
        // Creating twice gives the announcement and confirmation, then a refusal because Dev
        // already belongs to Crew.
        out = run("/unorigin group create Crew ; /unorigin group create Crew");
        assertTrue(out.contains("A new group has formed: Crew") && out.contains("Group Crew created."), out);
        assertTrue(out.contains("You are already in a group. Leave it first."), out);
        assertTrue(Advancement.find(new ResourceLocation("un_origin", "found_group")).isDone(player("Dev")));
    }

    @Test
    void b12InvitesASchoolmateOnly() {
        crewAndAlex();
        // Three invites are tried: Alex is a schoolmate and gets the 60s prompt, Bob is not a
        // schoolmate, and Alex cannot invite because he is in no group.
        String out = run("/unorigin group invite Alex ; join Bob ; /unorigin group invite Bob ; as Alex /unorigin group invite Bob");
        assertTrue(out.contains("Alex: Dev invited you to Crew. /unorigin group accept or /unorigin group decline (60s)")
                && out.contains("Dev: Invited Alex to Crew"), out);
        assertTrue(out.contains("Dev: You can only invite students of your own school.") && out.contains("Alex: You are not in a group."), out);
    }

    @Test
    void b13AcceptsOrDeclinesAnInvite() {
        crewAndAlex();
        // Declining clears the invite, so the accept that follows finds none.
        String out = run("/unorigin group invite Alex ; as Alex /unorigin group decline ; as Alex /unorigin group accept");
        assertTrue(out.contains("Alex: Invite declined.") && out.contains("Alex: You have no pending invite."), out);
        out = run("/unorigin group invite Alex ; as Alex /unorigin group accept");
        assertTrue(out.contains("Alex: You joined Crew.") && out.contains("Dev: Alex joined the group."), out);
        assertTrue(GroupData.get(console.server()).byName("Crew").members.contains(player("Alex").m_20148_()));
    }

    @Test
    void b14LeavesOrDisbandsAGroup() {
        crewAndAlex();
        // Alex, a member, can't disband but can leave. Dev, the owner, can't leave but can
        // disband, which removes Crew.
        String out = run("/unorigin group invite Alex ; as Alex /unorigin group accept ; as Alex /unorigin group disband ; as Alex /unorigin group leave ; /unorigin group leave ; /unorigin group disband");
        assertTrue(out.contains("Alex: Only the owner can disband.") && out.contains("Alex: You left Crew"), out);
        assertTrue(out.contains("Dev: Owners must use /unorigin group disband instead.") && out.contains("Dev: Group disbanded."), out);
        assertNull(GroupData.get(console.server()).byName("Crew"));
    }

    @Test
    void b15ListsGroupsAndShowsMine() {
        // Crew is disbanded first so the list shows no groups.
        run("/unorigin group disband");
        String out = run("/unorigin group list ; /unorigin group info");
        assertTrue(out.contains("No groups exist yet.") && out.contains("You are not in a group."), out);
        crewAndAlex();
        out = run("/unorigin group list ; /unorigin group info");
        // After crewAndAlex, Alex has left, so Crew has one member.
        assertTrue(out.contains("Groups:") && out.contains("Crew - Dev (1 member)"), out);
        assertTrue(out.contains("Owner: Dev") && out.contains("Members:") && out.contains("Dev:   Dev"), out);
    }

    @Test
    void b16SendsGroupChatAndTurnsItOn() {
        crewAndAlex();
        // One group chat message reaches both members. Enabling chat mode stores a flag on Dev,
        // and Bob, outside any group, is refused.
        String out = run("/unorigin group invite Alex ; as Alex /unorigin group accept ; /unorigin group chat hi ; /unorigin group chat enable ; join Bob ; as Bob /unorigin group chat hi");
        assertTrue(out.contains("Dev: [Crew] Dev: hi") && out.contains("Alex: [Crew] Dev: hi"), out);
        assertTrue(out.contains("Group chat enabled. Your messages now go to your group only.") && out.contains("Bob: You are not in a group."), out);
        assertTrue(player("Dev").getPersistentData().m_128471_("un_origin_group_chat"));
        // With the mode on, plain chat goes to the group only: Alex sees the tagged message and
        // Bob sees nothing.
        out = run("chat psst");
        assertTrue(out.contains("Alex: ") && out.contains("[Crew Chat]") && !out.contains("Bob: "), out);
    }
}
