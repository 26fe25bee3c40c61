/*
 * Checks the mod's items and blocks by scripting the player Dev through console commands, then
 * reading back tags, scoreboard values, stacks and block state. Before each test, clear() removes
 * every non-player entity, empties both hands and the inventory list, drops all of Dev's tags and
 * zeroes four objectives, so test order does not matter. count() and zombie() read results back,
 * and drawBlood() makes the blood sample that the conversion-machine tests reuse. Machines are
 * placed by using the block at y 63 and then used at y 64 of the same column.
 */
package com.fenveto.unorigin.items;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.block.SuppressionFieldBlock;
import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.init.ModItems;
import java.util.ArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** JOBS.md C1-C14: syringes, the three machines, barrier blocks, book, outfits, discs and spawn eggs. */
class BlockItemJobsTest extends ConsoleJobs {

    @BeforeEach
    void clear() {
        run("sneak off ; /kill @e[type=!minecraft:player] ; wait 1 ; hold minecraft:air ; hold minecraft:air 1 offhand");
        // Iterates over a copy, so removing tags through commands cannot change the collection
        // while it is being walked.
        for (String tag : new ArrayList<>(player("Dev").m_19880_())) run("/tag Dev remove " + tag);
        for (String o : new String[] {"amp_timer", "deamp_timer", "syn_count", "mastery"}) run("/scoreboard players set Dev un_origin." + o + " 0");
        // Replaces each entry of f_35974_ in place, so the list keeps its size and only its stacks
        // are emptied.
        player("Dev").m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
    }

    /**
     * Adds the m_21205_ stack first, then every matching entry of f_35974_ except that same
     * instance, so one stack is never counted twice. For example, 1 in that stack plus 2 in
     * another slot gives 3.
     */
    static int count(Item item) {
        int n = player("Dev").m_21205_().m_150930_(item) ? player("Dev").m_21205_().m_41613_() : 0;
        for (ItemStack s : player("Dev").m_150109_().f_35974_) if (s != player("Dev").m_21205_() && s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    /**
     * Returns the first zombie among m_8583_ entities that passes m_6084_, or null if there is
     * none; the tests here dereference it directly, so a missing zombie fails with a
     * NullPointerException.
     */
    static Zombie zombie() {
        for (Entity e : player("Dev").m_284548_().m_8583_()) if (e instanceof Zombie z && z.m_6084_()) return z;
        return null;
    }

    /** C4's lines: a zombie with the speed power, its blood drawn into an empty syringe. */
    static String drawBlood(String tags) {
        // The tags string goes into the NBT list raw, so callers must pass each tag already
        // quoted. NoAI keeps the zombie at 0 64 3, where use @Z applies the held empty syringe.
        return run("/summon minecraft:zombie 0 64 3 {NoAI:1b,Tags:[" + tags + "]} ; hold un_origin:syringe ; use @Z");
    }

    @Test
    void c1FillsASyringeFromAVial() {
        run("hold un_origin:amplifier 1 offhand ; hold un_origin:syringe ; use");
        assertEquals(1, count(ModItems.SYRINGE_AMPLIFIER.get()));
        assertTrue(player("Dev").m_21206_().m_41619_());
    }

    @Test
    void c2InjectsMyself() {
        // Sneaking turns use onto Dev himself. Reading the score in the same script puts the timer
        // in this output: 6000 ticks is the 5:00 in the message at 20 ticks per second.
        String out = run("hold un_origin:syringe_amplifier ; sneak on ; use ; /scoreboard players get Dev un_origin.amp_timer ; w1");
        assertTrue(out.contains("↑ Amplified (+50%, 5:00)") && out.contains("Dev has 6000 [un_origin.amp_timer]"), out);
        // 150 matches the +50% announced by the Amplifier.
        assertEquals(150, score("Dev", "un_origin.mult_power"));
        out = run("hold un_origin:syringe_deamplifier ; use ; w1");
        assertTrue(out.contains("↓ Dampened"), out);
        assertEquals(50, score("Dev", "un_origin.mult_speed"));
        // an Amplifier during the comedown is refused and kept
        assertTrue(run("hold un_origin:syringe_amplifier ; use").contains("Comedown in effect"));
        assertEquals(1, count(ModItems.SYRINGE_AMPLIFIER.get()));
        run("{A} ; hold un_origin:syringe_disabler ; use ; w1");
        assertTrue(hasTag("Dev", "un_origin.power_disabled"));
        assertEquals(0, score("Dev", "un_origin.aura"));
        assertEquals(1, score("Dev", "un_origin.mult_defense"));
    }

    @Test
    void c3InjectsAMob() {
        run("{Z} ; /tag @Z add un_origin.has_power ; hold un_origin:syringe_disabler ; use @Z");
        assertTrue(zombie().m_19880_().contains("un_origin.power_disabled"));
        assertTrue(zombie().m_21023_(MobEffects.f_19613_));
    }

    @Test
    void c4DrawsBlood() {
        drawBlood("\"un_origin.power.speed\"");
        ItemStack blood = player("Dev").m_21205_();
        assertEquals("speed", blood.m_41783_().m_128461_("un_origin_blood"));
        assertEquals("Syringe [Speed]", blood.m_41786_().getString());
        assertEquals(19f, zombie().m_21223_());
    }

    @Test
    void c5ConvertsBloodIntoASynthetic() {
        run("hold un_origin:conversion_machine ; use 0 63 -2");
        drawBlood("\"un_origin.power.speed\"");
        String out = run("use 0 64 -2");
        // The conversion is random, so the test accepts either message. The synthetic tag and
        // syn_count then follow the outcome, and the sample is used up either way.
        boolean won = out.contains("✔ Conversion successful");
        assertTrue(won || out.contains("✖ Conversion failed"), out);
        assertEquals(won, hasTag("Dev", "un_origin.syn.speed"));
        assertEquals(won ? 1 : 0, score("Dev", "un_origin.syn_count"));
        assertEquals(0, count(ModItems.SYRINGE_BLOOD.get()));
    }

    @Test
    void c5MachineRefusals() {
        run("hold un_origin:conversion_machine ; use 0 63 -2");
        // Each following step changes one condition: wrong item, same synthetic already held, a
        // natural duplicate, syn_count already 2, then aura manipulation. The single sample must
        // survive all of them.
        assertTrue(run("hold un_origin:amplifier ; use 0 64 -2").contains("only accepts blood samples"));
        drawBlood("\"un_origin.power.speed\"");
        assertTrue(run("+syn.speed ; use 0 64 -2").contains("Synthetic Speed is already integrated."));
        assertTrue(run("-syn.speed ; +has.speed ; use 0 64 -2").contains("natural ability rejects a synthetic duplicate"));
        assertTrue(run("-has.speed ; /scoreboard players set Dev un_origin.syn_count 2 ; use 0 64 -2").contains("more than two synthetic abilities"));
        assertTrue(run("+has.aura_manipulation ; use 0 64 -2").contains("Your aura devours"));
        assertEquals(1, count(ModItems.SYRINGE_BLOOD.get())); // every refusal keeps the sample
        // Killing the first zombie and waiting a tick leaves only the amplified one for @Z and
        // zombie().
        run("/kill @Z ; wait 1");
        drawBlood("\"un_origin.power.speed\",\"un_origin.amplified\"");
        // With amplified blood, a natural speed at mastery 0 gets the mastery message instead of
        // the duplicate refusal seen above.
        assertTrue(run("/scoreboard players set Dev un_origin.syn_count 0 ; +has.speed ; use 0 64 -2").contains("Your mastery is incomplete (0/100)."));
    }

    @Test
    void c6EnhancesOwnAbility() {
        // Natural speed at mastery 100 and pot_speed 40 are the preconditions; amplified blood
        // then adds 20, giving the 60 asserted below.
        run("hold un_origin:conversion_machine ; use 0 63 -2 ; +has.speed ; {O mastery} ; /scoreboard players set Dev un_origin.mastery 100");
        run("/scoreboard players set Dev un_origin.pot_speed 40");
        drawBlood("\"un_origin.power.speed\",\"un_origin.amplified\"");
        assertTrue(run("use 0 64 -2").contains("ENHANCEMENT COMPLETE"));
        assertEquals(60, score("Dev", "un_origin.pot_speed"));
        assertTrue(hasTag("Dev", "un_origin.enhanced.speed"));
        assertTrue(run("/superpower query Dev").contains("un_origin:speed_enh"));
        // clear() does not reset pot_speed or superpowers, so this test undoes them itself.
        run("/scoreboard players set Dev un_origin.pot_speed 0 ; /superpower remove un_origin:speed_enh");
    }

    @Test
    void c7ListsSyntheticsToPurge() {
        run("hold un_origin:conversion_machine ; use 0 63 -2 ; /unorigin synthetic add speed");
        // With an empty hand, using the machine lists synthetics to purge instead of converting.
        String out = run("hold minecraft:air ; use 0 64 -2");
        assertTrue(out.contains("Remove a synthetic ability?") && out.contains("[Synthetic Speed]"), out);
        run("/unorigin synthetic remove speed");
    }

    @Test
    void c8SuppressionFieldDampensNearbyPlayers() {
        // Works at x 200, away from blocks other tests place near the origin. The field is fed a
        // Deamplifier, and after 20 ticks it reports 3:00 stored and suppresses Dev.
        String out = run("/tp Dev 200 64 0 ; hold un_origin:suppression_field ; use 200 63 -2 ; hold un_origin:deamplifier ; use 200 64 -2 ; w20");
        assertTrue(out.contains("3:00 of suppression stored") && out.contains("Your aura is being suppressed"), out);
        assertTrue(player("Dev").m_9236_().m_8055_(new BlockPos(200, 64, -2)).m_61143_(SuppressionFieldBlock.LIT));
        assertTrue(score("Dev", "un_origin.deamp_timer") >= 44);
        run("/tp Dev 0 64 0");
    }

    @Test
    void c9RecoveryMachineCures() {
        run("+power_disabled ; hold un_origin:recovery_machine ; use 0 63 -8");
        assertTrue(run("use 0 64 -8").contains("Your ability has been restored."));
        assertFalse(hasTag("Dev", "un_origin.power_disabled"));
        // 6000 ticks is five minutes of grace; a second use on an unaffected player only reports
        // the ability intact.
        assertEquals(6000, score("Dev", "un_origin.spectre_grace"));
        assertTrue(run("use 0 64 -8").contains("Your ability is intact."));
    }

    @Test
    void c10BarrierBlocksStopArrowsAndHurtIntruders() {
        // The arrow starts at 0 65 6 and moves toward negative z. After 4 ticks no arrow may
        // remain.
        run("+barrier_active ; w2 ; /summon minecraft:arrow 0 65 6 {Motion:[0.0,0.0,-1.0]} ; w4");
        for (Entity e : player("Dev").m_284548_().m_8583_()) assertFalse(e instanceof Arrow);
        run("/summon minecraft:zombie 0 64 3 {NoAI:1b} ; w1");
        assertEquals(18f, zombie().m_21223_()); // 2 for a living intruder
        // Drops the tag and waits so the barrier blocks are gone before the next test.
        run("-barrier_active ; w2");
    }

    @Test
    void c11ReadsTheBook() {
        // Starting reputation at 0 makes 15 the award from the first read; the second read only
        // gives the by-heart message.
        run("/scoreboard players set Dev un_origin.reputation 0");
        assertTrue(run("hold un_origin:unordinary_book ; use").contains("== unOrdinary =="));
        assertTrue(run("use").contains("You already know them by heart."));
        assertEquals(15, score("Dev", "un_origin.reputation"));
        assertTrue(hasTag("Dev", "un_origin.book_read"));
    }

    @Test
    void c12WearsOutfitAndMask() {
        run("hold un_origin:wellstone_blazer ; use ; hold un_origin:joker_mask ; use");
        ItemStack chest = player("Dev").m_6844_(EquipmentSlot.CHEST);
        assertTrue(chest.m_150930_(ModItems.WELLSTONE_BLAZER.get()));
        assertEquals("un_origin:textures/models/armor/wellstone_uniform_layer_1.png",
                chest.m_41720_().getArmorTexture(chest, player("Dev"), EquipmentSlot.CHEST, null));
        assertTrue(player("Dev").m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.JOKER_MASK.get()));
        // clear() empties only the hands and the f_35974_ list, so the worn pieces are removed
        // here.
        player("Dev").m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        player("Dev").m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
    }

    @Test
    void c13PlaysAModDisc() {
        // The jukebox is placed at 4 64 -2, clear of the machines used at x 0.
        run("hold minecraft:jukebox ; use 4 63 -2 ; hold un_origin:music_disc_turf_war ; use 4 64 -2");
        JukeboxBlock box = (JukeboxBlock) Blocks.f_50131_;
        BlockPos pos = new BlockPos(4, 64, -2);
        assertEquals("un_origin:music_disc.turf_war", box.playing.get(pos).m_43051_().m_11660_().toString());
        assertEquals(8, box.m_6782_(null, player("Dev").m_9236_(), pos));
        // Using an empty hand on the jukebox takes the disc out again.
        run("hold minecraft:air ; use 4 64 -2");
    }

    @Test
    void c14SpawnsFromAnEgg() {
        run("hold un_origin:agent_leader_spawn_egg ; use 0 63 3");
        // Takes the first AgentEntity within 10 of Dev; clear() has killed all other non-player
        // entities, so this is the egg's spawn.
        LivingEntity leader = player("Dev").m_9236_().m_45976_(AgentEntity.class, player("Dev").m_20191_().m_82400_(10)).get(0);
        assertTrue(leader.m_19880_().contains("un_origin.ember_leader"));
        assertEquals(90f, leader.m_21233_());
    }
}
