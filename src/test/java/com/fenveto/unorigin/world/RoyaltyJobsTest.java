package com.fenveto.unorigin.world;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.config.UnOriginConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** JOBS.md F4: the server throne, with royaltyEnabled = true in config/un_origin-common.toml. */
class RoyaltyJobsTest extends ConsoleJobs {

    @Test
    void f4RoyaltyCrownsTheStrongest() throws Exception {
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/un_origin-common.toml"), "[gameplay]\nroyaltyEnabled = true\n");
        UnOriginConfig.SPEC.load(Path.of("config/un_origin-common.toml"));
        String out = run("{PL 90} ; w100");
        assertTrue(hasTag("Dev", "un_origin.king"), out);
        Files.delete(Path.of("config/un_origin-common.toml"));
        UnOriginConfig.SPEC.load(Path.of("config/un_origin-common.toml"));
    }

}
