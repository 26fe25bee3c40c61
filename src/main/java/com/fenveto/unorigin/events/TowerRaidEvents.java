package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.init.ModItems;
import com.fenveto.unorigin.school.ReservedAreas;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * "The Tower Raid": builds a hollow tower near the player, stocks it with
 * agents, and drops a Tower Core when the keeper on top dies, to be returned
 * to Leilah.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TowerRaidEvents {

    /** One week in seconds. */
    public static final int WEEKLY_SECONDS = 7 * 24 * 60 * 60;

    // ── scoreboard helpers ─────────────────────────────────────────────────
    private static int score(ServerPlayer player, String obj) {
        // A missing objective reads as 0, which onCooldown treats as no cooldown.
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(obj);
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    private static void setScore(ServerPlayer player, String obj, int value) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(obj);
        // The objective is created on first write, so cooldown timestamps need no prior setup.
        if (o == null) o = sb.m_83436_(obj, ObjectiveCriteria.f_83588_,
                Component.m_237113_(obj), ObjectiveCriteria.RenderType.INTEGER);
        sb.m_83471_(player.m_7755_().getString(), o).m_83402_(value);
    }

    /** Epoch seconds right now. */
    public static int nowEpoch() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** True if this player's weekly tower cooldown is still running. */
    public static boolean onCooldown(ServerPlayer player) {
        int next = score(player, "un_origin.sq_tower_next");
        // A value of 0 means no cooldown has ever been set. For example, with next=1000 the
        // cooldown still runs at now=999 and has ended at 1000.
        return next != 0 && nowEpoch() < next;
    }

    /** Builds and stocks the tower near the player. */
    public static void begin(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        RandomSource rand = player.m_217043_();

        // Aim the tower somewhere around the player (70..100 blocks away).
        double ang = rand.m_188500_() * Math.PI * 2.0;
        // The angle is uniform over a full turn, and the distance is uniform from 70 up to 100
        // blocks.
        double dist = 70.0 + rand.m_188500_() * 30.0;
        int tx = (int) Math.round(player.m_20185_() + Math.cos(ang) * dist);
        int tz = (int) Math.round(player.m_20189_() + Math.sin(ang) * dist);
        // Slide the site clear of reserved areas.
        int[] towerAdj = ReservedAreas.shift(level, tx, tz);
        tx = towerAdj[0]; tz = towerAdj[1];

        BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING,
                new BlockPos(tx, 0, tz));
        BlockPos origin = ground.m_7495_();          // sit on the surface

        buildTower(level, origin);

        // Tags tie the grunts and the leader to this player.
        String grunt  = "un_origin.tower_grunt." + player.m_20148_();
        // Both tags end with the player's UUID, which onLeaderDeath parses back to find the owner.
        String leaderTag = "un_origin.tower_leader." + player.m_20148_();

        // 6 standing guards spread across the floors.
        int[][] posts = {
                {-2, 1, -2}, {2, 1, 2},        // ground
                {-2, 6, 2},  {2, 6, -2},       // floor 2
                {-2, 11, 0}, {2, 11, 0},       // floor 3
        };
        // Post heights 1, 6 and 11 are the ground and one block above the plates at 5 and 10. Each
        // x and z stays within ±2, which is inside the walls.
        for (int[] p : posts) {
            AgentEntity mob = ModEntities.AGENT.get().m_20615_(level);
            // A null entity is skipped, leaving fewer than six guards.
            if (mob == null) continue;
            mob.m_7678_(origin.m_123341_() + p[0] + 0.5, origin.m_123342_() + p[1],
                    origin.m_123343_() + p[2] + 0.5, rand.m_188501_() * 360f, 0f);
            level.m_7967_(mob);
            mob.m_20049_(grunt);
            mob.setPersist(true);
        }

        // The keeper waits at the very top — its death is what drops the core.
        AgentEntity leader = ModEntities.AGENT_LEADER.get().m_20615_(level);
        if (leader != null) {
            // y=16 is the roof level, just above the top plate at 15 and inside the crenellated
            // ring.
            leader.m_7678_(origin.m_123341_() + 1.5, origin.m_123342_() + 16, origin.m_123343_() + 1.5, 0f, 0f);
            level.m_7967_(leader);
            leader.m_20049_(leaderTag);
            leader.setPersist(true);
        }

        level.m_5594_(null, ground, SoundEvents.f_12355_.m_203334_(), SoundSource.NEUTRAL, 0.8F, 0.7F);
        player.m_213846_(Component.m_237113_(
                "§d[Leilah] §fThe EMBER tower stands at §e" + origin.m_123341_() + ", "
                        + origin.m_123343_() + "§f. Its keeper holds the core. Climb, kill, take, return."));
    }

    // Hollow 7x7 tower, 15 blocks tall with three floor plates, a corner ladder
    // shaft and a crenellated roof.
    private static void buildTower(ServerLevel level, BlockPos o) {
        BlockState wall  = Blocks.f_152589_.m_49966_();
        BlockState crack = Blocks.f_152594_.m_49966_();
        BlockState floor = Blocks.f_152559_.m_49966_();
        BlockState air   = Blocks.f_50016_.m_49966_();
        RandomSource rand = level.m_213780_();

        for (int y = 1; y <= 15; y++) {
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    // The ring where |x| or |z| is 3 forms the walls, leaving a 5x5 interior.
                    boolean edge = Math.abs(x) == 3 || Math.abs(z) == 3;
                    BlockPos p = o.m_7918_(x, y, z);
                    if (edge) {
                        // Windows sit at y 4, 9 and 14, one below each plate, in the middle of
                        // every side. The door is two blocks high on the +z side.
                        boolean window = (y == 4 || y == 9 || y == 14) && (x == 0 || z == 0);
                        boolean door   = y <= 2 && z == 3 && x == 0;
                        if (window || door) level.m_46597_(p, air);
                        else level.m_46597_(p, rand.m_188503_(5) == 0 ? crack : wall);
                    } else if (y == 5 || y == 10 || y == 15) {
                        // Floor plates — interior only, except a single ladder hatch.
                        boolean hatch = (x == 2 && z == 2);
                        level.m_46597_(p, hatch ? air : floor);
                    } else {
                        level.m_46597_(p, air);
                    }
                }
            }
        }

        // Ladder shaft through the hatches, bottom to top.
        for (int y = 1; y <= 15; y++) {
            // This runs after the shell loop, so the ladders replace the air in column (2,2),
            // including the hatches. The block behind at (2,y,3) is always wall, because windows
            // and doors need x==0 or z==0.
            level.m_46597_(o.m_7918_(2, y, 2),
                    Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.NORTH));
        }

        // Crenellated roof ring + a marker block at the peak.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                boolean edge = Math.abs(x) == 3 || Math.abs(z) == 3;
                // Alternate edge cells are kept, including all four corners. An odd negative sum
                // gives -1 in Java, which also fails the test. For example, along x=3 merlons sit
                // at z=-3, -1, 1 and 3.
                if (edge && (x + z) % 2 == 0) level.m_46597_(o.m_7918_(x, 16, z), wall);
            }
        }
        level.m_46597_(o.m_7918_(0, 16, 0), Blocks.f_50684_.m_49966_());
    }

    // ── drop the Tower Core when the keeper dies ───────────────────────────
    @SubscribeEvent
    public static void onLeaderDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof AgentEntity agent)) return;
        if (!(agent.m_9236_() instanceof ServerLevel level)) return;

        String leaderPrefix = "un_origin.tower_leader.";
        for (String tag : agent.m_19880_()) {
            // Only leader tags drop a core. Grunt tags are skipped.
            if (!tag.startsWith(leaderPrefix)) continue;

            // The core drops before the owner is looked up, so it still appears when the UUID is
            // malformed or the player is offline.
            ItemEntity drop = new ItemEntity(level, agent.m_20185_(), agent.m_20186_() + 0.5,
                    agent.m_20189_(), new ItemStack(ModItems.TOWER_CORE.get()));
            drop.m_146915_(true);          // glows so it is easy to find
            level.m_7967_(drop);
            level.m_5594_(null, agent.m_20183_(), SoundEvents.f_11738_,
                    SoundSource.NEUTRAL, 1.0F, 0.6F);

            try {
                UUID owner = UUID.fromString(tag.substring(leaderPrefix.length()));
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(owner);
                if (player != null) {
                    player.m_213846_(Component.m_237113_(
                            "§d✦ The keeper falls. §fTake the core to Leilah."));
                }
            } catch (IllegalArgumentException ignored) { /* malformed tag */ }
            // Returning after the first leader tag drops at most one core per death.
            return;
        }
    }
}
