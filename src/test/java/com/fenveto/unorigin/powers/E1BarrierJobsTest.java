/*
 * Tests the barrier power. barriers() lists live BarrierEntity instances within 64 of Dev, and
 * deploy() grants the power and fires one deploy, which most tests start from. The deploy trigger
 * acts on context: first it makes a self barrier, tapped again from inside it recalls it, and with
 * none standing it places an external one where Dev looks. Other tests check hits redirected to
 * the barrier, dissipation when aura reaches 0, and the block sphere that follows the
 * barrier_active tag, even across dimensions.
 */
package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.fenveto.unorigin.entity.BarrierEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** JOBS.md E1-21..E1-24 (BarrierEvents, BarrierSphereEvents) and G20's punch from inside (BarrierPunchPacket). */
class E1BarrierJobsTest extends E1Jobs {

    static List<BarrierEntity> barriers() {
        ServerPlayer dev = player("Dev");
        // The m_6084_ filter skips entities that are gone, so an empty list means no barrier
        // stands.
        return dev.m_9236_().m_6443_(BarrierEntity.class, dev.m_20191_().m_82400_(64), BarrierEntity::m_6084_);
    }

    static String deploy() {
        return run("{A} ; {P barrier} ; +barrier_deploy_trigger ; w1");
    }

    @Test
    void e21DeploysRoundDevThenRecallsFromInsideAndDeploysExternalAtTheAim() {
        fresh();
        assertTrue(deploy().contains("◈ Barrier deployed"));
        assertTrue(barriers().get(0).isSelfBarrier());
        // Sneaking inside the own barrier and looking at it, the tap recalls it (+15 aura) instead of going external.
        String out = run("/scoreboard players set Dev un_origin.aura 50 ; sneak on ; look 0 30 ; +barrier_deploy_trigger ; w1");
        assertTrue(out.contains("◈ Barrier recalled") && barriers().isEmpty(), out);
        // 50 plus the 15 recall refund gives 65.
        assertEquals(65, aura());
        assertTrue(run("look 0 0 ; +barrier_deploy_trigger ; w1").contains("◈ External barrier deployed"));
        BarrierEntity ext = barriers().get(0);
        // Pitch 0 at yaw 0 looks toward positive z, so the external barrier stands about 24 blocks
        // out in slot 1.
        assertEquals(1, ext.getSlot());
        assertEquals(24, ext.m_20189_(), 0.5);
        assertTrue(run("+barrier_deploy_trigger ; w1").contains("◈ Barrier recalled"));
    }

    @Test
    void e21ShatteredBarrierLocksItsSlotAndRefunds() {
        fresh();
        deploy();
        assertTrue(run("/damage @u:barrier 500").contains("Your barrier shattered. It regenerates in 30s."));
        String out = run("/scoreboard players set Dev un_origin.aura 50 ; +barrier_deploy_trigger ; w1");
        assertTrue(out.contains("Your barrier is regenerating (30s)"), out);
        // A refused deploy refunds like a recall: 50 plus 15.
        assertEquals(65, aura());
        // Resets the stored self-slot lock so later tests can deploy without waiting 30s.
        player("Dev").getPersistentData().m_128356_("un_origin_barrier_self_lock", 0L);
    }

    @Test
    void g20PunchFromInsideHurtsTheBarrier() {
        fresh();
        deploy();
        BarrierEntity b = barriers().get(0);
        float hp = b.getHp();
        run("w5 ; swing"); // the client sends at most one punch each 5 ticks of game time
        assertEquals(hp - 4f, b.getHp()); // the owner's own strike deals at least 4
    }

    @Test
    void e22GrowthResizesAndRamCharges() {
        fresh();
        deploy();
        assertTrue(run("+barrier_growth_trigger ; w1").contains("▲ Barriers expand"));
        assertEquals(5.75f, barriers().get(0).getSize());
        run("+barrier_deploy_trigger ; w1"); // recall
        String out = run("{Z} ; w1 ; +barrier_ram_trigger ; w10");
        assertTrue(out.contains("❈ Barrier Ram!"), out);
        assertEquals(13.3f, zombie().m_21223_(), 0.01); // 6 + level 1 × 0.7
    }

    @Test
    void e22ShrinkingCrushesThoseInside() {
        fresh();
        // The zombie is moved within 1 block of the origin before deploying, so it is inside when
        // the barrier contracts.
        run("{Z} ; /tp @Z 0 64 1 ; w1");
        deploy();
        assertTrue(run("sneak on ; +barrier_growth_trigger ; w1").contains("▼ Barriers contract"));
        assertEquals(15.5f, zombie().m_21223_()); // 4 + level 1 × 0.5
    }

    @Test
    void e23HitsOnOccupantsGoToTheBarrierAndAuraZeroDissipates() {
        ServerPlayer dev = fresh();
        run("{Z} ; /tp @Z 0 64 6 ; w1");
        deploy();
        BarrierEntity b = barriers().get(0);
        float hp = b.getHp();
        // The zombie at z 6 strikes Dev inside the barrier; the whole 5 goes to the barrier and
        // Dev keeps full value.
        run("{H 5}");
        assertEquals(dev.m_21233_(), dev.m_21223_());
        assertEquals(hp - 5f, b.getHp());
        String out = run("/scoreboard players set Dev un_origin.aura 0 ; w40");
        assertTrue(out.contains("Your barriers dissipate...") && barriers().isEmpty(), out);
    }

    @Test
    void e24SphereOfBarrierBlocksComesAndGoesWithTheTag() {
        ServerPlayer dev = fresh();
        var block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("un_origin", "barrier_block"));
        run("+barrier_active ; w2");
        // Blocks stand 3 out at y 65 while 1 out stays air, so the sphere is a hollow shell.
        assertSame(block, dev.m_9236_().m_8055_(new BlockPos(3, 65, 0)).m_60734_());
        assertTrue(dev.m_9236_().m_8055_(new BlockPos(1, 65, 0)).m_60795_());
        run("-barrier_active ; w2");
        assertTrue(dev.m_9236_().m_8055_(new BlockPos(3, 65, 0)).m_60795_());
        run("+barrier_active_am ; +barrier_active ; w2"); // the _am variant builds of barrier_block_am
        assertEquals(new ResourceLocation("un_origin", "barrier_block_am"),
                ForgeRegistries.BLOCKS.getKey(dev.m_9236_().m_8055_(new BlockPos(3, 65, 0)).m_60734_()));
        run("-barrier_active ; w2");
        assertTrue(dev.m_9236_().m_8055_(new BlockPos(3, 65, 0)).m_60795_());
    }

    @Test
    void e24SphereIsRestoredInItsOwnLevelAfterTheOwnerChangesDimension() {
        ServerPlayer dev = fresh();
        Level overworld = dev.m_9236_();
        // The tag is dropped while Dev is in the Nether, yet the shell built in the overworld must
        // still be removed there.
        run("+barrier_active ; w2 ; /execute in minecraft:the_nether run tp Dev 0 64 0 ; -barrier_active ; w2");
        run("/execute in minecraft:overworld run tp Dev 0 64 0");
        assertTrue(overworld.m_8055_(new BlockPos(3, 65, 0)).m_60795_());
    }
}
