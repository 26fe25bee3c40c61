/*
 * Drives the client through the shared console and checks which sounds it played or announced.
 * Ambient music is read from the list of played sounds, while event and lab music are checked
 * through the start and stop lines in the console output.
 */
package com.fenveto.unorigin.client;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;

import org.junit.jupiter.api.Test;

/** JOBS.md G25-G27: the ambient soundtrack, event music (EventMusicPacket) and NXGen lab music (NxgenMusicPacket). */
class ClientMusicJobsTest extends ConsoleJobs {

    @Test
    void g25AmbientTrackAfterTwoMinutes() {
        // Expands to wait 2401, just past two minutes of ticks.
        run("w2401");
        // Any one of the eight named tracks counts. On failure the message lists every sound id
        // that was played.
        assertTrue(console.client.mc.m_91106_().played.stream()
                .anyMatch(s -> s.m_7904_().toString().matches("un_origin:(afternoon_walk|morning_bell|cold_halls|aurora|nightfall|aftermath|specimen|breakthrough)")),
                "" + console.client.mc.m_91106_().played.stream().map(s -> s.m_7904_()).toList());
        assertNull(console.client.mc.m_91397_().currentMusic);
    }

    @Test
    void g26CrownMatchMusicStartsAndFades() {
        // Enrols both players, then has the second player challenge and the host accept.
        String out = run("{W} ; {W2} ; as Alex /unorigin school challenge ; /unorigin school accept ; w20");
        assertTrue(out.contains("A formal match begins"), out);
        assertTrue(out.contains("* sound un_origin:music_disc.crown_match starts"), out);
        out = run("/unorigin school yield ; w100");
        assertTrue(out.contains("* sound un_origin:music_disc.crown_match stops"), out);
        run("leave Alex");
    }

    @Test
    void g27LabMusicInsideTheRecordedLab() {
        // Records the lab at the host's own position, using the set flag and the x, y and z rows
        // of the nxgen objective.
        String out = run("/tp Dev 0 64 0 ; {O nxgen} ; /scoreboard players set nxgen_set un_origin.nxgen 1 ; /scoreboard players set nxgen_x un_origin.nxgen 0 ; "
                + "/scoreboard players set nxgen_y un_origin.nxgen 64 ; /scoreboard players set nxgen_z un_origin.nxgen 0 ; w20");
        assertTrue(out.contains("* sound un_origin:nxgen_lab starts"), out);
        assertTrue(hasTag("Dev", "un_origin.in_nxgen"));
        // Moving 100 blocks along x leaves the lab, so the lab sound must stop within 40 ticks.
        assertTrue(run("/tp Dev 100 64 0 ; w40").contains("* sound un_origin:nxgen_lab stops"));
        // Clears the lab flag so that later tests do not start inside a recorded lab.
        run("/scoreboard players set nxgen_set un_origin.nxgen 0 ; /tp Dev 0 64 0");
    }
}
