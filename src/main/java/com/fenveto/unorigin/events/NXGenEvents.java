/*
 * Runs two server-side Forge player-tick handlers. The first occasionally places the
 * un_origin:nxgen template 250 to 400 blocks from a player who is strong enough. It then furnishes
 * the template's floors, carves a two-level complex beneath it and spawns its occupants. The
 * second checks every 20 ticks whether each player stands inside a box around the recorded lab,
 * and sends a music packet when that changes. The lab's existence, its position and Valerie's
 * position and death flag are kept as scores of fixed holder names in the un_origin.nxgen
 * objective. generate and spawnStaff write those scores, and both handlers read them.
 * Post-processing goes in a fixed order, each step building on the blocks the step before it left:
 * purge terrain, decorate, dungeon, then spawn.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.block.ConversionMachineBlock;
import com.fenveto.unorigin.config.ConfigBridgeEvents;
import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.entity.ValerieEntity;
import com.fenveto.unorigin.init.ModBlocks;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.network.NxgenMusicPacket;
import com.fenveto.unorigin.network.UnOriginNetwork;
import com.fenveto.unorigin.school.ReservedAreas;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Procedural generation of the Nx-Gen lab and proximity tracking for its music.
 *
 * Every nxgen_* chest and barrel references the loot table un_origin:chests/nxgen_*.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NXGenEvents {

    /**
     * Minimum effective power_level for the lab to be placed near a player, counted after the
     * halving that applies while un_origin.deamp_timer is positive.
     */
    private static final int TIER_THRESHOLD = 50;

    /**
     * Reads a boolean setting through ConfigBridgeEvents from the player's server, with def as the
     * fallback; onPlayerTick passes true.
     */
    private static boolean cfg(ServerPlayer player, String key, boolean def) {
        return ConfigBridgeEvents.flag(player.f_8924_, key, def);
    }

    // per-player tick loop, every 600 ticks: may place the lab 250-400 blocks away
    // from a strong enough player, once per world
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The checks run in order and each returns early: end phase only, server players only, the
        // structures_enabled setting, the overworld, and a player counter f_19797_ that is 60 past
        // a multiple of 600 (60, 660, 1260 and so on). Players for whom m_7500_ or m_5833_ hold
        // are skipped. Because the counter belongs to each player, every player is tested on their
        // own schedule.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!cfg(player, "structures_enabled", true)) return;
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
        // The lab and its recorded coordinates belong to the overworld.
        if (serverLevel != serverLevel.m_7654_().m_129783_()) return;
        if (player.f_19797_ % 600 != 60) return;
        if (player.m_7500_() || player.m_5833_()) return;
        // nxgen_set is written only after a successful placement, so this (and the return after
        // Valerie's respawn below) limits the lab to one per world; a dead Valerie still passes here.
        // Without the "un_origin.nxgen" objective the score always reads 0 and this gate never closes.
        if (fakeScore(serverLevel, "nxgen_set") == 1 && fakeScore(serverLevel, "valerie_dead") != 1) return;
        int level = score(player, "power_level");
        // Example: power_level 120 with a running deamp timer counts as 60 and passes; 99 counts
        // as 49 and stops at the threshold. Integer division rounds down.
        if (score(player, "un_origin.deamp_timer") > 0) level /= 2;
        if (level < TIER_THRESHOLD) return;
        // A random draw above 0.5 ends this attempt, so a qualifying player gets past here on
        // about half of the checks if the draw is uniform.
        if (player.m_217043_().m_188500_() > 0.5) return;
        // Valerie is re-created only when she was recorded both as placed and as dead, and only
        // while the level's time modulo 24000 is below 200. She comes back at the coordinates
        // spawnStaff stored, with the same yaw and name.
        if (fakeScore(serverLevel, "valerie_dead") == 1 && fakeScore(serverLevel, "valerie_set") == 1
                && (serverLevel.m_46468_() % 24000) < 200) {
            int vx = fakeScore(serverLevel, "valerie_x");
            int vy = fakeScore(serverLevel, "valerie_y");
            int vz = fakeScore(serverLevel, "valerie_z");
            // Loads the chunk that holds the stored position first. Shifting right by 4 turns
            // block coordinates into chunk coordinates and floors negative values, so x -37 gives
            // chunk -3 and x 37 gives chunk 2.
            serverLevel.m_6325_(vx >> 4, vz >> 4);
            ValerieEntity ghost = ModEntities.VALERIE.get().m_20615_(serverLevel);
            if (ghost != null) {
                ghost.m_7678_(vx + 0.5, vy, vz + 0.5, -90f, 0f);
                ghost.m_6593_(Component.m_237113_("Valerie").m_130940_(ChatFormatting.GOLD));
                ghost.m_20340_(true);
                serverLevel.m_7967_(ghost);
                // valerie_dead is cleared only when an entity was actually created, so a failed
                // creation leaves the flag set and is tried again on a later check.
                setFakeScore(serverLevel, "valerie_dead", 0);
            }
        }
        // This line is reached when a dead Valerie let the earlier gate through. If the lab
        // already exists, only the respawn above was wanted.
        if (fakeScore(serverLevel, "nxgen_set") == 1) return;
        // Picks a point on a ring around the player: a random angle over a full turn and a
        // distance of 250 plus up to 150. Example: angle 0 and a draw of 0.4 give distance 310, so
        // a player at x 100, z 50 yields x 410, z 50. The int cast truncates toward zero.
        double angle = player.m_217043_().m_188500_() * Math.PI * 2;
        double dist = 250 + player.m_217043_().m_188500_() * 150;
        int x = (int) (player.m_20185_() + Math.cos(angle) * dist);
        int z = (int) (player.m_20189_() + Math.sin(angle) * dist);
        // The boolean result is ignored. A rejected spot records nothing, so a later check simply
        // tries a new spot.
        generate(serverLevel, x, z);
    }

    // --- procedural generation ---

    public static boolean generate(ServerLevel level, int x, int z) {
        // Places the lab with the template centred on x, z and sunk 10 blocks below the surface,
        // then post-processes it and records the scores. It returns false, with nothing recorded,
        // when a check fails or the template is missing. The chunk at x, z is loaded before the
        // surface height is read from it.
        level.m_6325_(x >> 4, z >> 4);
        int groundY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        // Rejects surfaces within 20 blocks of the value m_141937_ returns. Example: if that value
        // is -64, groundY must be at least -43, so the deepest dungeon layer, at groundY - 15,
        // sits no lower than -58.
        if (groundY <= level.m_141937_() + 20) return false;
        // Rejects the spot when the block under the surface fails the m_60819_().m_76178_() test
        // that isNatural also applies.
        if (!level.m_8055_(new BlockPos(x, groundY - 1, z)).m_60819_().m_76178_()) return false;
        if (ReservedAreas.blocked(level, x, z)) return false;

        // The -24 offset puts x, z at offset 24, 24 of the template, the middle of the 0..48 span
        // that the chunk loop covers. Example: origin x 376 loads chunks 23, 24, 25 and 26 on that
        // axis, sixteen chunks in all. Every later coordinate is an offset from this origin.
        BlockPos origin = new BlockPos(x - 24, groundY - 10, z - 24);
        // load every chunk the structure footprint covers before placing it
        for (int cxi = 0; cxi <= 48; cxi += 16)
            for (int czi = 0; czi <= 48; czi += 16)
                level.m_6325_((origin.m_123341_() + cxi) >> 4, (origin.m_123343_() + czi) >> 4);
        // Looks up un_origin:nxgen through the template source from m_236738_. An empty result
        // returns false before any block or score is written.
        Optional<StructureTemplate> tpl = level.m_7654_().m_236738_()
                .m_230407_(new ResourceLocation("un_origin", "nxgen"));
        if (tpl.isEmpty()) return false;
        // Uses origin as both position and pivot, adds BlockIgnoreProcessor.f_74048_ to the
        // settings, and places with update flag 2.
        tpl.get().m_230328_(level, origin, origin, new StructurePlaceSettings().m_74383_(BlockIgnoreProcessor.f_74048_), level.m_213780_(), 2);
        // Post-processing must follow placement, because its floor and openness tests read the
        // blocks the template has just written.
        postProcess(level, origin, level.m_213780_());
        // Recorded only after placement and post-processing. nxgen_y holds the surface height, not
        // origin's y, and the proximity box is measured from it.
        setFakeScore(level, "nxgen_set", 1);
        setFakeScore(level, "nxgen_x", x);
        setFakeScore(level, "nxgen_y", groundY);
        setFakeScore(level, "nxgen_z", z);
        return true;
    }

    // --- procedural generation ---

    private static void postProcess(ServerLevel level, BlockPos c, RandomSource random) {
        // The order matters. purgeTerrain turns natural cells into the block isOpen accepts,
        // decorateLabs furnishes such cells on the template floors, buildDungeon then overwrites
        // the lower volume outright, and spawnStaff fills the finished rooms.
        purgeTerrain(level, c);
        decorateLabs(level, c, random);
        buildDungeon(level, c, random);
        spawnStaff(level, c, random);
    }

    /**
     * Upper box, offsets x 10..44, y 11..35, z 11..35: natural cells become Blocks.f_152480_,
     * which isOpen counts as free space. Lower box, x 28..43, y 4..9, z 22..34: natural cells
     * become the block that carve uses. Cells that isNatural rejects are left as the template
     * placed them.
     */
    private static void purgeTerrain(ServerLevel level, BlockPos c) {
        for (int x = 10; x <= 44; x++) {
            for (int y = 11; y <= 35; y++) {
                for (int z = 11; z <= 35; z++) {
                    BlockPos p = c.m_7918_(x, y, z);
                    if (isNatural(level.m_8055_(p))) level.m_46597_(p, Blocks.f_152480_.m_49966_());
                }
            }
        }
        for (int x = 28; x <= 43; x++) {
            for (int y = 4; y <= 9; y++) {
                for (int z = 22; z <= 34; z++) {
                    BlockPos p = c.m_7918_(x, y, z);
                    if (isNatural(level.m_8055_(p))) level.m_46597_(p, Blocks.f_50016_.m_49966_());
                }
            }
        }
    }

    private static boolean isNatural(BlockState state) {
        // A state counts as natural when its m_60819_ state is not empty, or when it matches any
        // of the five tags or any of the five blocks listed.
        if (!state.m_60819_().m_76178_()) return true;
        return state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_144274_) || state.m_204336_(BlockTags.f_13035_)
                || state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13029_) || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50062_) || state.m_60713_(Blocks.f_50394_) || state.m_60713_(Blocks.f_50125_)
                || state.m_60713_(Blocks.f_50126_);
    }

    // --- furnishing: three plush labs ---

    private static void decorateLabs(ServerLevel level, BlockPos c, RandomSource random) {
        // Furnishes three floors at offsets y 16, 22 and 28. Every placement checks its own cell,
        // so wherever the template has no accepted floor the item is simply skipped.
        studyHall(level, c, random);
        publicWorkspace(level, c, random);
        botanyFloor(level, c, random);
    }

    /**
     * Floor y 16: a carpet runner along z 23, rugs scattered by hash, five desk nooks along z
     * 12..14 and two bushes.
     */
    private static void studyHall(ServerLevel level, BlockPos c, RandomSource random) {
        int fy = 16;
        for (int x = 13; x <= 41; x++) carpetIfOpen(level, c.m_7918_(x, fy, 23), Blocks.f_50345_.m_49966_());
        for (int x = 12; x <= 42; x++) {
            for (int z = 13; z <= 33; z++) {
                // hash works on absolute positions, so the scatter changes with where the lab
                // lands but stays fixed for a given spot. Example: a cell at 100, 80, 200 hashes
                // to 7060, and 7060 mod 11 is 9, so it gets no rug. Row z 23 is skipped to keep
                // the runner intact.
                if (z != 23 && (hash(c.m_7918_(x, fy, z)) % 11) == 0)
                    carpetIfOpen(level, c.m_7918_(x, fy, z), Blocks.f_50344_.m_49966_());
            }
        }
        int[] nooks = {14, 20, 26, 32, 38};
        for (int nx : nooks) {
            // A nook is built only when all three cells at z 12, 13 and 14 pass onFloor, so a
            // partial floor drops the whole nook. The shelves and the chest beside it still check
            // their own cells.
            if (!onFloor(level, c.m_7918_(nx, fy, 12)) || !onFloor(level, c.m_7918_(nx, fy, 13)) || !onFloor(level, c.m_7918_(nx, fy, 14))) continue;
            shelfIfOpen(level, c.m_7918_(nx - 1, fy, 12));
            shelfIfOpen(level, c.m_7918_(nx + 1, fy, 12));
            level.m_46597_(c.m_7918_(nx, fy, 12), Blocks.f_50255_.m_49966_());
            table(level, c.m_7918_(nx, fy, 13));
            level.m_46597_(c.m_7918_(nx, fy, 14), Blocks.f_50284_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.NORTH));
            lootChestIfOpen(level, c.m_7918_(nx + 1, fy, 13), Direction.WEST, "nxgen_ingredients", random);
        }
        bush(level, c.m_7918_(12, fy, 26));
        bush(level, c.m_7918_(42, fy, 26));
    }

    /**
     * Floor y 22: a 7-by-3 block of tables with stairs on all four sides, a checkerboard rug,
     * shelves on both walls, four stations and two bushes. Furniture is placed before the rugs
     * because carpetIfOpen skips cells that are already filled.
     */
    private static void publicWorkspace(ServerLevel level, BlockPos c, RandomSource random) {
        int fy = 22;
        for (int x = 24; x <= 30; x++) {
            // Tables, chairs and stools stand on the bare floor; the rugs fill the cells around them.
            for (int z = 22; z <= 24; z++) table(level, c.m_7918_(x, fy, z));
        }
        for (int x = 24; x <= 30; x++) {
            placeOnFloor(level, c.m_7918_(x, fy, 21), Blocks.f_50284_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH));
            placeOnFloor(level, c.m_7918_(x, fy, 25), Blocks.f_50284_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.NORTH));
        }
        placeOnFloor(level, c.m_7918_(22, fy, 23), Blocks.f_50284_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.EAST));
        placeOnFloor(level, c.m_7918_(32, fy, 23), Blocks.f_50284_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.WEST));
        for (int x = 22; x <= 32; x++) {
            for (int z = 19; z <= 27; z++) {
                // The parity of x + z picks the colour; both offsets are non-negative here, so % 2
                // is 0 or 1. Example: x 22, z 19 sums to 41, which is odd, so Blocks.f_50344_.
                BlockState rug = ((x + z) % 2 == 0) ? Blocks.f_50345_.m_49966_() : Blocks.f_50344_.m_49966_();
                carpetIfOpen(level, c.m_7918_(x, fy, z), rug);
            }
        }
        for (int z = 17; z <= 19; z++) {
            shelfIfOpen(level, c.m_7918_(12, fy, z));
            shelfIfOpen(level, c.m_7918_(42, fy, z));
        }
        for (int z = 27; z <= 29; z++) {
            shelfIfOpen(level, c.m_7918_(12, fy, z));
            shelfIfOpen(level, c.m_7918_(42, fy, z));
        }
        // Each station pairs a block at the listed cell with a loot chest one step east that faces
        // west, toward it.
        int[][] stations = {{18, 15}, {36, 15}, {18, 31}, {36, 31}};
        for (int[] st : stations) {
            placeOnFloor(level, c.m_7918_(st[0], fy, st[1]), Blocks.f_50255_.m_49966_());
            lootChestIfOpen(level, c.m_7918_(st[0] + 1, fy, st[1]), Direction.WEST, "nxgen_ingredients", random);
        }
        placeOnFloor(level, c.m_7918_(16, fy, 23), Blocks.f_50256_.m_49966_());
        placeOnFloor(level, c.m_7918_(38, fy, 23), Blocks.f_50256_.m_49966_());
        bush(level, c.m_7918_(12, fy, 33));
        bush(level, c.m_7918_(42, fy, 33));
    }

    /**
     * Floor y 28: hash-scattered ground cover, a 3x3 floor swap around offset 27, 23 with a block
     * set on its centre, bushes, single blocks and two loot chests. The scatter runs first, so the
     * later placements land only where it left the cell free.
     */
    private static void botanyFloor(ServerLevel level, BlockPos c, RandomSource random) {
        int fy = 28;
        for (int x = 12; x <= 42; x++) {
            for (int z = 13; z <= 33; z++) {
                int h = hash(c.m_7918_(x, fy, z));
                // One hash drives both choices, and the mod-7 test wins when both match. Example:
                // hash 9 gives 9 mod 7 = 2, so Blocks.f_152543_; hash 18 gives remainders 4 and 5,
                // so Blocks.f_50345_.
                if (h % 7 == 2) carpetIfOpen(level, c.m_7918_(x, fy, z), Blocks.f_152543_.m_49966_());
                else if (h % 13 == 5) carpetIfOpen(level, c.m_7918_(x, fy, z), Blocks.f_50345_.m_49966_());
            }
        }
        for (int x = 26; x <= 28; x++) {
            for (int z = 22; z <= 24; z++) {
                BlockPos fp = c.m_7918_(x, fy - 1, z);
                BlockState below = level.m_8055_(fp);
                // Only floor cells of the two kinds that quartzFloor accepts are swapped to
                // Blocks.f_152544_. The cell above is reset only if isOpen still holds for it.
                if (below.m_60713_(Blocks.f_50333_) || below.m_60713_(Blocks.f_50472_)) {
                    level.m_46597_(fp, Blocks.f_152544_.m_49966_());
                    placeIfOpen(level, c.m_7918_(x, fy, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        // The centre block depends on the swap having happened at 27, 23. If that floor was not
        // one of the two kinds, nothing is placed.
        if (level.m_8055_(c.m_7918_(27, fy - 1, 23)).m_60713_(Blocks.f_152544_))
            placeIfOpen(level, c.m_7918_(27, fy, 23), Blocks.f_152541_.m_49966_());
        bush(level, c.m_7918_(14, fy, 15));
        bush(level, c.m_7918_(40, fy, 15));
        bush(level, c.m_7918_(14, fy, 31));
        bush(level, c.m_7918_(40, fy, 31));
        placeOnFloor(level, c.m_7918_(20, fy, 14), Blocks.f_152601_.m_49966_());
        placeOnFloor(level, c.m_7918_(34, fy, 14), Blocks.f_152602_.m_49966_());
        placeOnFloor(level, c.m_7918_(22, fy, 32), Blocks.f_50231_.m_49966_());
        placeOnFloor(level, c.m_7918_(32, fy, 32), Blocks.f_50231_.m_49966_());
        placeOnFloor(level, c.m_7918_(17, fy, 23), Blocks.f_50715_.m_49966_());
        placeOnFloor(level, c.m_7918_(37, fy, 23), Blocks.f_50715_.m_49966_());
        placeOnFloor(level, c.m_7918_(24, fy, 16), Blocks.f_50624_.m_49966_());
        placeOnFloor(level, c.m_7918_(30, fy, 16), Blocks.f_50624_.m_49966_());
        placeOnFloor(level, c.m_7918_(20, fy, 30), Blocks.f_50255_.m_49966_());
        lootChestIfOpen(level, c.m_7918_(21, fy, 30), Direction.WEST, "nxgen_ingredients", random);
        lootChestIfOpen(level, c.m_7918_(33, fy, 30), Direction.EAST, "nxgen_lab", random);
    }

    /**
     * True when the block directly below p is Blocks.f_50333_ or Blocks.f_50472_, the only two
     * floor kinds the furnishing helpers accept.
     */
    private static boolean quartzFloor(ServerLevel level, BlockPos p) {
        BlockState below = level.m_8055_(p.m_7495_());
        return below.m_60713_(Blocks.f_50333_) || below.m_60713_(Blocks.f_50472_);
    }

    /**
     * Joins the two preconditions most furnishing helpers need: the cell itself passes isOpen and
     * it stands on an accepted floor.
     */
    private static boolean onFloor(ServerLevel level, BlockPos p) {
        return isOpen(level.m_8055_(p)) && quartzFloor(level, p);
    }

    private static void placeOnFloor(ServerLevel level, BlockPos p, BlockState state) {
        if (onFloor(level, p)) level.m_46597_(p, state);
    }

    /**
     * The upper piece is placed only if the cell above is free; the base is placed either way once
     * onFloor passes.
     */
    private static void table(ServerLevel level, BlockPos p) {
        if (!onFloor(level, p)) return;
        level.m_46597_(p, Blocks.f_50283_.m_49966_());
        placeIfOpen(level, p.m_7494_(), Blocks.f_50709_.m_49966_());
    }

    /**
     * A base block plus two leaf blocks stacked above it with LeavesBlock.f_54419_ set true. Each
     * upper block is placed only if its cell is free.
     */
    private static void bush(ServerLevel level, BlockPos p) {
        if (!onFloor(level, p)) return;
        level.m_46597_(p, Blocks.f_50479_.m_49966_());
        placeIfOpen(level, p.m_7494_(), Blocks.f_152470_.m_49966_().m_61124_(LeavesBlock.f_54419_, Boolean.TRUE));
        placeIfOpen(level, p.m_6630_(2), Blocks.f_152471_.m_49966_().m_61124_(LeavesBlock.f_54419_, Boolean.TRUE));
    }

    /**
     * Two-high stack. Only the lower cell needs the floor test; the upper one just has to be free.
     */
    private static void shelfIfOpen(ServerLevel level, BlockPos p) {
        if (!onFloor(level, p)) return;
        level.m_46597_(p, Blocks.f_50078_.m_49966_());
        placeIfOpen(level, p.m_7494_(), Blocks.f_50078_.m_49966_());
    }

    private static void placeIfOpen(ServerLevel level, BlockPos p, BlockState state) {
        if (isOpen(level.m_8055_(p))) level.m_46597_(p, state);
    }

    /**
     * The same test as onFloor, written out inline: the cell must be free and sit on one of the
     * two accepted floor blocks.
     */
    private static void carpetIfOpen(ServerLevel level, BlockPos p, BlockState carpet) {
        if (!isOpen(level.m_8055_(p))) return;
        BlockState below = level.m_8055_(p.m_7495_());
        if (below.m_60713_(Blocks.f_50333_) || below.m_60713_(Blocks.f_50472_)) level.m_46597_(p, carpet);
    }

    /**
     * Adds the onFloor test in front of lootChest for the furnished floors. The dungeon helpers
     * call lootChest directly, without the test.
     */
    private static void lootChestIfOpen(ServerLevel level, BlockPos pos, Direction facing, String table, RandomSource random) {
        if (!onFloor(level, pos)) return;
        lootChest(level, pos, facing, table, random);
    }

    // --- the deep inner complex, built downward ---

    private static void buildDungeon(ServerLevel level, BlockPos c, RandomSource random) {
        // Builds the complex from hollow boxes and doorways. Each room rewrites its whole shell
        // and interior, so a carve through a shared wall has to come after every room that touches
        // that wall. Example: the rooms at z 8..20 and z 20..26 share the z 20 wall, and the first
        // carve below opens a door 3 wide and 3 high in it, at x 15..17, y 4..6.
        room(level, c, 13, 3, 26, 27, 7, 30, random);
        room(level, c, 10, 3, 8, 22, 8, 20, random);
        room(level, c, 14, 3, 20, 18, 7, 26, random);
        carve(level, c, 15, 4, 20, 17, 6, 20);
        carve(level, c, 15, 4, 26, 17, 6, 26);

        // This room, at z 31..38, holds the cells. The carve at x 15..16 cuts through both the
        // first room's z 30 wall and this room's z 31 wall.
        room(level, c, 10, 3, 31, 20, 7, 38, random);
        carve(level, c, 15, 4, 30, 16, 6, 31);

        // The storage room and a connecting room at z 16..21. The carves at z 16 and z 21 open
        // both of its ends, and the carve at x 27 opens the first room's east wall toward the box
        // that purgeTerrain cleared.
        room(level, c, 30, 3, 8, 40, 7, 16, random);
        room(level, c, 33, 3, 16, 36, 7, 21, random);
        carve(level, c, 34, 4, 16, 35, 6, 16);
        carve(level, c, 34, 4, 21, 35, 6, 21);
        carve(level, c, 27, 4, 27, 27, 6, 29);

        // Lower level, floors at y -4 and ceilings at y 0: three rooms in a row along x, joined by
        // carves through the shared walls at x 30 and x 34.
        room(level, c, 20, -4, 24, 30, 0, 32, random);
        room(level, c, 30, -4, 26, 34, 0, 30, random);
        carve(level, c, 30, -3, 27, 30, -1, 29);
        room(level, c, 34, -4, 24, 44, 0, 32, random);
        carve(level, c, 34, -3, 27, 34, -1, 29);

        // A staircase down from the upper level, one block per step. Column sx = 14 + i holds a
        // stair at sy = 3 - i, so i 0 is at x 14, y 3 and i 6 is at x 20, y -3, just above the
        // lower floor at y -4. Each column gets solid sides at z 27 and 29, fill under the stair
        // and air above it up to y 6. From x 15 onward this also removes the upper floor at y 3
        // over the stairwell.
        for (int i = 0; i <= 6; i++) {
            int sx = 14 + i;
            int sy = 3 - i;
            fill(level, c, sx, -4, 27, sx, 2, 27, mixWall(random));
            fill(level, c, sx, -4, 29, sx, 2, 29, mixWall(random));
            level.m_46597_(c.m_7918_(sx, 3, 27), mixFloor(random));
            level.m_46597_(c.m_7918_(sx, 3, 29), mixFloor(random));
            carve(level, c, sx, 4, 27, sx, 6, 27);
            carve(level, c, sx, 4, 29, sx, 6, 29);
            fill(level, c, sx, -4, 28, sx, sy - 1, 28, mixWall(random));
            level.m_46597_(c.m_7918_(sx, sy, 28), Blocks.f_50194_.m_49966_()
                    .m_61124_(StairBlock.f_56841_, Direction.WEST));
            carve(level, c, sx, sy + 1, 28, sx, 6, 28);
        }

        // These helpers write straight into the finished rooms, so they must run after the rooms
        // and carves. ancientPass runs last so that it scans the final layout.
        lib(level, c, random);
        cells(level, c, random);
        storage(level, c, random);
        vault(level, c, random);
        stubDress(level, c, random);
        ancientPass(level, c, random);
    }

    /**
     * Fills the inclusive box with a one-block shell and clears the inside with Blocks.f_50016_.
     * The bottom layer y1 uses mixFloor and every other face uses mixWall, drawing per cell.
     * Unlike fill, the loops do not swap reversed bounds, so x1 greater than x2 places nothing.
     */
    private static void room(ServerLevel level, BlockPos c, int x1, int y1, int z1,
                             int x2, int y2, int z2, RandomSource random) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    boolean shell = x == x1 || x == x2 || y == y1 || y == y2 || z == z1 || z == z2;
                    BlockPos p = c.m_7918_(x, y, z);
                    if (shell) level.m_46597_(p, y == y1 ? mixFloor(random) : mixWall(random));
                    else level.m_46597_(p, Blocks.f_50016_.m_49966_());
                }
            }
        }
    }

    /**
     * Library in the room at x 10..22, z 8..20: two-high shelves along all four inner walls with a
     * 3-wide gap in the middle of each, four 3-tall pillars, a cross-shaped runner, two
     * chandeliers and one loot chest.
     */
    private static void lib(ServerLevel level, BlockPos c, RandomSource random) {
        for (int z = 10; z <= 18; z++) {
            if (z < 14 || z > 16) {
                stack2(level, c, 11, 4, z, Blocks.f_50078_.m_49966_());
                stack2(level, c, 21, 4, z, Blocks.f_50078_.m_49966_());
            }
        }
        for (int x = 12; x <= 20; x++) {
            if (x < 15 || x > 17) {
                stack2(level, c, x, 4, 9, Blocks.f_50078_.m_49966_());
                stack2(level, c, x, 4, 19, Blocks.f_50078_.m_49966_());
            }
        }
        carve(level, c, 15, 4, 20, 17, 6, 20);
        int[][] pillars = {{14, 12}, {18, 12}, {14, 16}, {18, 16}};
        for (int[] pl : pillars) {
            for (int y = 4; y <= 6; y++) level.m_46597_(c.m_7918_(pl[0], y, pl[1]), Blocks.f_50078_.m_49966_());
        }
        for (int x = 12; x <= 20; x++) level.m_46597_(c.m_7918_(x, 4, 14), Blocks.f_50350_.m_49966_());
        // The second arm of the runner fills only cells that pass m_60795_, so the crossing cell
        // at z 14, already set by the first arm, is left alone.
        for (int z = 10; z <= 18; z++) {
            BlockPos p = c.m_7918_(16, 4, z);
            if (level.m_8055_(p).m_60795_()) level.m_46597_(p, Blocks.f_50350_.m_49966_());
        }
        level.m_46597_(c.m_7918_(13, 4, 12), Blocks.f_50624_.m_49966_());
        level.m_46597_(c.m_7918_(19, 4, 12), Blocks.f_50624_.m_49966_());
        level.m_46597_(c.m_7918_(16, 4, 17), Blocks.f_50624_.m_49966_());
        chandelier(level, c, 13, 7, 14);
        chandelier(level, c, 19, 7, 14);
        lootChest(level, c.m_7918_(12, 4, 10), Direction.SOUTH, "nxgen_lab", random);
        // The same pairing as the botany centre: the floor cell becomes Blocks.f_152544_ and the
        // block above sits on it.
        level.m_46597_(c.m_7918_(20, 3, 17), Blocks.f_152544_.m_49966_());
        level.m_46597_(c.m_7918_(20, 4, 17), Blocks.f_152541_.m_49966_());
        level.m_46597_(c.m_7918_(12, 3, 17), Blocks.f_152544_.m_49966_());
        level.m_46597_(c.m_7918_(12, 4, 17), Blocks.f_152542_.m_49966_());
        level.m_46597_(c.m_7918_(11, 6, 10), Blocks.f_50033_.m_49966_());
        level.m_46597_(c.m_7918_(21, 6, 18), Blocks.f_50033_.m_49966_());
    }

    /**
     * Cell block in the room at z 31..38: a divider along z 34 with gaps at x 12, 15 and 18, and
     * walls at x 14 and x 17. These split the back into cells x 11..13, 15..16 and 18..19, each
     * entered through one gap, and each cell then gets one block at z 36.
     */
    private static void cells(ServerLevel level, BlockPos c, RandomSource random) {
        for (int x = 11; x <= 19; x++) {
            if (x == 12 || x == 15 || x == 18) continue;
            for (int y = 4; y <= 6; y++) level.m_46597_(c.m_7918_(x, y, 34), Blocks.f_50183_.m_49966_());
        }
        for (int z = 35; z <= 37; z++) {
            for (int y = 4; y <= 6; y++) {
                level.m_46597_(c.m_7918_(14, y, z), mixWall(random));
                level.m_46597_(c.m_7918_(17, y, z), mixWall(random));
            }
        }
        level.m_46597_(c.m_7918_(12, 4, 36), Blocks.f_50310_.m_49966_());
        level.m_46597_(c.m_7918_(19, 4, 36), Blocks.f_152543_.m_49966_());
        level.m_46597_(c.m_7918_(15, 4, 36), Blocks.f_50033_.m_49966_());
        level.m_46597_(c.m_7918_(11, 6, 37), Blocks.f_50033_.m_49966_());
        level.m_46597_(c.m_7918_(13, 5, 35), Blocks.f_50184_.m_49966_());
    }

    private static void storage(ServerLevel level, BlockPos c, RandomSource random) {
        // Six barrels, two of them stacked at 32, 10, plus one chest, all using the nxgen_lab
        // table, lit by one chandelier.
        int[][] barrels = {{32, 4, 10}, {32, 5, 10}, {35, 4, 10}, {38, 4, 10}, {38, 4, 14}, {32, 4, 14}};
        for (int[] b : barrels) lootBarrel(level, c.m_7918_(b[0], b[1], b[2]), "nxgen_lab", random);
        lootChest(level, c.m_7918_(35, 4, 14), Direction.NORTH, "nxgen_lab", random);
        chandelier(level, c, 35, 6, 12);
    }

    private static void vault(ServerLevel level, BlockPos c, RandomSource random) {
        // Lower level: two hooks face each other across the middle room at z 27 and z 29, with a
        // wire cell between them at x 32. Blocks.f_50077_ goes into four cells near their ends and
        // into a 3x3 layer under the east room near x 36. The east end gets a new floor strip, the
        // nxgen_vault chest with a barrel on each side, and two banners in front of its east wall.
        level.m_46597_(c.m_7918_(32, -3, 27), Blocks.f_50266_.m_49966_()
                .m_61124_(TripWireHookBlock.f_57667_, Direction.SOUTH)
                .m_61124_(TripWireHookBlock.f_57669_, Boolean.TRUE));
        level.m_46597_(c.m_7918_(32, -3, 29), Blocks.f_50266_.m_49966_()
                .m_61124_(TripWireHookBlock.f_57667_, Direction.NORTH)
                .m_61124_(TripWireHookBlock.f_57669_, Boolean.TRUE));
        level.m_46597_(c.m_7918_(32, -3, 28), Blocks.f_50267_.m_49966_()
                .m_61124_(TripWireBlock.f_57591_, Boolean.TRUE)
                .m_61124_(TripWireBlock.f_57593_, Boolean.TRUE)
                .m_61124_(TripWireBlock.f_57595_, Boolean.TRUE));
        level.m_46597_(c.m_7918_(32, -3, 25), Blocks.f_50077_.m_49966_());
        level.m_46597_(c.m_7918_(32, -4, 26), Blocks.f_50077_.m_49966_());
        level.m_46597_(c.m_7918_(32, -3, 31), Blocks.f_50077_.m_49966_());
        level.m_46597_(c.m_7918_(32, -4, 30), Blocks.f_50077_.m_49966_());
        level.m_46597_(c.m_7918_(36, -4, 28), Blocks.f_50225_.m_49966_());
        level.m_46597_(c.m_7918_(36, -3, 28), Blocks.f_50165_.m_49966_());
        fill(level, c, 35, -5, 27, 37, -5, 29, Blocks.f_50077_.m_49966_());
        fill(level, c, 40, -4, 26, 42, -4, 30, Blocks.f_50706_.m_49966_());
        lootChest(level, c.m_7918_(41, -3, 28), Direction.WEST, "nxgen_vault", random);
        lootBarrel(level, c.m_7918_(41, -3, 25), "nxgen_lab", random);
        lootBarrel(level, c.m_7918_(41, -3, 31), "nxgen_lab", random);
        level.m_46597_(c.m_7918_(43, -2, 27), Blocks.f_50431_.m_49966_()
                .m_61124_(WallBannerBlock.f_57916_, Direction.WEST));
        level.m_46597_(c.m_7918_(43, -2, 29), Blocks.f_50437_.m_49966_()
                .m_61124_(WallBannerBlock.f_57916_, Direction.WEST));
        // A chandelier at y 0 replaces a ceiling block, with its hanging piece at y -1 inside the
        // room.
        chandelier(level, c, 25, 0, 28);
        chandelier(level, c, 38, 0, 28);

        // the conversion machine gets its own lit side-room
        level.m_46597_(c.m_7918_(25, -3, 31), ModBlocks.CONVERSION_MACHINE.get()
                .m_49966_()
                .m_61124_(ConversionMachineBlock.FACING, Direction.NORTH));
        chandelier(level, c, 25, 0, 31);
    }

    private static void stubDress(ServerLevel level, BlockPos c, RandomSource random) {
        // Dresses the space that purgeTerrain's lower box cleared: a ladder in column x 43, z 34
        // from y 4 to 9, a lever two blocks above its top at y 11, two chandeliers hung from y 9,
        // a barrel and a banner.
        level.m_46597_(c.m_7918_(43, 11, 34), Blocks.f_50164_.m_49966_()
                .m_61124_(LeverBlock.f_53179_, AttachFace.WALL)
                .m_61124_(LeverBlock.f_54117_, Direction.WEST));
        for (int y = 4; y <= 9; y++) {
            level.m_46597_(c.m_7918_(43, y, 34), Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.WEST));
        }
        chandelier(level, c, 33, 9, 26);
        chandelier(level, c, 38, 9, 31);
        lootBarrel(level, c.m_7918_(30, 4, 33), "nxgen_lab", random);
        level.m_46597_(c.m_7918_(28, 6, 22), Blocks.f_50431_.m_49966_()
                .m_61124_(WallBannerBlock.f_57916_, Direction.SOUTH));
    }

    // overgrowth: hash-picked air cells get floor growth or a vine on a neighbouring solid wall
    private static void ancientPass(ServerLevel level, BlockPos c, RandomSource random) {
        // Scans the upper dungeon band and the lower level, changing only cells that pass
        // m_60795_. A cell above a block that passes m_60804_ gets Blocks.f_152543_ when its hash
        // mod 9 is 1. Otherwise, when the hash mod 7 is 3, it gets a vine on the first solid
        // neighbour found in the order north, south, east, west. Example: absolute 10, 64, 5
        // hashes to 843, which is 6 mod 9 and 3 mod 7, so it becomes a vine if any neighbour is
        // solid.
        int[][] regions = {{10, 3, 8, 44, 9, 38}, {20, -4, 24, 44, 0, 32}};
        for (int[] r : regions) {
            for (int x = r[0]; x <= r[3]; x++) {
                for (int y = r[1]; y <= r[4]; y++) {
                    for (int z = r[2]; z <= r[5]; z++) {
                        BlockPos p = c.m_7918_(x, y, z);
                        BlockState st = level.m_8055_(p);
                        if (!st.m_60795_()) continue;
                        int h = hash(p);
                        boolean floor = level.m_8055_(p.m_7495_()).m_60804_(level, p.m_7495_());
                        if (floor && h % 9 == 1) {
                            level.m_46597_(p, Blocks.f_152543_.m_49966_());
                            continue;
                        }
                        if (h % 7 != 3) continue;
                        Direction wallDir = null;
                        if (solidWall(level, p.m_122012_())) wallDir = Direction.NORTH;
                        else if (solidWall(level, p.m_122019_())) wallDir = Direction.SOUTH;
                        else if (solidWall(level, p.m_122029_())) wallDir = Direction.EAST;
                        else if (solidWall(level, p.m_122024_())) wallDir = Direction.WEST;
                        if (wallDir == null) continue;
                        // The one VineBlock property set true matches the side where the solid
                        // neighbour was found.
                        BlockState vine = Blocks.f_50191_.m_49966_();
                        if (wallDir == Direction.NORTH) vine = vine.m_61124_(VineBlock.f_57834_, true);
                        else if (wallDir == Direction.SOUTH) vine = vine.m_61124_(VineBlock.f_57836_, true);
                        else if (wallDir == Direction.EAST) vine = vine.m_61124_(VineBlock.f_57835_, true);
                        else vine = vine.m_61124_(VineBlock.f_57837_, true);
                        level.m_46597_(p, vine);
                    }
                }
            }
        }
    }

    private static void spawnStaff(ServerLevel level, BlockPos c, RandomSource random) {
        // Valerie's absolute position and her set and dead flags go into the scoreboard only when
        // her entity is created, and onPlayerTick's respawn depends on that. Agents are tagged
        // un_origin.nxgen_guard after being added and get setPersist(true); each villager has
        // m_21530_ called after it is added.
        ValerieEntity valerie = ModEntities.VALERIE.get().m_20615_(level);
        if (valerie != null) {
            BlockPos vp = c.m_7918_(33, 4, 28);
            valerie.m_7678_(vp.m_123341_() + 0.5, vp.m_123342_(), vp.m_123343_() + 0.5, -90f, 0f);
            valerie.m_6593_(Component.m_237113_("Valerie").m_130940_(ChatFormatting.GOLD));
            valerie.m_20340_(true);
            level.m_7967_(valerie);
            setFakeScore(level, "valerie_set", 1);
            setFakeScore(level, "valerie_x", vp.m_123341_());
            setFakeScore(level, "valerie_y", vp.m_123342_());
            setFakeScore(level, "valerie_z", vp.m_123343_());
            setFakeScore(level, "valerie_dead", 0);
        }
        // The agents stand in the lower cleared box, in the library and on the lower level.
        int[][] agents = {{35, 4, 28}, {16, 4, 13}, {26, -3, 28}};
        for (int[] a : agents) {
            AgentEntity mob = ModEntities.AGENT.get().m_20615_(level);
            if (mob != null) {
                mob.m_7678_(c.m_123341_() + a[0] + 0.5, c.m_123342_() + a[1], c.m_123343_() + a[2] + 0.5,
                        random.m_188501_() * 360, 0);
                level.m_7967_(mob);
                mob.m_20049_("un_origin.nxgen_guard");
                mob.setPersist(true);
            }
        }
        // Two villagers per level at offsets y 11, 16, 22 and 28; the last three are the furnished
        // floors.
        int[][] staff = {{20, 11, 20}, {32, 11, 26}, {18, 16, 22}, {36, 16, 18},
                {22, 22, 26}, {34, 22, 20}, {24, 28, 18}, {30, 28, 28}};
        for (int[] sp : staff) {
            Villager v = EntityType.f_20492_.m_20615_(level);
            if (v != null) {
                v.m_7678_(c.m_123341_() + sp[0] + 0.5, c.m_123342_() + sp[1], c.m_123343_() + sp[2] + 0.5,
                        random.m_188501_() * 360, 0);
                level.m_7967_(v);
                v.m_21530_();
            }
        }
    }

    // --- helpers ---

    private static void chandelier(ServerLevel level, BlockPos c, int x, int y, int z) {
        // Blocks.f_50184_ goes at y and Blocks.f_50681_, with LanternBlock.f_153459_ set true, one
        // below it, so y is the upper cell of the pair.
        level.m_46597_(c.m_7918_(x, y, z), Blocks.f_50184_.m_49966_());
        level.m_46597_(c.m_7918_(x, y - 1, z), Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, Boolean.TRUE));
    }

    private static void stack2(ServerLevel level, BlockPos c, int x, int y, int z, BlockState st) {
        // Writes st at y and at y + 1 unconditionally, replacing whatever is there.
        level.m_46597_(c.m_7918_(x, y, z), st);
        level.m_46597_(c.m_7918_(x, y + 1, z), st);
    }

    private static void carve(ServerLevel level, BlockPos c, int x1, int y1, int z1, int x2, int y2, int z2) {
        // Used to cut doorways and the stairwell through shells that room has written.
        fill(level, c, x1, y1, z1, x2, y2, z2, Blocks.f_50016_.m_49966_());
    }

    private static void fill(ServerLevel level, BlockPos c, int x1, int y1, int z1,
                             int x2, int y2, int z2, BlockState state) {
        // Min and max put each axis in order, so corners may be given either way round. The box is
        // inclusive: x 35..37 covers three columns.
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                    level.m_46597_(c.m_7918_(x, y, z), state);
    }

    private static BlockState mixWall(RandomSource random) {
        // Thresholds split a draw from m_188503_(10): below 6 gives Blocks.f_50222_, 6 and 7 give
        // Blocks.f_50223_, 8 and 9 give Blocks.f_50224_. For a uniform draw over 0..9 that is 60,
        // 20 and 20 percent.
        int r = random.m_188503_(10);
        if (r < 6) return Blocks.f_50222_.m_49966_();
        if (r < 8) return Blocks.f_50223_.m_49966_();
        return Blocks.f_50224_.m_49966_();
    }

    private static BlockState mixFloor(RandomSource random) {
        // The same three blocks as mixWall, drawn from m_188503_(12), with 10 and 11 adding
        // Blocks.f_152544_. Uniform over 0..11 the shares are 6, 2, 2 and 2 in twelve.
        int r = random.m_188503_(12);
        if (r < 6) return Blocks.f_50222_.m_49966_();
        if (r < 8) return Blocks.f_50223_.m_49966_();
        if (r < 10) return Blocks.f_50224_.m_49966_();
        return Blocks.f_152544_.m_49966_();
    }

    private static void lootChest(ServerLevel level, BlockPos pos, Direction facing, String table, RandomSource random) {
        // Writes the chest unconditionally, then attaches un_origin:chests/ plus table, seeded
        // from random.m_188505_(). If the block entity at pos is not a
        // RandomizableContainerBlockEntity, no table is attached.
        level.m_46597_(pos, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, facing));
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity rc) {
            rc.m_59626_(new ResourceLocation("un_origin", "chests/" + table), random.m_188505_());
        }
    }

    private static void lootBarrel(ServerLevel level, BlockPos pos, String table, RandomSource random) {
        // Works like lootChest but without a facing, so the barrel keeps its default state.
        level.m_46597_(pos, Blocks.f_50618_.m_49966_());
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity rc) {
            rc.m_59626_(new ResourceLocation("un_origin", "chests/" + table), random.m_188505_());
        }
    }

    private static boolean isOpen(BlockState st) {
        // Counts as free space for furnishing: cells that pass m_60795_, or that hold
        // Blocks.f_152480_, which purgeTerrain writes where terrain was.
        return st.m_60795_() || st.m_60713_(Blocks.f_152480_);
    }

    private static boolean solidWall(ServerLevel level, BlockPos p) {
        // Rules out open cells first, then requires m_60804_. ancientPass uses it to find a face
        // to hang a vine on.
        BlockState st = level.m_8055_(p);
        return !isOpen(st) && st.m_60804_(level, p);
    }

    // deterministic non-negative value per position, used to scatter decoration
    private static int hash(BlockPos p) {
        // A weighted sum of absolute coordinates that wraps as an int, masked to clear the sign
        // bit. Example: -100, 64, 0 gives -2652, which the mask turns into 2147480996; 1, 2, 3
        // gives 96. Because y is weighted by 7, cells stacked vertically share the same value mod
        // 7 while the sum keeps its sign, so ancientPass's vine test picks whole columns.
        int h = p.m_123341_() * 31 + p.m_123342_() * 7 + p.m_123343_() * 17;
        return h & 0x7fffffff;
    }

    // --- proximity ---

    @SubscribeEvent
    public static void onNxgenProximity(TickEvent.PlayerTickEvent event) {
        // Runs on every 20th tick of the player's counter. It compares a box around the recorded
        // lab with the un_origin.in_nxgen tag and sends NxgenMusicPacket only when the two
        // disagree: true on entering, false on leaving. Each transition is therefore sent once.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        if (player.f_19797_ % 20 != 0) return;
        boolean inside = false;
        // The recorded lab stands in the overworld, so the same coordinates elsewhere are outside.
        if (level == level.m_7654_().m_129783_() && fakeScore(level, "nxgen_set") == 1) {
            int nx = fakeScore(level, "nxgen_x");
            int ny = fakeScore(level, "nxgen_y");
            int nz = fakeScore(level, "nxgen_z");
            double dx = Math.abs(player.m_20185_() - nx);
            double dz = Math.abs(player.m_20189_() - nz);
            double py = player.m_20186_();
            // The box spans ±30 on x, ±26 on z, and from 6 below to 40 above the recorded surface
            // height. Example: a lab at 400, 70, 0 and a player at 425, 100, -20 give dx 25, dz 20
            // and a y inside 64..110, so the player is inside.
            inside = dx <= 30 && dz <= 26 && py >= ny - 6 && py <= ny + 40;
        }
        // The tag is the only record of the last state. With no recorded lab, or outside the
        // overworld, a tagged player is untagged and sent false.
        boolean tagged = player.m_19880_().contains("un_origin.in_nxgen");
        if (inside && !tagged) {
            player.m_20049_("un_origin.in_nxgen");
            UnOriginNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new NxgenMusicPacket(true));
        } else if (!inside && tagged) {
            player.m_20137_("un_origin.in_nxgen");
            UnOriginNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new NxgenMusicPacket(false));
        }
    }

    /**
     * World-level state is held as scores of fixed holder names in the un_origin.nxgen objective.
     * A missing objective or any exception reads as 0, so every flag then reads as unset.
     */
    public static int fakeScore(ServerLevel level, String holder) {
        try {
            ServerScoreboard s = level.m_7654_().m_129896_();
            Objective o = s.m_83477_("un_origin.nxgen");
            return o == null ? 0 : s.m_83471_(holder, o).m_83400_();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes are dropped when the objective does not exist or anything throws, so without the
     * objective the calls in generate, spawnStaff and onPlayerTick record nothing.
     */
    public static void setFakeScore(ServerLevel level, String holder, int val) {
        try {
            ServerScoreboard s = level.m_7654_().m_129896_();
            Objective o = s.m_83477_("un_origin.nxgen");
            if (o == null) return;
            s.m_83471_(holder, o).m_83402_(val);
        } catch (Exception ignored) {}
    }

    /**
     * Reads objective obj for the player, using the string from m_7755_ as the holder. A missing
     * objective or any exception yields 0, which onPlayerTick reads as power level 0 or as no
     * running timer.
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
}
