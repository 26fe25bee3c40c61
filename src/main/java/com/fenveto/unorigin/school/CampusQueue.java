package com.fenveto.unorigin.school;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Global budgeted build queue for the campus kit.
 *
 * While capturing, every block placement and entity spawn a generator makes is
 * intercepted and queued; once capture ends, a fixed budget of blocks is placed per
 * server tick, so a whole campus builds up gradually instead of freezing the server.
 * Deferred tasks (entity spawns, runAfter) run once the block queue is drained.
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class CampusQueue {

    /**
     * Every polled job counts, skipped ones included. 100,000 jobs drain over 40 ticks, about two
     * seconds at 20 ticks per second.
     */
    private static final int BUDGET_PER_TICK = 2500;

    /**
     * The position is packed into one long. The flag is kept so setC's neighbour updates survive
     * queueing.
     */
    private static final class Job {
        final long packed;
        final BlockState state;
        final int flag;
        final boolean soft;

        Job(long packed, BlockState state, int flag, boolean soft) {
            this.packed = packed;
            this.state = state;
            this.flag = flag;
            this.soft = soft;
        }
    }

    /**
     * First-in first-out, so a later write to the same cell still wins, as it would with direct
     * placement. Shared by all callers.
     */
    private static final ArrayDeque<Job> QUEUE = new ArrayDeque<>();
    private static final List<Runnable> AFTER = new ArrayList<>();

    /**
     * Jobs carry no level; all of them drain into the level set by the latest begin.
     */
    private static ServerLevel targetLevel = null;
    private static boolean capturing = false;

    public static boolean isBusy() {
        return capturing || !QUEUE.isEmpty();
    }

    /** True while deferred after-build tasks are still waiting to run. */
    public static boolean hasPending() {
        return !AFTER.isEmpty();
    }

    // ── Capture window (wrap the generate() call) ─────────────────────────────

    public static void begin(ServerLevel level) {
        // Does not clear the queue, so a new capture appends behind jobs still waiting.
        targetLevel = level;
        capturing = true;
    }

    public static void end() {
        capturing = false;
    }

    // ── Capture API (called from primitives while capturing) ──────────────────

    /** @return true if queued, false if not capturing (caller places directly). */
    public static boolean enqueue(int x, int y, int z, BlockState state, int flag) {
        if (!capturing) return false;
        QUEUE.add(new Job(BlockPos.m_121882_(x, y, z), state, flag, false));
        return true;
    }

    /**
     * Soft placement: only places when the target is air and the block below is grass.
     * While capturing it is queued and the check is made when it is drained.
     */
    public static void enqueueSoft(ServerLevel level, int x, int y, int z, BlockState state) {
        // The fit test runs at drain time against the world as it is then, including blocks placed
        // by earlier jobs.
        if (capturing) {
            QUEUE.add(new Job(BlockPos.m_121882_(x, y, z), state, 2, true));
            return;
        }
        BlockPos pos = new BlockPos(x, y, z);
        if (!softFits(level, pos)) return;
        level.m_7731_(pos, state, 2);
    }

    private static boolean softFits(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50440_);
    }

    // ── Entity spawns made during generation ──────────────────────────────────

    /**
     * Queue a structure entity so it spawns only after the whole build has been placed.
     * Outside a capture the entity is positioned and spawned immediately.
     */
    public static void enqueueEntity(ServerLevel level, Entity entity,
                                     double x, double y, double z, float yRot) {
        if (!capturing) {
            entity.m_7678_(x, y, z, yRot, 0);
            level.m_7967_(entity);
            return;
        }
        AFTER.add(() -> {
            entity.m_7678_(x, y, z, yRot, 0);
            level.m_7967_(entity);
        });
    }

    /** After-the-build task. Immediate when not capturing. */
    public static void runAfter(Runnable task) {
        if (!capturing) {
            task.run();
            return;
        }
        AFTER.add(task);
    }

    // ── Tick drain ────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // END phase only, so draining happens once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (QUEUE.isEmpty()) {
            // Deferred tasks still run when a capture queued tasks but no blocks.
            if (!capturing && !AFTER.isEmpty()) flushAfter();
            return;
        }
        // A capture left open across ticks holds the whole queue back until end().
        if (capturing) return; // generation is still feeding us — drain outside it
        ServerLevel level = targetLevel;
        if (level == null) {
            QUEUE.clear();
            AFTER.clear();
            return;
        }

        int placed = 0;
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        while (placed < BUDGET_PER_TICK && !QUEUE.isEmpty()) {
            Job job = QUEUE.poll();
            mp.m_122178_(BlockPos.m_121983_(job.packed), BlockPos.m_122008_(job.packed), BlockPos.m_122015_(job.packed));
            // Counted before the checks, so skipped jobs use up budget too.
            placed++;
            if (job.soft && !softFits(level, mp)) continue;
            // Block states are shared instances, so an identity match means the cell is unchanged
            // and its write is skipped.
            if (level.m_8055_(mp) == job.state) continue;
            level.m_7731_(mp, job.state, job.flag);
        }

        // Runs only in the tick the last block lands, so deferred entities appear after the full
        // build.
        if (QUEUE.isEmpty()) flushAfter();
    }

    private static void flushAfter() {
        if (AFTER.isEmpty()) return;
        // Tasks run from a copy, so a task that adds more deferred work neither disturbs this loop
        // nor is lost; the new work waits for a later flush.
        List<Runnable> copy = new ArrayList<>(AFTER);
        AFTER.clear();
        for (Runnable task : copy) task.run();
    }

    /**
     * Pending jobs and deferred tasks are dropped without running, so queued entities never spawn.
     */
    public static void clear() {
        QUEUE.clear();
        AFTER.clear();
        capturing = false;
        targetLevel = null;
    }
}
