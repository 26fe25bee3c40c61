package com.fenveto.unorigin.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.init.ModEntities;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** JOBS.md B1-B10 and B17-B23: the /unorigin points, synthetic, mob, faction, structure, admin and reputation commands. */
class CommandJobsTest extends ConsoleJobs {

    private static <T extends Entity> List<T> near(Class<T> type, double x, double z, double r) {
        return player("Dev").m_9236_().m_45976_(type, new AABB(x - r, 0, z - r, x + r, 320, z + r));
    }

    @Test
    void b1ShowsMasteryPoints() {
        String out = run("/unorigin points");
        assertTrue(out.contains("Dev: MASTERY POINTS") && out.contains("Slot unlocks:") && out.contains("next:"), out);
    }

    @Test
    void b2TrainsAStat() {
        String out = run("/unorigin potential power 3 ; {O stat_pts} ; /scoreboard players set Dev un_origin.stat_pts 5 ; /unorigin points stat power");
        assertTrue(out.contains("⬆ Power trained (+0.5)"), out);
        assertEquals(35, score("Dev", "un_origin.pot_power"));
        assertEquals(4, score("Dev", "un_origin.stat_pts"));
        assertTrue(hasTag("Dev", "un_origin.sp_power.35"));
        assertTrue(run("/scoreboard players set Dev un_origin.stat_pts 0 ; /unorigin points stat speed").contains("Cannot train Speed"));
    }

    @Test
    void b3UnlocksASlotOnce() {
        String out = run("{O ability_pts} ; /scoreboard players set Dev un_origin.ability_pts 3 ; /scoreboard players set Dev un_origin.unlock_s2 0 ; /unorigin points unlock 2");
        assertTrue(out.contains("✔ Slot 2 abilities unlocked"), out);
        assertEquals(1, score("Dev", "un_origin.unlock_s2"));
        assertEquals(2, score("Dev", "un_origin.ability_pts"));
        assertTrue(run("/unorigin points unlock 2").contains("Cannot unlock slot 2"));
    }

    @Test
    void b4ListsSyntheticsByLevel() {
        run("/tag Dev remove un_origin.syn.regeneration ; /tag Dev remove un_origin.syn.lightning ; /tag Dev remove un_origin.syn.flame_claw");
        String out = run("-syn.speed ; {PL 55} ; /unorigin synthetics ; +syn.speed ; /unorigin synthetics");
        assertTrue(out.contains("None integrated."), out);
        assertTrue(out.contains("Speed: 45% efficiency") && out.contains("Passive drain: 1x stacking"), out);
    }

    @Test
    void b5IntegratesASyntheticOnce() {
        int before = score("Dev", "un_origin.syn_count");
        String out = run("-syn.regeneration ; -has.aura_manipulation ; /unorigin synthetic add regeneration ; /unorigin synthetic add regeneration");
        assertTrue(out.contains("Synthetic Regeneration integrated.") && out.contains("Synthetic Regeneration is already integrated."), out);
        assertTrue(hasTag("Dev", "un_origin.syn.regeneration"));
        assertEquals(before + 1, score("Dev", "un_origin.syn_count"));
        out = run("-syn.regeneration ; +has.aura_manipulation ; /unorigin synthetic add regeneration ; -has.aura_manipulation");
        assertTrue(out.contains("Aura Manipulation rejects synthetic integration."), out);
    }

    @Test
    void b6PurgesASynthetic() {
        String out = run("-syn.lightning ; /unorigin synthetic add lightning");
        int count = score("Dev", "un_origin.syn_count");
        out = run("/unorigin synthetic remove lightning ; /unorigin synthetic remove lightning");
        assertTrue(out.contains("Synthetic Lightning has been purged from your body.") && out.contains("You don't have Synthetic Lightning."), out);
        assertFalse(hasTag("Dev", "un_origin.syn.lightning"));
        assertEquals(count - 1, score("Dev", "un_origin.syn_count"));
    }

    @Test
    void b7SpawnsAPoweredMob() {
        run("/kill @e[type=minecraft:zombie] ; /tp Dev 0 64 0");
        assertTrue(run("/unorigin mobspawn zombie lightning").contains("Spawned zombie with Lightning."));
        Zombie z = near(Zombie.class, 0, 0, 4).get(0);
        assertEquals("[Lightning]", z.m_7770_().getString());
        assertTrue(z.m_19880_().containsAll(List.of("un_origin.has_power", "un_origin.power.lightning", "un_origin.pl.20")));
        String out = run("/unorigin mobspawn cow speed ; /unorigin mobspawn zombie flying");
        assertTrue(out.contains("Unknown mob: cow") && out.contains("Unknown power: flying"), out);
    }

    @Test
    void b8JoinsAndLeavesAFaction() {
        assertTrue(run("/unorigin faction join spectre").contains("Joined Spectre. Quests auto-assign at the next dawn."));
        assertEquals(1, score("Dev", "un_origin.spectre_member"));
        run("/scoreboard players set Dev un_origin.sq_id 4 ; +bounty.x ; +ember_declined");
        assertTrue(run("/unorigin faction leave").contains("All faction ties severed."));
        assertEquals(0, score("Dev", "un_origin.spectre_member"));
        assertEquals(0, score("Dev", "un_origin.sq_id"));
        assertFalse(hasTag("Dev", "un_origin.bounty.x") || hasTag("Dev", "un_origin.ember_declined"));
    }

    @Test
    void b9AndB10SpawnAndLocateAStructure() {
        assertTrue(run("/unorigin locate spectre_base").contains("Spectre Base has not been generated in this world yet."));
        String out = run("/tp Dev 0 64 0 ; look 0 0 ; /unorigin structure spawn ember_camp ; /unorigin locate ember_camp");
        assertTrue(out.contains("Spawned ember_camp at 0, 64, 45") && out.contains("EMBER Camp (latest) is at 0, 64, 45"), out);
        List<AgentEntity> camp = near(AgentEntity.class, 0, 45, 20);
        assertEquals(12, camp.stream().filter(a -> a.m_19880_().contains("un_origin.ember_camp")).count());
        assertEquals(2, camp.stream().filter(a -> a.m_6095_() == ModEntities.AGENT_LEADER.get()).count());
    }

    @Test
    void b17SetsThePowerLevel() {
        assertTrue(run("/unorigin setlevel 55").contains("Power level set to 5.5 (High)"));
        assertEquals(55, score("Dev", "power_level"));
    }

    @Test
    void b18SetsAStatPotential() {
        String out = run("/unorigin potential speed 7 ; /unorigin potential luck 3");
        assertTrue(out.contains("Speed potential set to 7.0") && out.contains("Unknown stat."), out);
        assertEquals(70, score("Dev", "un_origin.pot_speed"));
        assertTrue(hasTag("Dev", "un_origin.sp_speed.70"));
    }

    @Test
    void b19WritesThePowerIndex() {
        assertEquals("", run("/unorigin setpower lightning"));
        assertEquals(23, score("Dev", "un_origin.setpower_trigger"));
        assertTrue(run("/unorigin setpower wings").contains("Unknown power: wings."));
    }

    @Test
    void b19TheTickFunctionGrantsThePowerAndClearsTheScore() {
        assertTrue(run("/unorigin setpower lightning ; wait 1 ; /superpower query Dev").contains("powers: un_origin:lightning"));
        String out = run("/unorigin setpower arachnid ; wait 1 ; /superpower query Dev");
        assertTrue(out.endsWith("Dev has the following powers: un_origin:arachnid\n"), out);
        assertEquals(0, score("Dev", "un_origin.setpower_trigger"));
        run("/superpower remove un_origin:arachnid");
    }

    @Test
    void b20SwitchesTheHud() {
        assertTrue(run("/unorigin hud classic").contains("HUD set to Classic"));
        assertEquals(1, score("Dev", "un_origin.hud_mode"));
        assertTrue(run("/unorigin hud toggle").contains("HUD set to New RPG HUD"));
        assertEquals(0, score("Dev", "un_origin.hud_mode"));
        assertTrue(run("/unorigin hud big").contains("Use: new, classic, or toggle."));
    }

    @Test
    void b21SetsTheStatMultipliers() {
        assertTrue(run("/unorigin setmulti 15").contains("Multiplier set to 1.5x"));
        assertEquals(150, score("Dev", "un_origin.mult_power"));
        assertEquals(150, score("Dev", "un_origin.mult_defense"));
    }

    @Test
    void b22HintsOnBareAdminCommandsAndRefusesNonOps() {
        assertTrue(run("/unorigin setlevel").contains("Usage: /unorigin setlevel <11-100>"));
        String out = run("join Alex ; as Alex /unorigin setlevel ; as Alex /unorigin setlevel 20 ; as Alex /unorigin mobspawn zombie speed ; as Alex /unorigin synthetic add speed");
        assertTrue(out.contains("Alex: [UnOrigin] This command needs operator permissions (level 2+)."), out);
        assertTrue(out.contains("Alex: Unknown or incomplete command: unorigin setlevel 20")
                && out.contains("Alex: Unknown or incomplete command: unorigin mobspawn zombie speed")
                && out.contains("Alex: Unknown or incomplete command: unorigin synthetic add speed"), out);
        out = run("/tp Alex 500 64 500 ; /tag Alex add un_origin.syn.speed ; as Alex /unorigin synthetic remove speed ; as Alex /unorigin points");
        assertTrue(out.contains("Alex: You must be at a Conversion Machine to purge a synthetic ability.") && out.contains("Alex: MASTERY POINTS"), out);
    }

    @Test
    void b23ShowsReputationWithTheValueForOpsOnly() {
        String out = run("/scoreboard players set Dev un_origin.reputation 0 ; /unorigin reputation ; join Alex ; as Alex /unorigin reputation");
        assertTrue(out.contains("Dev: Your standing: Unremarkable. No one owes you anything, and you owe nothing (0)"), out);
        assertTrue(out.contains("Alex: Your standing: Unremarkable. No one owes you anything, and you owe nothing\n"), out);
    }

    @Test
    void adminCommandsReportAMissingObjective() {
        String out = run("/scoreboard objectives remove power_level ; /unorigin setlevel 20 ; /scoreboard objectives add power_level dummy");
        out += run("/scoreboard objectives remove un_origin.pot_speed ; /unorigin potential speed 4 ; /scoreboard objectives add un_origin.pot_speed dummy");
        out += run("/scoreboard objectives remove un_origin.mult_trick ; /unorigin setmulti 12 ; /scoreboard objectives add un_origin.mult_trick dummy");
        assertTrue(out.contains("power_level scoreboard not found.") && out.contains("Stat scoreboards not found.")
                && out.contains("Multiplier scoreboards not found."), out);
    }

    @Test
    void commandsThatNeedAPlayerRefuseOtherSenders() {
        String out = run("{Z} ; /execute as @Z run unorigin synthetic add speed ; /execute as @Z run unorigin reputation ; /execute as @Z run unorigin setlevel 20");
        assertTrue(out.contains("Dev: Player-only command.") && out.contains("Dev: [UnOrigin] Must be run by a player."), out);
    }
}
