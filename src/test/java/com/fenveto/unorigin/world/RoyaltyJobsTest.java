/*
 * Checks the throne end to end. After {PL 90} and a wait, Dev must be announced King and stored as
 * kingName; after Alex's 500 damage to Dev, the crown must pass to Alex with Dev as jackName, in
 * chat and in RoyaltyData alike.
 */
package com.fenveto.unorigin.world;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.events.RoyaltyData;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * JOBS.md F4: the server throne, with royaltyEnabled = true written to config/un_origin-common.toml
 * before the console starts (PER_CLASS: the instance, hence this initializer, comes before @BeforeAll).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RoyaltyJobsTest extends ConsoleJobs {

    static {
        try {
            Files.createDirectories(Path.of("config"));
            // Files.writeString truncates an existing file, so any local config at this path is
            // replaced and then deleted by dropConfig.
            Files.writeString(Path.of("config/un_origin-common.toml"), "[features]\nroyaltyEnabled = true\n");
        } catch (Exception e) {
            // A static initializer may not throw a checked exception, so a write failure is
            // rethrown unchecked and the class fails to initialize.
            throw new RuntimeException(e);
        }
    }

    @AfterAll
    static void dropConfig() throws Exception {
        Files.deleteIfExists(Path.of("config/un_origin-common.toml"));
    }

    @Test
    void f4RoyaltyCrownsTheStrongestAndAKillerSeizesIt() {
        String out = run("{PL 90} ; w100");
        assertTrue(out.contains("Dev has ascended as King"), out);
        assertEquals("Dev", RoyaltyData.get(console.server()).kingName);
        out = run("{Alex} ; /damage Dev 500 minecraft:player_attack by Alex ; w1");
        assertTrue(out.contains("Alex has slain the King and seized the crown! Dev is cast down to Jack."), out);
        assertEquals("Alex", RoyaltyData.get(console.server()).kingName);
        assertEquals("Dev", RoyaltyData.get(console.server()).jackName);
    }
}
