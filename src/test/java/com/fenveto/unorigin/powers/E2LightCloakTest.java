/*
 * Tests Illumination light and flashes, Invisibility cloaks, the Joker mask embers and Late bloom.
 * fresh() removes a leftover Alex, kills zombies, homes and levels Dev, clears effects, sets the
 * power level to 0 and waits 200 ticks. It then strips Dev's un_origin tags, waits a tick and
 * restores 20 health. Some tests read blocks and the particle count straight from the server
 * level.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** JOBS.md E2-22..E2-27: Illumination, Invisibility, Joker mask embers, Late bloom. */
class E2LightCloakTest extends ConsoleJobs {

    @BeforeEach
    void fresh() {
        if (player("Alex") != null) run("leave Alex");
        // {PL 0} sets the power level score to 0; e2_27 raises it with {PL 12}.
        run("/kill @e[type=minecraft:zombie] ; /tp Dev 0 64 0 ; look 0 0 ; /effect clear Dev ; {PL 0} ; wait 200");
        player("Dev").m_19880_().removeIf(t -> t.startsWith("un_origin."));
        run("wait 1");
        player("Dev").m_21153_(20f);
    }

    /**
     * The player's level is cast to ServerLevel so blocks can be set and particlesSent read.
     */
    static ServerLevel level() {
        return (ServerLevel) player("Dev").m_9236_();
    }

    @Test
    void e2_22HandLight() {
        run("+illumination_hand_light ; w5");
        // The light block sits at 0 65 0, one above Dev's feet at y 64.
        assertTrue(level().m_8055_(new BlockPos(0, 65, 0)).m_60713_(Blocks.f_152480_));
        run("-illumination_hand_light ; w1");
        assertTrue(level().m_8055_(new BlockPos(0, 65, 0)).m_60795_());
    }

    @Test
    void e2_22HandLightUnderwaterGivesTheWaterBack() {
        BlockPos head = new BlockPos(0, 65, 0);
        // The head cell is filled with water first, so switching the light off must put the water
        // back.
        level().m_7731_(head, Blocks.f_49990_.m_49966_(), 3);
        run("+illumination_hand_light ; w5");
        assertTrue(level().m_8055_(head).m_60713_(Blocks.f_152480_));
        run("-illumination_hand_light ; w1");
        assertTrue(level().m_8055_(head).m_60713_(Blocks.f_49990_));
        // The cell is reset afterwards, so later tests find it as before.
        level().m_7731_(head, Blocks.f_50016_.m_49966_(), 3);
    }

    @Test
    void e2_23FlashBeaconDazzle() {
        run("look 0 0 ; {Alex} ; +illumination_flash_burst ; w1");
        // The flash gives Alex a 40-tick effect, within 1 tick.
        assertEquals(40, player("Alex").m_21124_(MobEffects.f_19610_).m_19557_(), 1);
        // The zombie 5 blocks off is made invisible, so the beacon has a hidden target to mark.
        run("/summon minecraft:zombie 0 64 -5 {NoAI:1b} ; /effect give @e[type=minecraft:zombie] minecraft:invisibility 30 ; +illumination_beacon_light ; w40");
        Zombie z = level().m_45976_(Zombie.class, player("Dev").m_20191_().m_82400_(20)).get(0);
        assertTrue(z.m_21023_(MobEffects.f_19619_)); // invisible within 12: Glowing
        assertFalse(player("Alex").m_21023_(MobEffects.f_19619_)); // visible ones are not marked
        run("+illumination_dazzling_pulse ; w1");
        assertTrue(player("Alex").m_21023_(MobEffects.f_19597_)); // Alex is still flash-locked: no new Blindness
        assertFalse(z.m_21023_(MobEffects.f_19597_));             // 5 blocks off: outside the r4 pulse
    }

    @Test
    void e2_24CloakAndDrain() {
        run("{A} ; {P invisibility} ; {Z} ; +invis_cloaked ; w40");
        assertTrue(player("Dev").m_20145_());
        assertTrue(player("Dev").m_21023_(MobEffects.f_19609_));
        for (int i = 0; i < 8; i++) run("+invis_drain_tick ; w1"); // drains on the tick where game time % 8 == 0
        // Eight single ticks hold exactly one drain tick, which costs 1 of 100 aura.
        assertEquals(99, score("Dev", "un_origin.aura"));
        run("/scoreboard players set Dev un_origin.aura 1");
        StringBuilder out = new StringBuilder();
        // Chat is gathered over all eight ticks because the fade message comes on the drain tick
        // only.
        for (int i = 0; i < 8; i++) out.append(run("+invis_drain_tick ; w1"));
        assertTrue(out.toString().contains("Your cloak fades"), out.toString());
        assertFalse(hasTag("Dev", "un_origin.invis_cloaked"));
    }

    @Test
    void e2_25SharedCloak() {
        String out = run("{P invisibility} ; {Alex} ; +invis_shared_trigger ; w1");
        assertTrue(out.contains("No ally in sight."), out);
        // Both players are put in the same spectre group so that Alex counts as an ally.
        run("/scoreboard players set Dev un_origin.spectre_member 1 ; /scoreboard players set Alex un_origin.spectre_member 1");
        out = run("+invis_shared_trigger ; w2");
        assertTrue(out.contains("Cloaked ally (up to 1)"), out);
        assertTrue(hasTag("Alex", "un_origin.invis_shared"));
        run("w40"); // past PowerTagReconcile's once-a-second pass, which must leave it
        assertTrue(hasTag("Alex", "un_origin.invis_shared") && player("Alex").m_20145_());
        out = run("w200"); // 200 + 40 × level 1
        assertTrue(out.contains("Alex [action bar]: Your borrowed cloak fades."), out);
        assertFalse(hasTag("Alex", "un_origin.invis_shared"));
        // The group scores are reset here because fresh() strips tags but leaves scoreboards
        // alone.
        run("/scoreboard players set Dev un_origin.spectre_member 0 ; /scoreboard players set Alex un_origin.spectre_member 0");
    }

    @Test
    void e2_26JokerMaskEmbers() {
        run("+has.aura_manipulation ; hold un_origin:joker_mask ; use ; w1");
        assertTrue(player("Dev").m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.JOKER_MASK.get()));
        // particlesSent is sampled first, so only particles sent during the next 20 ticks count
        // toward the 4.
        int before = level().particlesSent;
        run("w20");
        assertTrue(level().particlesSent - before >= 4, "" + (level().particlesSent - before));
    }

    @Test
    void e2_27LateBloom() {
        // With the pending tag at level 12, a 17-point hit from full health triggers the bloom.
        String out = run("+late_bloom_pending ; {PL 12} ; /damage Dev 17");
        assertTrue(out.contains("Late bloomer!"), out);
        assertTrue(hasTag("Dev", "un_origin.late_bloomed") && !hasTag("Dev", "un_origin.late_bloom_pending"));
        assertEquals(19, score("Dev", "power_level")); // Score.add(7): 12 + 7
        assertEquals(3f, player("Dev").m_21223_(), 0.01); // heal 6 at full health, then 17
    }
}
