/*
 * Checks the gauging scans, which read a target's power and level tags out to chat. The shared
 * ZOMBIE script points Dev straight ahead and summons a motionless zombie 3 blocks away carrying
 * lightning and level tags. Each test then adds a scan tag, or holds an item and uses it, and
 * matches the printed text.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** JOBS.md E1-4, E1-5 (AbilityGaugingEvents); the empty-hand scan goes through ScanRequestPacket. */
class E1GaugingJobsTest extends E1Jobs {

    /**
     * The un_origin.pl.30 tag comes back as "Level: 3.0" in the touch scan and "Level ~3" in the
     * scope.
     */
    static final String ZOMBIE = "look 0 0 ; /summon minecraft:zombie 0 64 3 {NoAI:1b,Tags:[\"un_origin.power.lightning\",\"un_origin.pl.30\"]}";

    @Test
    void e4TouchScanReadsOutTheTarget() {
        fresh();
        String out = run(ZOMBIE + " ; +gauging_touch_scan ; w1");
        assertTrue(out.contains("Power: Lightning") && out.contains("Level: 3.0"), out);
        // Moving Dev to z -5 puts the zombie 8 blocks off, outside touch reach.
        assertTrue(run("/tp Dev 0 64 -5 ; +gauging_touch_scan ; w1").contains("No target in reach."));
    }

    @Test
    void e5ScopeReadsOutOnUseWithAnItemOrAnEmptyHand() {
        fresh();
        String out = run(ZOMBIE + " ; +gauging_aura_scope ; hold minecraft:diamond ; use");
        assertTrue(out.contains("[Scope]") && out.contains("Lightning, Level ~3"), out);
        // The 5-tick wait lets the scope's cooldown pass, so the empty-hand use can read out
        // again.
        out = run("w5 ; hold minecraft:air ; use");
        assertTrue(out.contains("Lightning, Level ~3"), out);
        assertFalse(run("use").contains("[Scope]")); // 5-tick cooldown
    }

    @Test
    void e5MaskedPlayerShowsOnlyTheAlias() {
        fresh();
        run("{Alex} ; as Alex hold un_origin:joker_mask ; as Alex use ; +gauging_aura_scope ; w5 ; hold minecraft:diamond");
        String out = run("use");
        // The masked player must show as ??? with the real name nowhere in the output.
        assertTrue(out.contains("???") && !out.contains("Alex"), out);
        run("leave Alex");
    }
}
