/*
 * Spawns bandit structures near players in two stages: a per-player roll that sets a pending flag
 * on the scoreboard, and a server-tick placer that builds the structure on a chunk generated
 * afterwards. Per-player timing lives in scoreboard objectives for tent and camp cooldown and
 * pending, read and written through score and setScore. Chunk-load events only append new chunk
 * keys to per-dimension concurrent queues. Every 20 server ticks, drain moves those keys into
 * per-dimension fresh and candidate collections, and pump tries candidates until one yields a tent
 * or a camp. Each build clears terrain and places blocks and loot containers (and agents for
 * camps), then records the site's coordinates on the scoreboard.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.config.ConfigBridgeEvents;
import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.school.ReservedAreas;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * All state is static and keyed by the dimension id string. INCOMING and INCOMING_SIZE are
 * concurrent because the chunk-load listener writes them. FRESH and CANDIDATES are plain maps used
 * by drain and pump and cleared on server start and stop.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BanditCampEvents {

    /**
     * Each player's own counter is taken modulo 600, so the tent check and the camp check each run
     * once per 600 ticks, at remainders 450 and 240.
     */
    private static final int CHECK_INTERVAL = 600;
    private static final int TENT_OFFSET = 450;
    private static final int CAMP_OFFSET = 240;

    /**
     * Cooldowns drop by 600 per check. A 6000 cooldown skips ten tent checks and the eleventh
     * rolls again. A failed roll's 1200 skips two checks.
     */
    private static final int TENT_COOLDOWN = 6000;
    private static final int TENT_RETRY = 1200;

    /**
     * Same scheme for camps: 24000 skips forty camp checks, and a failed roll's 3600 skips six.
     */
    private static final int CAMP_COOLDOWN = 24000;
    private static final int CAMP_RETRY = 3600;

    /**
     * A roll succeeds when the player's random draw is not above this value, so roughly one tent
     * check in four and one camp check in five sets pending.
     */
    private static final double TENT_CHANCE = 0.25;
    private static final double CAMP_CHANCE = 0.2;

    /**
     * Distances are measured from player to spot in blocks. A spot must be at least this far from
     * the claiming player and at most CLAIM_RANGE away.
     */
    private static final double TENT_MIN_DIST = 70;
    private static final double CAMP_MIN_DIST = 120;
    private static final double CLAIM_RANGE = 400;

    //后台流式放置系统
    //区块加载监听器只往轻量队列写一个键，服务器tick端每20tick分批摄入并维护有界的fresh集合，然后每个维度每轮至多放置一座建筑。
    private static final int FRESH_CAP = 8192;
    /**
     * Candidates are the most recent 512 chunk keys. pump examines at most 16 of them per cycle
     * and discards each one it examines.
     */
    private static final int CANDIDATE_CAP = 512;
    private static final int SCAN_PER_CYCLE = 16;

    /**
     * INCOMING_SIZE tracks each queue's length so onChunkLoad can cap it at FRESH_CAP / 2 = 4096
     * keys.
     */
    private static final Map<String, ConcurrentLinkedQueue<Long>> INCOMING = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> INCOMING_SIZE = new ConcurrentHashMap<>();

    /**
     * FRESH is insertion-ordered so drain can evict its oldest key first; it answers the 3x3 test.
     * CANDIDATES fixes the order in which chunks are tried.
     */
    private static final Map<String, LinkedHashSet<Long>> FRESH = new HashMap<>();
    private static final Map<String, ArrayDeque<Long>> CANDIDATES = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!cfg(player, "structures_enabled", true)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        if (player.m_5833_()) return;

        // The counter is read from this player, so every player has their own check schedule.
        int mod = player.f_19797_ % CHECK_INTERVAL;
        if (mod == TENT_OFFSET) tryTent(player, level);
        else if (mod == CAMP_OFFSET) tryCamp(player, level);
    }

    /**
     * Cooldown is checked before pending, so it keeps counting down while a tent is still pending.
     * Once it reaches zero, a pending flag makes each later check return without rolling.
     */
    private static void tryTent(ServerPlayer player, ServerLevel level) {
        int cd = score(player, "un_origin.tent_cd");
        if (cd > 0) {
            // Floored at zero. For example, 1200 becomes 600, then 0, and the third check rolls.
            setScore(player, "un_origin.tent_cd", Math.max(0, cd - CHECK_INTERVAL));
            return;
        }
        // Only one pending tent per player; tryPlaceAt resets it to 0 after building.
        if (score(player, "un_origin.tent_pending") > 0) return;
        if (player.m_217043_().m_188500_() > TENT_CHANCE) {
            setScore(player, "un_origin.tent_cd", TENT_RETRY);
            return;
        }
        // The full cooldown starts when pending is set, not when the tent is actually built.
        setScore(player, "un_origin.tent_pending", 1);
        setScore(player, "un_origin.tent_cd", TENT_COOLDOWN);
    }

    /**
     * Mirrors tryTent with the camp objectives, chance and timings.
     */
    private static void tryCamp(ServerPlayer player, ServerLevel level) {
        int cd = score(player, "un_origin.camp_cd");
        if (cd > 0) {
            setScore(player, "un_origin.camp_cd", Math.max(0, cd - CHECK_INTERVAL));
            return;
        }
        if (score(player, "un_origin.camp_pending") > 0) return;
        if (player.m_217043_().m_188500_() > CAMP_CHANCE) {
            setScore(player, "un_origin.camp_cd", CAMP_RETRY);
            return;
        }
        setScore(player, "un_origin.camp_pending", 1);
        setScore(player, "un_origin.camp_cd", CAMP_COOLDOWN);
    }

    // 只记录新生成区块的键，放入有上限的并发队列。

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Reloads of saved chunks are ignored; only newly generated chunks can host a structure.
        if (!event.isNewChunk()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        String dim = level.m_46472_().m_135782_().toString();
        ConcurrentLinkedQueue<Long> q = INCOMING.computeIfAbsent(dim, ignored -> new ConcurrentLinkedQueue<>());
        AtomicInteger n = INCOMING_SIZE.computeIfAbsent(dim, ignored -> new AtomicInteger());
        // Once 4096 keys are waiting, new chunks are dropped until drain decrements the counter.
        if (n.get() >= FRESH_CAP / 2) return;
        n.incrementAndGet();
        // fullyFresh compares against keys built with ChunkPos.m_45589_ from the coordinates.
        q.add(event.getChunk().m_7697_().m_45588_());
    }

    // 服务器线程上每20tick运行一次：摄入队列并尝试放置。

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        // Runs on every twentieth server tick. Together with pump's early return, this allows at
        // most one structure per dimension per cycle.
        if (server.m_129921_() % 20 != 0) return;
        for (ServerLevel level : server.m_129785_()) {
            String dim = level.m_46472_().m_135782_().toString();
            // Draining first lets chunks generated since the last cycle be tried in this same
            // cycle.
            drain(dim);
            pump(level, dim);
        }
    }

    private static void drain(String dim) {
        ConcurrentLinkedQueue<Long> q = INCOMING.get(dim);
        if (q == null) return;
        LinkedHashSet<Long> fresh = FRESH.computeIfAbsent(dim, ignored -> new LinkedHashSet<>());
        ArrayDeque<Long> cands = CANDIDATES.computeIfAbsent(dim, ignored -> new ArrayDeque<>());
        AtomicInteger n = INCOMING_SIZE.get(dim);
        Long key;
        while ((key = q.poll()) != null) {
            if (n != null) {
                n.decrementAndGet();
            }
            // Evicts the oldest entry before adding, keeping fresh at 8192 at most. The eviction
            // happens even when the key is already present.
            if (fresh.size() >= FRESH_CAP) {
                Iterator<Long> it = fresh.iterator();
                it.next();
                it.remove();
            }
            fresh.add(key);
            if (cands.size() >= CANDIDATE_CAP) {
                cands.poll();
            }
            cands.add(key);
        }
    }

    /**
     * Nothing is scanned unless some player in this level has a pending tent or camp. Candidates
     * still accumulate, bounded at 512, while no one is waiting.
     */
    private static void pump(ServerLevel level, String dim) {
        ArrayDeque<Long> cands = CANDIDATES.get(dim);
        LinkedHashSet<Long> fresh = FRESH.get(dim);
        if (cands == null || cands.isEmpty() || fresh == null) return;
        boolean anyPending = false;
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_()) continue;
            if (score(p, "un_origin.tent_pending") > 0 || score(p, "un_origin.camp_pending") > 0) {
                anyPending = true;
                break;
            }
        }
        if (!anyPending) return;
        // Each polled key is removed whether or not it succeeds, so a rejected chunk is never
        // retried. For example, 40 candidates and no success leave 24.
        int scan = Math.min(cands.size(), SCAN_PER_CYCLE);
        for (int i = 0; i < scan; i++) {
            Long key = cands.poll();
            if (key == null) return;
            if (tryPlaceAt(level, new ChunkPos(key), fresh)) return;
        }
    }

    //函数返回一个布尔值，表示在传入的 fresh 集合中，以cp为中心的3x3区块是否完全存在

    private static boolean fullyFresh(LinkedHashSet<Long> fresh, ChunkPos cp) {
        // All nine keys, cp and its eight neighbours, must be present. One older neighbour, such
        // as the chunk at x + 1, rules out a camp.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!fresh.contains(ChunkPos.m_45589_(cp.f_45578_ + dx, cp.f_45579_ + dz))) {
                    return false;
                }
            }
        }
        return true;
    }

    //尝试在区块cp中心放置营地（周围3x3区块都新鲜时）或帐篷，放置成功返回true。

    private static boolean tryPlaceAt(ServerLevel level, ChunkPos cp, LinkedHashSet<Long> fresh) {
        if (!level.m_7232_(cp.f_45578_, cp.f_45579_)) return false;
        // Per the existing comment this is the chunk's centre column; both structures are built
        // around it.
        int x = cp.m_45604_() + 8;
        int z = cp.m_45605_() + 8;
        if (ReservedAreas.blocked(level, x, z)) return false;

        // spot sits on the WORLD_SURFACE height, and ground is one block below it. Heights within
        // one block of m_141937_ are rejected, as is a ground block whose state fails the
        // following test.
        int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        if (y <= level.m_141937_() + 1) return false;
        BlockPos ground = new BlockPos(x, y - 1, z);
        if (!level.m_8055_(ground).m_60819_().m_76178_()) return false;
        BlockPos spot = new BlockPos(x, y, z);

        // A camp is tried only when the full 3x3 is fresh. If there is no camp claimant, or a camp
        // agent is nearby, control falls through and the same spot may get a tent.
        boolean campReady = fullyFresh(fresh, cp);
        if (campReady) {
            ServerPlayer claimant = claimant(level, spot, "un_origin.camp_pending", CAMP_MIN_DIST);
            if (claimant != null) {
                // Searches a box extended 160 blocks each way for agents carrying the tag
                // buildEmberCamp adds, so a new camp is refused while those agents remain.
                boolean existing = !level.m_6443_(AgentEntity.class,
                        new AABB(spot).m_82400_(160),
                        agent -> agent.m_19880_().contains("un_origin.ember_camp")).isEmpty();
                if (!existing) {
                    generateCamp(level, spot, claimant.m_217043_());
                    // Only the chosen claimant's flag is cleared; other pending players can claim
                    // later spots.
                    setScore(claimant, "un_origin.camp_pending", 0);
                    return true;
                }
            }
        }

        ServerPlayer claimant = claimant(level, spot, "un_origin.tent_pending", TENT_MIN_DIST);
        if (claimant != null) {
            generateHideout(level, spot, claimant.m_217043_());
            setScore(claimant, "un_origin.tent_pending", 0);
            return true;
        }
        return false;
    }

    //在距离范围内选出离该位置最近的、有待生成标记的玩家。

    private static ServerPlayer claimant(ServerLevel level, BlockPos spot, String pendingObj, double minDist) {
        // Picks the nearest qualifying player, using the square root of m_20275_ measured to
        // spot's centre column. Ties keep the first player iterated because the comparison is
        // strict.
        ServerPlayer best = null;
        double bestDist = Double.MAX_VALUE;
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_()) continue;
            if (score(p, pendingObj) <= 0) continue;
            double d = Math.sqrt(p.m_20275_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5));
            // Example: at d = 95 a player can claim a tent (70 to 400) but not a camp (120 to
            // 400).
            if (d < minDist || d > CLAIM_RANGE) continue;
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The static maps outlive a server instance, so both start and stop clear them rather than
        // carry chunk keys into another world.
        INCOMING.clear();
        INCOMING_SIZE.clear();
        FRESH.clear();
        CANDIDATES.clear();
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        INCOMING.clear();
        INCOMING_SIZE.clear();
        FRESH.clear();
        CANDIDATES.clear();
    }

    /**
     * Builds around spot, then records it under tent_ holders in objective un_origin.tent_last;
     * the caller supplies the random source.
     */
    public static void generateHideout(ServerLevel level, BlockPos spot, RandomSource random) {
        buildSmallHideout(level, spot, random);
        recordSite(level, "un_origin.tent_last", "tent", spot);
    }

    public static void generateCamp(ServerLevel level, BlockPos spot, RandomSource random) {
        buildEmberCamp(level, spot, random);
        recordSite(level, "un_origin.camp_last", "camp", spot);
    }

    /**
     * Fills the inclusive box between two corners given relative to o, in either order. For
     * example, (-4,-1,-4) to (4,-1,4) sets 81 blocks.
     */
    private static void fill(ServerLevel level, BlockPos o, int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    level.m_46597_(o.m_7918_(x, y, z), state);
                }
            }
        }
    }

    /**
     * Places the chest state with the given facing. If the block entity is a randomizable
     * container, assigns loot table un_origin:chests/<table> with a seed drawn from random.
     */
    private static void lootChest(ServerLevel level, BlockPos pos, Direction facing, String table, RandomSource random) {
        level.m_46597_(pos, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, facing));
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity rc) {
            rc.m_59626_(new ResourceLocation("un_origin", "chests/" + table), random.m_188505_());
        }
    }

    /**
     * Same as lootChest, without a facing.
     */
    private static void lootBarrel(ServerLevel level, BlockPos pos, String table, RandomSource random) {
        level.m_46597_(pos, Blocks.f_50618_.m_49966_());
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity rc) {
            rc.m_59626_(new ResourceLocation("un_origin", "chests/" + table), random.m_188505_());
        }
    }

    //帐篷：顶棚、内部净空和可选的战利品箱

    private static void buildTent(ServerLevel level, BlockPos o, BlockState wool, BlockState trim, String chestTable, RandomSource random) {
        // Roof along z 0..3: trim at x ±2 on y 1, wool at x ±1 on y 2 and a ridge at x 0 on y 3.
        for (int z = 0; z <= 3; z++) {
            level.m_46597_(o.m_7918_(-2, 1, z), trim);
            level.m_46597_(o.m_7918_( 2, 1, z), trim);
            level.m_46597_(o.m_7918_(-1, 2, z), wool);
            level.m_46597_(o.m_7918_( 1, 2, z), wool);
            level.m_46597_(o.m_7918_( 0, 3, z), wool);
        }
        // Clears the interior after the roof; the cleared cells never overlap roof cells. The
        // chest is placed last so the clearing cannot erase it.
        fill(level, o, -1, 1, 0, 1, 1, 3, Blocks.f_50016_.m_49966_());
        fill(level, o, 0, 2, 0, 0, 2, 3, Blocks.f_50016_.m_49966_());
        if (chestTable != null) {
            lootChest(level, o.m_7918_(0, 1, 2), Direction.NORTH, chestTable, random);
        }
    }


    private static void buildSmallHideout(ServerLevel level, BlockPos origin, RandomSource random) {
        // 9x9地台和空气净空
        fill(level, origin, -4, -1, -4, 4, -1, 4, Blocks.f_50493_.m_49966_());
        fill(level, origin, -4, 0, -4, 4, 0, 4, Blocks.f_50440_.m_49966_());
        // Clears six layers above the floor first, so terrain cannot intrude on the tent (x -2..2,
        // z 0..3) or on the extras placed in front and at the sides.
        fill(level, origin, -4, 1, -4, 4, 6, 4, Blocks.f_50016_.m_49966_());
        buildTent(level, origin, Blocks.f_50102_.m_49966_(), Blocks.f_50106_.m_49966_(), "bandit_tent", random);
        // The campfire's f_51227_ property is false here but true in the camp.
        level.m_46597_(origin.m_7918_(0, 1, -2), Blocks.f_50683_.m_49966_().m_61124_(CampfireBlock.f_51227_, false));
        BlockState seatLog = Blocks.f_50000_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z);
        level.m_46597_(origin.m_7918_(-2, 1, -2), seatLog);
        level.m_46597_(origin.m_7918_( 2, 1, -2), seatLog);
        lootBarrel(level, origin.m_7918_(3, 1, 0), "bandit_barrel", random);
        level.m_46597_(origin.m_7918_(-3, 1, 0), Blocks.f_50421_.m_49966_().m_61124_(BannerBlock.f_49007_, 8));
        level.m_46597_(origin.m_7918_(3, 1, -3), Blocks.f_50335_.m_49966_());
    }


    private static void buildEmberCamp(ServerLevel level, BlockPos origin, RandomSource random) {
        BlockState cobble = Blocks.f_50652_.m_49966_();
        BlockState mossy = Blocks.f_50079_.m_49966_();
        BlockState planks = Blocks.f_50741_.m_49966_();
        BlockState log = Blocks.f_50000_.m_49966_();
        BlockState fence = Blocks.f_50479_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();

        //外墙 35x35

        fill(level, origin, -17, -2, -17, 17, -1, 17, Blocks.f_50493_.m_49966_());
        // Ground covers 35x35 (x, z -17..17) with two layers beneath. Air is cleared only inside
        // the ring (-16..16, y 1..12), leaving the outer ring for the wall.
        fill(level, origin, -17, 0, -17, 17, 0, 17, Blocks.f_50440_.m_49966_());
        fill(level, origin, -16, 1, -16, 16, 12, 16, air);
        for (int x = -17; x <= 17; x++) {
            for (int z = -17; z <= 17; z++) {
                boolean edge = Math.abs(x) == 17 || Math.abs(z) == 17;
                if (!edge) continue;
                // Java's remainder keeps the sign, and -12, -6, 0, 6 and 12 all give 0, so each
                // side has posts at those five offsets. 17 % 6 is 5, so corners need their own
                // test.
                boolean post = (x % 6 == 0 && Math.abs(z) == 17)
                        || (z % 6 == 0 && Math.abs(x) == 17)
                        || (Math.abs(x) == 17 && Math.abs(z) == 17);
                if (post) {
                    fill(level, origin, x, 1, z, x, 4, z, log);
                    level.m_46597_(origin.m_7918_(x, 5, z), Blocks.f_50081_.m_49966_());
                } else {
                    // Each of the two lower wall blocks independently becomes mossy with chance 1
                    // in 4.
                    BlockState base = random.m_188503_(4) == 0 ? mossy : cobble;
                    level.m_46597_(origin.m_7918_(x, 1, z), base);
                    level.m_46597_(origin.m_7918_(x, 2, z), random.m_188503_(4) == 0 ? mossy : cobble);
                    level.m_46597_(origin.m_7918_(x, 3, z), planks);
                    // 墙顶隔格放栅栏
                    if ((x + z) % 2 == 0) {
                        // For odd negative sums (x+z)%2 is -1, never 0, so the fence alternation
                        // holds across negative coordinates too.
                        level.m_46597_(origin.m_7918_(x, 4, z), fence);
                    }
                }
            }
        }


        // Gate on the z = 17 wall: clearing x -1..1 up to y 4 removes the post at x = 0. Logs at x
        // ±2 frame the opening, and planks at y 5 replace that post's cap.
        fill(level, origin, -1, 1, 17, 1, 3, 17, air);
        fill(level, origin, -1, 4, 17, 1, 4, 17, air);
        fill(level, origin, -2, 1, 17, -2, 4, 17, log);
        fill(level, origin, 2, 1, 17, 2, 4, 17, log);
        fill(level, origin, -1, 5, 17, 1, 5, 17, planks);
        level.m_46597_(origin.m_7918_(-2, 5, 17), Blocks.f_50415_.m_49966_());
        level.m_46597_(origin.m_7918_(2, 5, 17), Blocks.f_50415_.m_49966_());


        //六顶帐篷
        BlockState[] wools = { Blocks.f_50102_.m_49966_(), Blocks.f_50041_.m_49966_(), Blocks.f_50106_.m_49966_() };
        // Tent origins, all inside the wall; for example, (-11, -13) covers x -13..-9, z -13..-10.
        // Wool cycles through the three states by index.
        int[][] tents = {{-11, -13}, {11, -13}, {-12, 1}, {12, 1}, {-6, 9}, {6, 9}};
        for (int i = 0; i < tents.length; i++) {
            BlockPos to = origin.m_7918_(tents[i][0], 0, tents[i][1]);
            buildTent(level, to, wools[i % 3], Blocks.f_50106_.m_49966_(), "ember_tent", random);
        }

        // Tower 5x5: corner cells are logs up to y 8, and the other edge cells get three cobble
        // layers under four planks layers.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                boolean corner = Math.abs(x) == 2 && Math.abs(z) == 2;
                boolean edge = Math.abs(x) == 2 || Math.abs(z) == 2;
                if (corner) {
                    fill(level, origin, x, 1, z, x, 8, z, log);
                } else if (edge) {
                    fill(level, origin, x, 1, z, x, 3, z, cobble);
                    fill(level, origin, x, 4, z, x, 7, z, planks);
                }
            }
        }
        // Hollows y 1..3 and opens a two-high doorway at x 0 on the z = 2 side, facing the gate.
        fill(level, origin, -1, 1, -1, 1, 3, 1, air);
        fill(level, origin, 0, 1, 2, 0, 2, 2, air);
        // Floor at y 4, then one opening at y 6 in the middle of each side.
        fill(level, origin, -1, 4, -1, 1, 4, 1, planks);
        fill(level, origin, 0, 6, -2, 0, 6, -2, air);
        fill(level, origin, 0, 6, 2, 0, 6, 2, air);
        fill(level, origin, -2, 6, 0, -2, 6, 0, air);
        fill(level, origin, 2, 6, 0, 2, 6, 0, air);


        // Platform at y 8 overwrites the top of each corner log; the railing at y 9 leaves a gap
        // at (0, 3).
        fill(level, origin, -3, 8, -3, 3, 8, 3, planks);
        for (int i = -3; i <= 3; i++) {
            level.m_46597_(origin.m_7918_(i, 9, -3), fence);
            level.m_46597_(origin.m_7918_(i, 9, 3), fence);
            level.m_46597_(origin.m_7918_(-3, 9, i), fence);
            level.m_46597_(origin.m_7918_(3, 9, i), fence);
        }
        level.m_46597_(origin.m_7918_(0, 9, 3), air);

        // Corner logs at y 9..11 replace the railing corners and carry the roof at y 12.
        for (int cy = 9; cy <= 11; cy++) {
            level.m_46597_(origin.m_7918_(-3, cy, -3), log);
            level.m_46597_(origin.m_7918_(3, cy, -3), log);
            level.m_46597_(origin.m_7918_(-3, cy, 3), log);
            level.m_46597_(origin.m_7918_(3, cy, 3), log);
        }

        fill(level, origin, -3, 12, -3, 3, 12, 3, planks);
        level.m_46597_(origin.m_7918_(0, 13, 0), Blocks.f_50415_.m_49966_());
        // Placed after the floor and platform, the ladder column at (-1, -1) replaces their blocks
        // there and leads through both.
        for (int ly = 1; ly <= 8; ly++) {
            level.m_46597_(origin.m_7918_(-1, ly, -1),
                    Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.SOUTH));
        }

        // Tower chest on the platform, inside the railing.
        lootChest(level, origin.m_7918_(2, 9, 0), Direction.WEST, "ember_tower", random);

        level.m_46597_(origin.m_7918_(8, 1, -8), Blocks.f_50683_.m_49966_().m_61124_(CampfireBlock.f_51227_, true));
        level.m_46597_(origin.m_7918_(-8, 1, 8), Blocks.f_50683_.m_49966_().m_61124_(CampfireBlock.f_51227_, true));

        level.m_46597_(origin.m_7918_(9, 1, -8), Blocks.f_50335_.m_49966_());
        level.m_46597_(origin.m_7918_(-8, 1, 9), Blocks.f_50335_.m_49966_());


        //10个成员，2个领袖
        int[][] spots = {
                {0, 1, 14}, {0, 9, 0},
                {-11, 1, -8}, {11, 1, -8}, {-12, 1, 6}, {12, 1, 6},
                {-6, 1, 13}, {6, 1, 13}, {8, 1, -6}, {-8, 1, 6},
                {4, 1, -12}, {-4, 1, -12}
        };
        // The first two spots spawn leaders, one inside the gate and one on the platform. The
        // other ten spawn ordinary agents; each gets a yaw of random.m_188501_() times 360.
        for (int i = 0; i < spots.length; i++) {
            EntityType<AgentEntity> type = i < 2 ? ModEntities.AGENT_LEADER.get() : ModEntities.AGENT.get();
            AgentEntity mob = type.m_20615_(level);
            if (mob != null) {
                mob.m_7678_(
                        origin.m_123341_() + spots[i][0] + 0.5,
                        origin.m_123342_() + spots[i][1],
                        origin.m_123343_() + spots[i][2] + 0.5,
                        random.m_188501_() * 360f, 0);
                level.m_7967_(mob);
                // This tag is what tryPlaceAt looks for when deciding whether a camp already
                // exists within 160 blocks.
                mob.m_20049_("un_origin.ember_camp");
                mob.setPersist(true);
            }
        }
    }


    /**
     * Writes <prefix>_set = 1 plus the x, y and z holders. A missing objective writes nothing; an
     * exception stops further writes but keeps the earlier ones.
     */
    private static void recordSite(ServerLevel level, String objName, String prefix, BlockPos pos) {
        try {
            ServerScoreboard sb = level.m_7654_().m_129896_();
            Objective o = sb.m_83477_(objName);
            if (o == null) return;
            sb.m_83471_(prefix + "_set", o).m_83402_(1);
            sb.m_83471_(prefix + "_x", o).m_83402_(pos.m_123341_());
            sb.m_83471_(prefix + "_y", o).m_83402_(pos.m_123342_());
            sb.m_83471_(prefix + "_z", o).m_83402_(pos.m_123343_());
        } catch (Exception e) {
        }
    }

    /**
     * Reads a flag through ConfigBridgeEvents with the player's f_8924_, falling back to def.
     */
    private static boolean cfg(ServerPlayer player, String key, boolean def) {
        return ConfigBridgeEvents.flag(player.f_8924_, key, def);
    }

    /**
     * The holder is the string of m_7755_. A missing objective or any exception reads as 0, which
     * callers treat as no cooldown and not pending.
     */
    private static int score(ServerPlayer p, String obj) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Does nothing without the objective, so without the pending objectives no flag is ever set
     * and pump never places anything.
     */
    private static void setScore(ServerPlayer p, String obj, int val) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            if (o == null) return;
            s.m_83471_(p.m_7755_().getString(), o).m_83402_(val);
        } catch (Exception e) {
        }
    }
}
