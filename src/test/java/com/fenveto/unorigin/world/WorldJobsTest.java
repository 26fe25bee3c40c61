/*
 * Tests world features by driving the console and reading chat output, tags and scoreboard scores:
 * the NXGen facility and Valerie's return, camp and hideout placement, reputation loss, golem
 * hostility and officers at low reputation, and villager recruiting. Random outcomes are awaited
 * in bounded loops that stop once the score or message appears, so a test fails only after every
 * try.
 */
package com.fenveto.unorigin.world;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.ValerieEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** JOBS.md F15-F19: the NXGen lab, bandit camps, reputation and recruiting. */
class WorldJobsTest extends ConsoleJobs {

    @Test
    void f15NxgenLabIsPlacedAndTagsAVisitor() {
        run("{PL 60}");
        // Up to 20 waits of w600, stopping as soon as holder nxgen_set in objective
        // un_origin.nxgen reads 1; the locate check below fails if it never does.
        for (int i = 0; i < 20 && score("nxgen_set", "un_origin.nxgen") != 1; i++) run("w600");
        String out = run("/unorigin locate nxgen");
        assertTrue(out.contains("NXGen Facility is at"), out);
        int x = score("nxgen_x", "un_origin.nxgen"), y = score("nxgen_y", "un_origin.nxgen"), z = score("nxgen_z", "un_origin.nxgen");
        var level = player("Dev").m_9236_();
        // The facility position comes from the nxgen_x, nxgen_y and nxgen_z holders, and exactly
        // one Valerie must stand in that block's box inflated by 60.
        assertEquals(1, level.m_6443_(ValerieEntity.class, new AABB(new BlockPos(x, y, z)).m_82400_(60), e -> true).size());
        run("/tp Dev " + x + " " + y + " " + z + " ; w40");
        assertTrue(hasTag("Dev", "un_origin.in_nxgen"));
        run("/tp Dev 0 64 0 ; w40 ; {PL 0}");
        assertFalse(hasTag("Dev", "un_origin.in_nxgen"));
    }

    @Test
    void f15DeadValerieReturnsAtADawn() {
        run("{PL 60}");
        for (int i = 0; i < 20 && score("nxgen_set", "un_origin.nxgen") != 1; i++) run("w600");
        run("/kill @e[type=un_origin:valerie]");
        // Her death must set the valerie_dead flag at once, before any wait.
        assertEquals(1, score("valerie_dead", "un_origin.nxgen"));
        // One check a day falls in the dawn window, and it passes a 50% roll.
        for (int i = 0; i < 20 && score("valerie_dead", "un_origin.nxgen") == 1; i++) run("w24000");
        // Her post is read from the valerie_x, valerie_y and valerie_z holders, and she must
        // reappear within 2 blocks of it.
        BlockPos post = new BlockPos(score("valerie_x", "un_origin.nxgen"), score("valerie_y", "un_origin.nxgen"), score("valerie_z", "un_origin.nxgen"));
        assertEquals(1, player("Dev").m_9236_().m_6443_(ValerieEntity.class, new AABB(post).m_82400_(2), e -> true).size());
        run("{PL 0}");
    }

    @Test
    void f16EmberCampAndHideoutOnFreshChunks() {
        // camp_pending / tent_pending are what a won roll in tryCamp / tryTent sets, with its cooldown,
        // which keeps a second roll from setting the flag again after the placement.
        run("/scoreboard players set Dev un_origin.camp_pending 1 ; /scoreboard players set Dev un_origin.tent_pending 1");
        run("/scoreboard players set Dev un_origin.camp_cd 24000 ; /scoreboard players set Dev un_origin.tent_cd 6000");
        // Dev visits two far points, then waits w1200 for the pending camp and tent to be placed.
        run("/tp Dev 3000 64 3000 ; w20 ; /tp Dev 3200 64 3000 ; w1200");
        String out = run("/unorigin locate ember_camp ; /unorigin locate hideout");
        assertTrue(out.contains("EMBER Camp (latest) is at") && out.contains("Bandit Hideout (latest) is at"), out);
        assertEquals(0, score("Dev", "un_origin.camp_pending"));
        run("/tp Dev 0 64 0");
    }

    @Test
    void f17KillingAVillagerCostsReputation() {
        run("/scoreboard players set Dev un_origin.reputation 0");
        String out = run("/summon minecraft:villager 0 64 3 {NoAI:1b} ; {X @m:villager} ; /unorigin reputation");
        assertTrue(out.contains("-12 they had no way to fight back"), out);
        assertEquals(-12, score("Dev", "un_origin.reputation"));
    }

    @Test
    void f18InfamyTurnsGolemsAndBringsCuffingOfficers() {
        player("Dev").m_21153_(20f); // the console has no respawn: the lab's guards may have killed Dev
        // Old golems are killed first, so the one found below is the new one; a reputation of -150
        // is what this test expects to turn it hostile.
        run("/kill @e[type=minecraft:iron_golem] ; /tp Dev 0 64 0 ; /scoreboard players set Dev un_origin.reputation -150");
        run("/summon minecraft:iron_golem 0 64 5 ; w100");
        var golem = player("Dev").m_9236_().m_6443_(IronGolem.class, player("Dev").m_20191_().m_82400_(16), e -> true).get(0);
        // m_5448_ gives the golem's current target, which must be Dev himself.
        assertSame(player("Dev"), golem.m_5448_());
        String out = "";
        for (int i = 0; i < 400 && !out.contains("warrant"); i++) out += run("w1200"); // a 3% roll per check
        assertTrue(out.contains("The Authorities have a warrant for you."), out);
        // The damage is credited to the nearest officer, so it counts as that officer's hit and
        // must report the cuffs and tag Dev power_disabled.
        out = run("/damage Dev 1 minecraft:mob_attack by @e[tag=un_origin.authority_officer,limit=1,sort=nearest]");
        assertTrue(out.contains("Suppression cuffs!") && hasTag("Dev", "un_origin.power_disabled"), out);
        // After the w200 wait, with officers and golems killed and reputation back to 0, the
        // power_disabled tag must be gone.
        run("w200 ; /kill @e[tag=un_origin.authority_officer] ; /kill @e[type=minecraft:iron_golem] ; /scoreboard players set Dev un_origin.reputation 0");
        assertFalse(hasTag("Dev", "un_origin.power_disabled"));
    }

    @Test
    void f19RecruitAVillagerWithAnEmeraldBlock() {
        // Old villagers are killed and sneaking is switched off, so the first use is a plain
        // right-click that only gets the sneak hint.
        run("/kill @e[type=minecraft:villager] ; sneak off");
        String out = run("/summon minecraft:villager 0 64 3 {NoAI:1b} ; hold minecraft:emerald_block ; use @m:villager");
        assertTrue(out.contains("Sneak + right-click with the Emerald Block"), out);
        out = run("sneak on ; use @m:villager ; sneak off");
        assertTrue(out.contains("[Contact] recruited"), out);
        // the specialty goods outlast the new profession
        assertTrue(near(Villager.class).stream().anyMatch(v -> v.m_19880_().contains("un_origin.recruited") && v.m_6616_().size() >= 3));
    }
}
