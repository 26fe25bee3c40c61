package com.fenveto.unorigin.school;

import com.fenveto.unorigin.entity.PrincipalEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Raises each school's campus on its own lot in the overworld.
 *
 * The work is staged across server ticks:
 *
 *   IDLE -> PENDING -> WAITING -> TERRAFORM -> DRAIN -> LIGHT -> done
 *
 * PENDING waits for a player to come near the site; WAITING holds a chunk ticket
 * until the lot is loaded and then surveys it; TERRAFORM levels the ground a slice
 * per tick; DRAIN waits for the CampusQueue to empty; LIGHT places light blocks
 * under roofed spots across the lot.
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class CampusBuilder {

    /** Side of the square lot reserved for each school. */
    public static final int LOT = 160;

    // ---- phases -----------------------------------------------------------
    private static final int PHASE_IDLE = 0, PHASE_PENDING = 1, PHASE_WAITING = 2,
            PHASE_TERRAFORM = 3, PHASE_DRAIN = 4, PHASE_LIGHT = 5;

    /** Only commit to a site someone is standing near; terrain generates on demand. */
    private static final int  APPROACH_RANGE = 80;
    /** Number of candidate sites tried per school. */
    private static final int MAX_CANDIDATES = 24;
    /** Safety: if nobody walks close enough, unblock the next school eventually. */
    private static final int  WAIT_LIMIT     = 2400;            // ~2 min of ticks

    /** Graded margin around the lot. */
    private static final int  MARGIN = 12;
    /** Clear terrain at most this far above the lot level. */
    private static final int  CLEAR_CAP = 64;
    private static final int  FILL_CAP  = 20;   // fill at most this far below a column's floor

    // ---- terraform cadence ------------------------------------------------
    /** Block operations per tick while levelling the ground. */
    private static final int TERRA_OPS_PER_TICK = 1800;
    /** Operations per tick while walking the lot for lights. */
    private static final int LIGHT_OPS_PER_TICK = 400;
    /** Grid pitch for the light pass (blocks). */
    private static final int LIGHT_STEP   = 4;
    /** Vertical stacking pitch for light planes. */
    private static final int LIGHT_STEP_Y = 4;
    /** Topmost light plane, above the lot level. */
    private static final int LIGHT_TOP    = 28;
    /** A spot counts as roofed if a solid, non-leaf block sits within this many blocks above it. */
    private static final int CEILING_REACH = 8;

    /** A site is rejected if more than this fraction of the survey samples is fluid. */
    private static final double WATER_REJECT = 0.60;

    /**
     * One build runs at a time. phase, variant and the site fields describe that single school
     * until finishCampus.
     */
    private static int phase = PHASE_IDLE;
    /** Index into SchoolData.SCHOOL_IDS of the school whose lot we are working on. */
    private static int variant = 0;
    /**
     * siteX and siteZ are the lot centre, with the lot's corner at siteX - LOT / 2. siteY is the
     * graded level, set by survey.
     */
    private static int siteX = 0, siteY = 0, siteZ = 0;
    private static int waitTicks = 0;
    private static int terraIdx = 0;
    /** Whether any sample in the last survey sat on fluid. */
    private static boolean wetSite = false;
    private static int lightIdx = 0;
    private static final boolean[] announced = new boolean[SchoolData.SCHOOL_IDS.length];

    /** Keeps the chunks around the site loaded while it is being built. */
    private static final TicketType<ChunkPos> CAMPUS_TICKET =
            TicketType.m_9462_("un_origin_campus", Comparator.comparingLong(ChunkPos::m_45588_));
    /**
     * Non-null exactly while this class holds the chunk ticket.
     */
    private static ChunkPos ticketCenter = null;

    // =====================================================================
    //  Palettes
    // =====================================================================

    private static CampusParts.Palette wellston() {
        CampusParts.Palette p = new CampusParts.Palette();
        p.wall = Blocks.f_50076_.m_49966_();
        p.trim = Blocks.f_50472_.m_49966_();
        p.accent = Blocks.f_50501_.m_49966_();
        p.quoin = Blocks.f_50714_.m_49966_();
        p.plinth = Blocks.f_50222_.m_49966_();
        p.floorMain = Blocks.f_50387_.m_49966_();
        p.floorHall = Blocks.f_50470_.m_49966_();
        p.carpet = Blocks.f_50347_.m_49966_();
        p.roof = Blocks.f_152559_.m_49966_();
        p.roofStair = Blocks.f_152560_.m_49966_();
        p.roofSlab = Blocks.f_152561_.m_49966_();
        p.glass = Blocks.f_50058_.m_49966_();
        p.glassAccent = Blocks.f_50203_.m_49966_();
        p.fence = Blocks.f_50609_.m_49966_();
        p.wallLow = Blocks.f_50604_.m_49966_();
        p.path = Blocks.f_50222_.m_49966_();
        p.pathAlt = Blocks.f_50470_.m_49966_();
        p.trimStair = Blocks.f_50284_.m_49966_();
        p.trimSlab = Blocks.f_50413_.m_49966_();
        p.deskStair = Blocks.f_50086_.m_49966_();
        p.chairStair = Blocks.f_50269_.m_49966_();
        p.deskSlab = Blocks.f_50398_.m_49966_();
        p.plank = Blocks.f_50705_.m_49966_();
        p.plankStair = Blocks.f_50086_.m_49966_();
        p.plankSlab = Blocks.f_50398_.m_49966_();
        p.board = Blocks.f_50505_.m_49966_();
        p.shelf = Blocks.f_50078_.m_49966_();
        p.lampBlock = Blocks.f_50386_.m_49966_();
        p.lockerA = Blocks.f_50501_.m_49966_();
        p.lockerB = Blocks.f_50545_.m_49966_();
        p.log = Blocks.f_49999_.m_49966_();
        p.leaves = Blocks.f_50050_.m_49966_().m_61124_(BlockStateProperties.f_61447_, true);
        p.hedge = Blocks.f_50050_.m_49966_().m_61124_(BlockStateProperties.f_61447_, true);
        p.flowerA = Blocks.f_50121_.m_49966_();
        p.flowerB = Blocks.f_50120_.m_49966_();
        p.ink = Blocks.f_50501_.m_49966_();
        return p;
    }

    private static CampusParts.Palette agwin() {
        CampusParts.Palette p = new CampusParts.Palette();
        p.wall = Blocks.f_152589_.m_49966_();
        p.trim = Blocks.f_50734_.m_49966_();
        p.accent = Blocks.f_50504_.m_49966_();
        p.quoin = Blocks.f_50735_.m_49966_();
        p.plinth = Blocks.f_50730_.m_49966_();
        p.floorMain = Blocks.f_50734_.m_49966_();
        p.floorHall = Blocks.f_152555_.m_49966_();
        p.carpet = Blocks.f_50350_.m_49966_();
        p.roof = Blocks.f_50730_.m_49966_();
        p.roofStair = Blocks.f_50731_.m_49966_();
        p.roofSlab = Blocks.f_50733_.m_49966_();
        p.glass = Blocks.f_50058_.m_49966_();
        p.glassAccent = Blocks.f_50214_.m_49966_();
        p.fence = Blocks.f_50740_.m_49966_();
        p.wallLow = Blocks.f_50732_.m_49966_();
        p.path = Blocks.f_50735_.m_49966_();
        p.pathAlt = Blocks.f_50138_.m_49966_();
        p.trimStair = Blocks.f_50707_.m_49966_();
        p.trimSlab = Blocks.f_50708_.m_49966_();
        p.deskStair = Blocks.f_50373_.m_49966_();
        p.chairStair = Blocks.f_50269_.m_49966_();
        p.deskSlab = Blocks.f_50403_.m_49966_();
        p.plank = Blocks.f_50745_.m_49966_();
        p.plankStair = Blocks.f_50373_.m_49966_();
        p.plankSlab = Blocks.f_50403_.m_49966_();
        p.board = Blocks.f_50505_.m_49966_();
        p.shelf = Blocks.f_50078_.m_49966_();
        p.lampBlock = Blocks.f_50701_.m_49966_();
        p.lockerA = Blocks.f_50504_.m_49966_();
        p.lockerB = Blocks.f_50075_.m_49966_();
        p.log = Blocks.f_50000_.m_49966_();
        p.leaves = Blocks.f_50051_.m_49966_().m_61124_(BlockStateProperties.f_61447_, true);
        p.hedge = Blocks.f_50051_.m_49966_().m_61124_(BlockStateProperties.f_61447_, true);
        p.flowerA = Blocks.f_50112_.m_49966_();
        p.flowerB = Blocks.f_50116_.m_49966_();
        p.ink = Blocks.f_50504_.m_49966_();
        return p;
    }

    // =====================================================================
    //  Shared layout moves
    // =====================================================================

    /** Clear the lot to air above its plane and lay the platform. */
    private static void prepare(ServerLevel lvl, int x0, int z0, int base, CampusParts.Palette p) {
        // Nine layers of air over the platform; shell clears its own taller volume for each
        // building.
        CampusParts.air(lvl, x0, base + 1, z0, x0 + LOT, base + 9, z0 + LOT);
        CampusParts.fill(lvl, x0, base - 4, z0, x0 + LOT, base - 1, z0 + LOT, p.plinth);
        // The ring loop below runs after this fill, so the lot edge at base ends up plinth.
        CampusParts.fill(lvl, x0, base, z0, x0 + LOT, base, z0 + LOT, Blocks.f_50440_.m_49966_());
        // Plinth border round the lot edge at the top two layers.
        for (int y = base - 1; y <= base; y++) {
            CampusParts.ring(lvl, x0, y, z0, x0 + LOT, z0 + LOT, p.plinth);
        }
    }

    /**
     * Walls + slabs + intermediate hall ceilings for a block. Floor 0 sits on
     * {@code base}; floor f sits on {@code base + f * fh}.
     */
    private static void shell(ServerLevel lvl, int x1, int z1, int x2, int z2,
                              int base, int floors, int fh, CampusParts.Palette p) {
        // Clear the whole building volume plus a one-block margin around it.
        int top = base + floors * fh + 12;
        // The cleared volume reaches one block past each wall and 12 blocks over the roof line.
        CampusParts.air(lvl, x1 - 1, base + 1, z1 - 1, x2 + 1, top, z2 + 1);
        CampusParts.fill(lvl, x1, base, z1, x2, base, z2, p.floorHall);
        CampusParts.facade(lvl, x1, z1, x2, z2, base, floors, fh, p);
        // Upper floors stop one block inside the walls; floor 0 was laid full width above.
        for (int f = 1; f < floors; f++) {
            CampusParts.fill(lvl, x1 + 1, base + f * fh, z1 + 1, x2 - 1, base + f * fh, z2 - 1, p.floorHall);
        }
        // Three floors of 5 put the roof line at base + 15, the roofY both campus builders use.
        int roofY = base + floors * fh;
        CampusParts.cornice(lvl, x1, z1, x2, z2, roofY, p);
        // The flat roof lies one block over the cornice line; dormBuilding clears that layer at
        // base + 11 before a pitched roof.
        CampusParts.flatRoof(lvl, x1, z1, x2, z2, roofY + 1, p);
    }

    /** A small flat-roofed stair housing on the roof with one open side. */
    private static void roofHousing(ServerLevel lvl, int x, int z, int roofY, CampusParts.Palette p) {
        // Solid box, then hollow it.
        int hx = 4, hz = 5, hy = 3;
        // The box spans 5 x 6 columns from roofY + 1 to roofY + 4. The hollow leaves one-block
        // walls and a solid top at roofY + 4.
        CampusParts.fill(lvl, x, roofY + 1, z, x + hx, roofY + hy + 1, z + hz, p.wall);
        CampusParts.air(lvl, x + 1, roofY + 1, z + 1, x + hx - 1, roofY + hy, z + hz - 1);
        // One doorway on the south face.
        CampusParts.air(lvl, x + 1, roofY + 1, z + hz, x + hx - 1, roofY + hy, z + hz);
        // The cap sits at roofY + 5, one block over the box.
        CampusParts.fill(lvl, x, roofY + hy + 2, z, x + hx, roofY + hy + 2, z + hz, p.roof);
    }

    /** Perimeter wall with one gate on the north, a gatehouse band over it and lamps flanking it. */
    private static void perimeter(ServerLevel lvl, int x0, int z0, int base, int gateX, CampusParts.Palette p) {
        // The wall runs 2 blocks inside the lot edge on all four sides.
        int x1 = x0 + 2, x2 = x0 + LOT - 2, z1 = z0 + 2, z2 = z0 + LOT - 2;
        for (int x = x1; x <= x2; x++) {
            CampusParts.set(lvl, x, base + 1, z1, p.plinth);
            CampusParts.setC(lvl, x, base + 2, z1, p.wallLow);
            CampusParts.set(lvl, x, base + 1, z2, p.plinth);
            CampusParts.setC(lvl, x, base + 2, z2, p.wallLow);
        }
        for (int z = z1; z <= z2; z++) {
            CampusParts.set(lvl, x1, base + 1, z, p.plinth);
            CampusParts.setC(lvl, x1, base + 2, z, p.wallLow);
            CampusParts.set(lvl, x2, base + 1, z, p.plinth);
            CampusParts.setC(lvl, x2, base + 2, z, p.wallLow);
        }
        // Gate opening and its posts.
        CampusParts.air(lvl, gateX - 4, base + 1, z1, gateX + 4, base + 3, z1);
        // The opening is 9 wide and 3 tall. The posts stand 2 wide just outside it.
        CampusParts.fill(lvl, gateX - 6, base + 1, z1, gateX - 5, base + 7, z1, p.trim);
        CampusParts.fill(lvl, gateX + 5, base + 1, z1, gateX + 6, base + 7, z1, p.trim);
        // Band above the gate carrying the lettering, trimmed top and bottom.
        CampusParts.fill(lvl, gateX - 16, base + 8, z1, gateX + 16, base + 13, z1, p.wall);
        // The band is 33 wide from base + 7 to base + 14. The builders' lettering at base + 13
        // goes on z0 + 1, the outer face of this band.
        CampusParts.fill(lvl, gateX - 16, base + 7, z1, gateX + 16, base + 7, z1, p.trim);
        CampusParts.fill(lvl, gateX - 16, base + 14, z1, gateX + 16, base + 14, z1, p.trim);
        CampusRooms.lampPost(lvl, gateX - 8, base, z1 + 2, p);
        CampusRooms.lampPost(lvl, gateX + 8, base, z1 + 2, p);
    }

    /** Main avenue: double column of lamps + trees between two tidy rows. */
    private static void avenue(ServerLevel lvl, int cx, int z1, int z2, int base,
                               CampusParts.Palette p, boolean oak) {
        CampusParts.fill(lvl, cx - 2, base, z1, cx + 2, base, z2, p.path);
        CampusParts.fill(lvl, cx - 3, base, z1, cx - 3, base, z2, p.pathAlt);
        CampusParts.fill(lvl, cx + 3, base, z1, cx + 3, base, z2, p.pathAlt);
        // Lamps come every 8 blocks from z1 + 4. Trees sit 4 blocks further south, halfway between
        // lamp pairs.
        for (int z = z1 + 4; z <= z2 - 2; z += 8) {
            CampusRooms.lampPost(lvl, cx - 5, base, z, p);
            CampusRooms.lampPost(lvl, cx + 5, base, z, p);
            if (oak) {
                CampusRooms.treeOak(lvl, cx - 8, base, z + 4);
                CampusRooms.treeOak(lvl, cx + 8, base, z + 4);
            } else {
                CampusRooms.treeDark(lvl, cx - 8, base, z + 4);
                CampusRooms.treeDark(lvl, cx + 8, base, z + 4);
            }
        }
    }

    /** A row of classrooms along a corridor lined with lockers. */
    private static void classroomFloor(ServerLevel lvl, int x1, int z1, int x2, int z2, int y,
                                       CampusParts.Palette p, int rooms, int rx1, int rx2) {
        // The corridor takes rows z1 + 6 to z1 + 10; the classrooms fill the rest south of it.
        int hz1 = z1 + 6, hz2 = z1 + 10;
        CampusParts.fill(lvl, x1 + 1, y, hz1, x2 - 1, y, hz2, p.floorHall);
        CampusParts.lockerBank(lvl, x1 + 2, hz1, x2 - 2, hz2, y, true, p);
        CampusParts.ceilingLights(lvl, x1, hz1, x2, hz2, y + 4, p);
        // Integer division drops any remainder at the east end. On Wallik's upper floors 68 / 4 =
        // 17, so each room is 16 wide with its partition on the 17th column.
        int width = (rx2 - rx1) / rooms;
        for (int i = 0; i < rooms; i++) {
            int a = rx1 + i * width, b = a + width - 2;
            // The last room is clamped so it never passes rx2.
            if (b >= rx2) b = rx2;
            // partition
            CampusParts.fill(lvl, b + 1, y + 1, hz2 + 1, b + 1, y + 4, z2 - 1, p.trim);
            CampusRooms.classroom(lvl, a, hz2 + 1, b, z2 - 1, y, p);
            // Door onto the corridor
            CampusParts.doorGap(lvl, a + 2, y, hz2, true, 2, p);
            // Clears the classroom's front row behind the door gap, so the doorway goes through.
            CampusParts.air(lvl, a + 2, y + 1, hz2 + 1, a + 3, y + 3, hz2 + 1);
        }
    }

    /** Open a 2x3 hole, three blocks tall, above a floor where a staircase arrives. */
    private static void stairExit(ServerLevel lvl, int x, int y, int z) {
        CampusParts.air(lvl, x, y + 1, z, x + 1, y + 3, z + 2);
    }

    /**
     * A few loose grass tufts and ferns over the lawn.
     * Seeded by position, stamped through the soft queue.
     */
    private static void scatterLawn(ServerLevel lvl, int x0, int z0, int base) {
        BlockState tuft = Blocks.f_50034_.m_49966_();
        BlockState fern = Blocks.f_50035_.m_49966_();
        for (int x = x0 + 2; x <= x0 + LOT - 2; x++) {
            for (int z = z0 + 2; z <= z0 + LOT - 2; z++) {
                // Seeded by position, so a rebuild places the same tufts. floorMod keeps the
                // residue in 0..40 even for negative coordinates or a wrapped product.
                long h = (long) x * 341873128712L + (long) z * 132897987541L;
                long m = Math.floorMod(h, 41L);
                // One column in 41 gets a fern and four in 41 a tuft.
                if (m == 0) CampusQueue.enqueueSoft(lvl, x, base + 1, z, fern);
                else if (m <= 4) CampusQueue.enqueueSoft(lvl, x, base + 1, z, tuft);
            }
        }
    }

    /** A two-storey dormitory: a front room, a corridor and a row of bedrooms behind it. */
    private static void dormBuilding(ServerLevel lvl, int x1, int z1, int x2, int z2,
                                     int base, CampusParts.Palette p, BlockState[] beds,
                                     boolean pitched) {
        // Two floors of 5 put the upper floor at base + 5 and the flat roof at base + 11.
        shell(lvl, x1, z1, x2, z2, base, 2, 5, p);
        if (pitched) {
            // remove flat roof, add pitched
            CampusParts.air(lvl, x1, base + 11, z1, x2, base + 11, z2);
            CampusParts.pitchedRoof(lvl, x1, z1, x2, z2, base + 11, p);
        }
        CampusParts.doorGap(lvl, (x1 + x2) / 2 - 1, base, z1, true, 2, p);
        // Rows z1 + 1 to z1 + 9 hold the front room, z1 + 10 the partition, z1 + 11 to z1 + 14 the
        // corridor and z1 + 15 the bedroom wall.
        int hz1 = z1 + 11, hz2 = z1 + 14;
        for (int f = 0; f < 2; f++) {
            int y = base + f * 5;
            if (f == 1) {
                // Upper storey: a study room at the front.
                CampusParts.fill(lvl, x1 + 1, y, z1 + 1, x2 - 1, y, z2 - 1, p.floorHall);
                CampusRooms.studyRoom(lvl, x1 + 1, z1 + 1, x2 - 1, z1 + 9, y, p);
            } else {
                CampusRooms.commonRoom(lvl, x1 + 1, z1 + 1, x2 - 1, z1 + 9, y, p);
            }
            // partition with a doorway
            CampusParts.fill(lvl, x1 + 1, y + 1, z1 + 10, x2 - 1, y + 4, z1 + 10, p.trim);
            CampusParts.doorGap(lvl, (x1 + x2) / 2 - 1, y, z1 + 10, true, 3, p);
            // corridor, then the wall to the bedrooms
            CampusParts.fill(lvl, x1 + 1, y, hz1, x2 - 1, y, hz2, p.floorHall);
            CampusParts.ceilingLights(lvl, x1, hz1, x2, hz2, y + 4, p);
            CampusParts.fill(lvl, x1 + 1, y + 1, hz2 + 1, x2 - 1, y + 4, hz2 + 1, p.trim);
            int idx = 0;
            // Each room takes 6 columns plus a partition, 7 per step. With x1 = x0 + 6 and x2 = x0
            // + 38, rooms start at x0 + 7, 14, 21 and 28.
            for (int rx = x1 + 1; rx + 6 <= x2 - 1; rx += 7) {
                // Beds cycle through the array by room index, so the array must not be empty.
                CampusRooms.dormRoom(lvl, rx, hz2 + 2, rx + 5, z2 - 1, y, p, beds[idx % beds.length]);
                CampusParts.fill(lvl, rx + 6, y + 1, hz2 + 2, rx + 6, y + 4, z2 - 1, p.trim);
                // Doorway + a door from the corridor into each room.
                CampusParts.doorGap(lvl, rx + 2, y, hz2 + 1, true, 1, p);
                // The door block follows the palette's plank type.
                CampusRooms.door(lvl, rx + 2, y + 1, hz2 + 1, Direction.NORTH,
                        p.plank.m_60734_() == Blocks.f_50705_
                                ? Blocks.f_50154_.m_49966_() : Blocks.f_50488_.m_49966_());
                idx++;
            }
        }
        CampusParts.staircase(lvl, x1 + 2, z1 + 3, base, base + 5, 5, p);
    }

    // =====================================================================
    //  The two campuses
    // =====================================================================

    /**
     * Build the Wellston campus.
     *
     * @return the spot where the principal should stand
     */
    private static int[] buildWellston(ServerLevel lvl, int x0, int z0, int base) {
        CampusParts.Palette p = wellston();
        prepare(lvl, x0, z0, base, p);
        // cx = x0 + 80 is the lot's centre line. The gate, avenue, quad path and the north and
        // south clock faces line up on it.
        int cx = x0 + LOT / 2;
        perimeter(lvl, x0, z0, base, cx, p);
        CampusRooms.letters(lvl, "WELLSTON", cx - 15, base + 13, z0 + 1, p.ink);

        // ---- central quad: avenue, fountain, trees ----
        avenue(lvl, cx, z0 + 3, z0 + 47, base, p, true);
        int qx1 = x0 + 52, qx2 = x0 + 108, qz1 = z0 + 48, qz2 = z0 + 90;
        CampusParts.fill(lvl, qx1, base, qz1, qx2, base, qz2, Blocks.f_50440_.m_49966_());
        CampusParts.fill(lvl, cx - 2, base, qz1, cx + 2, base, qz2, p.path);
        CampusParts.fill(lvl, qx1, base, z0 + 62, qx2, base, z0 + 66, p.path);
        CampusRooms.fountain(lvl, cx, base, z0 + 69, p);
        CampusRooms.treeOak(lvl, qx1 + 5, base, qz1 + 5);
        CampusRooms.treeOak(lvl, qx2 - 5, base, qz1 + 5);
        CampusRooms.treeOak(lvl, qx1 + 5, base, qz2 - 5);
        CampusRooms.treeOak(lvl, qx2 - 5, base, qz2 - 5);
        CampusRooms.flowerBed(lvl, qx1 + 2, qz1 + 6, qx1 + 6, qz1 + 12, base, p);
        CampusRooms.flowerBed(lvl, qx2 - 6, qz1 + 6, qx2 - 2, qz1 + 12, base, p);
        CampusRooms.bench(lvl, cx - 8, base, z0 + 67, Direction.SOUTH, 4, p);
        CampusRooms.bench(lvl, cx + 5, base, z0 + 67, Direction.SOUTH, 4, p);
        CampusRooms.lampPost(lvl, qx1 + 3, base, z0 + 69, p);
        CampusRooms.lampPost(lvl, qx2 - 3, base, z0 + 69, p);

        // ---- Wallik Hall: the main building up the avenue ----
        int mx1 = x0 + 44, mx2 = x0 + LOT - 44, mz1 = z0 + 94, mz2 = z0 + 140;
        shell(lvl, mx1, mz1, mx2, mz2, base, 3, 5, p);
        CampusParts.doorGap(lvl, cx - 2, base, mz1, true, 5, p);
        CampusParts.portico(lvl, cx, mz1, base, 12, 4, p);
        CampusRooms.letters(lvl, "WALLIK", cx - 11, base + 19, mz1, p.ink);
        // Entrance hall on the ground floor.
        CampusParts.carpetRun(lvl, cx - 2, mz1 + 1, cx + 1, mz1 + 12, base + 1, p);
        CampusParts.fill(lvl, cx - 4, base + 1, mz1 + 13, cx + 4, base + 4, mz1 + 13, p.accent);
        // Stairs up to both upper floors.
        CampusParts.staircase(lvl, cx + 6, mz1 + 2, base, base + 5, 5, p);
        CampusParts.staircase(lvl, cx + 6, mz1 + 2, base + 5, base + 10, 5, p);
        // Ground floor: classrooms, an office and a library along a hall
        classroomFloor(lvl, mx1, mz1 + 14, mx2, mz2, base, p, 2, mx1 + 22, mx2 - 22);
        CampusRooms.office(lvl, mx1 + 1, mz1 + 25, mx1 + 19, mz2 - 1, base, p);
        CampusRooms.library(lvl, mx2 - 19, mz1 + 25, mx2 - 1, mz2 - 1, base, p);
        // Cross hall
        CampusParts.fill(lvl, mx1 + 1, base, mz1 + 14, mx2 - 1, base, mz1 + 19, p.floorHall);
        CampusParts.ceilingLights(lvl, mx1, mz1 + 14, mx2, mz1 + 19, base + 4, p);
        // Doorways between the entrance hall, the cross hall, the office and the library.
        CampusParts.air(lvl, cx - 1, base + 1, mz1 + 13, cx + 1, base + 3, mz1 + 13);
        CampusParts.air(lvl, cx - 1, base + 1, mz1 + 20, cx + 1, base + 3, mz1 + 20);
        CampusParts.air(lvl, mx1 + 9, base + 1, mz1 + 24, mx1 + 11, base + 3, mz1 + 24);
        CampusParts.air(lvl, mx2 - 11, base + 1, mz1 + 24, mx2 - 9, base + 3, mz1 + 24);
        // Upper floors: classrooms
        classroomFloor(lvl, mx1, mz1, mx2, mz2, base + 5, p, 4, mx1 + 2, mx2 - 2);
        classroomFloor(lvl, mx1, mz1, mx2, mz2, base + 10, p, 4, mx1 + 2, mx2 - 2);
        stairExit(lvl, cx + 6, base + 5, mz1 + 6);
        stairExit(lvl, cx + 6, base + 10, mz1 + 6);
        // Roof: the stair housing, dormers, a bench and the clock tower.
        int roofY = base + 15;
        roofHousing(lvl, cx + 6, mz1 + 3, roofY, p);
        CampusParts.dormers(lvl, mx1, mz1, mx2, roofY, p);
        CampusRooms.bench(lvl, cx - 6, roofY + 1, mz1 + 6, Direction.SOUTH, 5, p);

        // Clock tower: hollow shaft with trim bands, stepped roof and a lamp on top.
        CampusParts.fill(lvl, x0 + 76, roofY + 1, mz1 + 1, x0 + 84, roofY + 14, mz1 + 9, p.wall);
        CampusParts.air(lvl, x0 + 77, roofY + 1, mz1 + 2, x0 + 83, roofY + 13, mz1 + 8);
        for (int y = roofY + 2; y <= roofY + 12; y += 5) CampusParts.ring(lvl, x0 + 76, y, mz1 + 1, x0 + 84, mz1 + 9, p.trim);
        // Clock faces on all four sides.
        int clockY = roofY + 10;
        for (int i = -2; i <= 2; i++) {
            for (int j = -2; j <= 2; j++) {
                CampusParts.set(lvl, cx + i, clockY + j, mz1 + 1, p.trim);
                CampusParts.set(lvl, cx + i, clockY + j, mz1 + 9, p.trim);
                CampusParts.set(lvl, x0 + 76, clockY + j, mz1 + 5 + i, p.trim);
                CampusParts.set(lvl, x0 + 84, clockY + j, mz1 + 5 + i, p.trim);
            }
        }
        // Clock hands.
        CampusParts.set(lvl, cx, clockY, mz1 + 1, p.ink);
        CampusParts.set(lvl, cx, clockY + 1, mz1 + 1, p.ink);
        CampusParts.set(lvl, cx + 1, clockY, mz1 + 1, p.ink);
        CampusParts.set(lvl, cx, clockY, mz1 + 9, p.ink);
        CampusParts.set(lvl, cx, clockY + 1, mz1 + 9, p.ink);
        CampusParts.fill(lvl, x0 + 75, roofY + 15, mz1, x0 + 85, roofY + 15, mz1 + 10, p.roof);
        CampusParts.fill(lvl, x0 + 77, roofY + 16, mz1 + 2, x0 + 83, roofY + 16, mz1 + 8, p.roof);
        CampusParts.fill(lvl, x0 + 79, roofY + 17, mz1 + 4, x0 + 81, roofY + 17, mz1 + 6, p.roof);
        CampusParts.set(lvl, cx, roofY + 18, mz1 + 5, p.lampBlock);
        CampusParts.set(lvl, cx, roofY + 14, mz1 + 5, Blocks.f_50680_.m_49966_());

        // ---- dormitories either side of the quad ----
        BlockState[] bedsA = { Blocks.f_50024_.m_49966_(), Blocks.f_50025_.m_49966_(),
                               Blocks.f_50020_.m_49966_(), Blocks.f_50029_.m_49966_() };
        BlockState[] bedsB = { Blocks.f_50025_.m_49966_(), Blocks.f_50066_.m_49966_(),
                               Blocks.f_50024_.m_49966_(), Blocks.f_50020_.m_49966_() };
        dormBuilding(lvl, x0 + 6, z0 + 52, x0 + 38, z0 + 88, base, p, bedsA, true);
        dormBuilding(lvl, x0 + 122, z0 + 52, x0 + 154, z0 + 88, base, p, bedsB, true);

        // ---- Whesley: infirmary and library, classrooms above ----
        int sx1 = x0 + 120, sx2 = x0 + LOT - 4, sz1 = z0 + 96, sz2 = z0 + 140;
        shell(lvl, sx1, sz1, sx2, sz2, base, 2, 5, p);
        CampusParts.doorGap(lvl, sx1 + 8, base, sz1, true, 2, p);
        CampusRooms.letters(lvl, "WHESLEY", sx1 + 8, base + 12, sz1, p.ink);
        CampusRooms.infirmary(lvl, sx1 + 1, sz1 + 1, sx1 + 16, sz1 + 16, base, p);
        CampusRooms.library(lvl, sx1 + 18, sz1 + 1, sx2 - 1, sz1 + 16, base, p, true);
        CampusParts.fill(lvl, sx1 + 1, base, sz1 + 17, sx2 - 1, base, sz2 - 1, p.floorHall);
        CampusParts.ceilingLights(lvl, sx1, sz1 + 17, sx2, sz2 - 1, base + 4, p);
        classroomFloor(lvl, sx1, sz1, sx2, sz2, base + 5, p, 2, sx1 + 2, sx2 - 2);
        CampusParts.staircase(lvl, sx1 + 2, sz1 + 2, base, base + 5, 5, p);
        stairExit(lvl, sx1 + 2, base + 5, sz1 + 6);

        // ---- playing field with goals and stepped benches ----
        int fx1 = x0 + 4, fx2 = x0 + 40, fz1 = z0 + 96, fz2 = z0 + 140;
        CampusParts.fill(lvl, fx1, base, fz1, fx2, base, fz2, Blocks.f_50440_.m_49966_());
        CampusParts.ring(lvl, fx1 + 2, base, fz1 + 2, fx2 - 2, fz2 - 2, p.pathAlt);
        CampusParts.ring(lvl, fx1 + 3, base, fz1 + 3, fx2 - 3, fz2 - 3, p.pathAlt);
        for (int i = 0; i < 2; i++) {
            int gz = i == 0 ? fz1 + 6 : fz2 - 6;
            CampusParts.fill(lvl, (fx1 + fx2) / 2 - 3, base + 1, gz, (fx1 + fx2) / 2 - 3, base + 3, gz, p.trim);
            CampusParts.fill(lvl, (fx1 + fx2) / 2 + 3, base + 1, gz, (fx1 + fx2) / 2 + 3, base + 3, gz, p.trim);
            CampusParts.fill(lvl, (fx1 + fx2) / 2 - 3, base + 4, gz, (fx1 + fx2) / 2 + 3, base + 4, gz, p.trim);
        }
        for (int i = 0; i < 3; i++) CampusRooms.bench(lvl, fx2 - 4, base + i, fz1 + 14 + i, Direction.WEST, 8, p);

        // ---- paths ----
        CampusRooms.coveredWalk(lvl, cx - 2, qz2 + 1, cx + 2, mz1 - 1, base, p, false);   // quad -> Wallik
        CampusRooms.coveredWalk(lvl, x0 + 39, z0 + 62, qx1 - 1, z0 + 66, base, p, true);  // west dorm -> quad
        CampusRooms.coveredWalk(lvl, qx2 + 1, z0 + 62, x0 + 121, z0 + 66, base, p, true); // quad -> east dorm
        CampusRooms.coveredWalk(lvl, mx2 + 1, z0 + 114, sx1 - 1, z0 + 118, base, p, true); // hall -> Whesley
        // Hedges along the north wall either side of the gate.
        CampusRooms.hedgeRun(lvl, x0 + 4, z0 + 4, cx - 7, z0 + 4, base, p);
        CampusRooms.hedgeRun(lvl, cx + 7, z0 + 4, x0 + LOT - 4, z0 + 4, base, p);
        for (int i = 0; i < 6; i++)
            CampusParts.set(lvl, mx1 + 3 + i * 12, base + 6, mz1 - 1,
                    Blocks.f_152475_.m_49966_().m_61124_(BlockStateProperties.f_61370_, true));
        scatterLawn(lvl, x0, z0, base);
        // The Principal's spot is on the centre line, 7 blocks inside Wallik Hall's front wall and
        // one block above the floor.
        return new int[] { cx, base + 1, mz1 + 7 };
    }

    /** Build the Agwin campus. Same return contract as {@link #buildWellston}. */
    private static int[] buildAgwin(ServerLevel lvl, int x0, int z0, int base) {
        CampusParts.Palette p = agwin();
        prepare(lvl, x0, z0, base, p);
        // The gate sits 16 blocks west of the lot's centre line.
        int gate = x0 + 64;
        perimeter(lvl, x0, z0, base, gate, p);
        CampusRooms.letters(lvl, "AGWIN", gate - 9, base + 13, z0 + 1, p.ink);

        // ---- driveway + forecourt ----
        avenue(lvl, gate, z0 + 3, z0 + 34, base, p, false);
        CampusParts.fill(lvl, gate - 2, base, z0 + 30, x0 + 92, base, z0 + 34, p.path);
        CampusParts.fill(lvl, x0 + 88, base, z0 + 30, x0 + 92, base, z0 + 46, p.path);
        CampusRooms.lampPost(lvl, x0 + 86, base, z0 + 38, p);
        CampusRooms.lampPost(lvl, x0 + 94, base, z0 + 38, p);

        // ---- paved quad ----
        int qx1 = x0 + 60, qx2 = x0 + 120, qz1 = z0 + 44, qz2 = z0 + 86;
        CampusParts.fill(lvl, qx1, base, qz1, qx2, base, qz2, p.path);
        for (int x = qx1; x <= qx2; x += 6)
            CampusParts.fill(lvl, x, base, qz1, x, base, qz2, p.pathAlt);
        // Crest at the centre, a monument in the north-west corner.
        int qcx = (qx1 + qx2) / 2, qcz = (qz1 + qz2) / 2;
        CampusRooms.crestInlay(lvl, qcx, base, qcz, p);
        CampusRooms.monument(lvl, qx1 + 8, base, qz1 + 8, p);
        // Raised terrace south of the crest, edged in the accent block.
        CampusParts.fill(lvl, qcx - 6, base + 1, qcz + 10, qcx + 6, base + 1, qcz + 16, p.pathAlt);
        CampusParts.ring(lvl, qcx - 6, base + 2, qcz + 10, qcx + 6, qcz + 16, p.accent);
        CampusRooms.bench(lvl, qcx - 10, base, qcz - 2, Direction.EAST, 5, p);
        CampusRooms.bench(lvl, qcx + 10, base, qcz - 2, Direction.WEST, 5, p);
        CampusRooms.flowerBed(lvl, qx2 - 8, qz1 + 3, qx2 - 3, qz1 + 8, base, p);
        CampusRooms.treeDark(lvl, qx1 + 3, base, qz2 - 4);
        CampusRooms.treeDark(lvl, qx2 - 3, base, qz2 - 4);
        CampusRooms.lampPost(lvl, qcx - 12, base, qcz, p);
        CampusRooms.lampPost(lvl, qcx + 12, base, qcz, p);

        // ---- main hall with a tower ----
        int mx1 = x0 + 46, mx2 = x0 + LOT - 38, mz1 = z0 + 90, mz2 = z0 + 140;
        shell(lvl, mx1, mz1, mx2, mz2, base, 3, 5, p);
        // The entry line is x0 + 76. The porch, stairs, doorways and the Principal's spot key off
        // it.
        int entry = x0 + 76;
        CampusParts.doorGap(lvl, entry - 2, base, mz1, true, 5, p);
        // porch canopy
        CampusParts.fill(lvl, entry - 5, base + 1, mz1 - 3, entry - 4, base + 8, mz1, p.trim);
        CampusParts.fill(lvl, entry + 3, base + 1, mz1 - 3, entry + 4, base + 8, mz1, p.trim);
        CampusParts.fill(lvl, entry - 5, base + 9, mz1 - 3, entry + 4, base + 9, mz1, p.accent);
        CampusParts.fill(lvl, entry - 4, base + 10, mz1 - 2, entry + 3, base + 10, mz1, p.roof);
        CampusRooms.letters(lvl, "AGWIN", entry - 9, base + 19, mz1, p.ink);
        CampusParts.carpetRun(lvl, entry - 2, mz1 + 1, entry + 1, mz1 + 12, base + 1, p);
        CampusParts.fill(lvl, entry - 4, base + 1, mz1 + 13, entry + 4, base + 4, mz1 + 13, p.accent);
        CampusParts.staircase(lvl, entry + 8, mz1 + 2, base, base + 5, 5, p);
        CampusParts.staircase(lvl, entry + 8, mz1 + 2, base + 5, base + 10, 5, p);
        classroomFloor(lvl, mx1, mz1 + 14, mx2, mz2, base, p, 2, mx1 + 22, mx2 - 22);
        CampusRooms.office(lvl, mx1 + 1, mz1 + 25, mx1 + 20, mz2 - 1, base, p);
        CampusRooms.library(lvl, mx2 - 19, mz1 + 25, mx2 - 1, mz2 - 1, base, p);
        CampusParts.fill(lvl, mx1 + 1, base, mz1 + 14, mx2 - 1, base, mz1 + 19, p.floorHall);
        CampusParts.ceilingLights(lvl, mx1, mz1 + 14, mx2, mz1 + 19, base + 4, p);
        CampusParts.air(lvl, entry - 1, base + 1, mz1 + 13, entry + 1, base + 3, mz1 + 13);
        CampusParts.air(lvl, entry - 1, base + 1, mz1 + 20, entry + 1, base + 3, mz1 + 20);
        CampusParts.air(lvl, mx1 + 9, base + 1, mz1 + 24, mx1 + 11, base + 3, mz1 + 24);
        CampusParts.air(lvl, mx2 - 11, base + 1, mz1 + 24, mx2 - 9, base + 3, mz1 + 24);
        classroomFloor(lvl, mx1, mz1, mx2, mz2, base + 5, p, 4, mx1 + 2, mx2 - 2);
        classroomFloor(lvl, mx1, mz1, mx2, mz2, base + 10, p, 4, mx1 + 2, mx2 - 2);
        stairExit(lvl, entry + 8, base + 5, mz1 + 6);
        stairExit(lvl, entry + 8, base + 10, mz1 + 6);
        int roofY = base + 15;
        roofHousing(lvl, entry + 8, mz1 + 3, roofY, p);

        // Tower
        int tx = x0 + 104;
        CampusParts.fill(lvl, tx, roofY + 1, mz1 + 2, tx + 8, roofY + 18, mz1 + 10, p.wall);
        CampusParts.air(lvl, tx + 1, roofY + 1, mz1 + 3, tx + 7, roofY + 17, mz1 + 9);
        for (int y = roofY + 3; y <= roofY + 17; y += 4) CampusParts.ring(lvl, tx, y, mz1 + 2, tx + 8, mz1 + 10, p.accent);
        CampusParts.fill(lvl, tx, roofY + 19, mz1 + 2, tx + 8, roofY + 19, mz1 + 10, p.roof);
        CampusParts.fill(lvl, tx + 3, roofY + 20, mz1 + 5, tx + 5, roofY + 20, mz1 + 7, Blocks.f_50075_.m_49966_());
        CampusParts.set(lvl, tx + 4, roofY + 21, mz1 + 6, Blocks.f_50273_.m_49966_());
        CampusParts.set(lvl, tx + 4, roofY + 22, mz1 + 6, Blocks.f_50214_.m_49966_());
        CampusParts.fill(lvl, tx + 1, roofY + 20, mz1 + 3, tx + 1, roofY + 24, mz1 + 3, p.ink); // flagpole

        // ---- dormitories ----
        BlockState[] bedsA = { Blocks.f_50028_.m_49966_(), Blocks.f_50029_.m_49966_(),
                               Blocks.f_50021_.m_49966_(), Blocks.f_50028_.m_49966_() };
        BlockState[] bedsB = { Blocks.f_50029_.m_49966_(), Blocks.f_50028_.m_49966_(),
                               Blocks.f_50021_.m_49966_(), Blocks.f_50029_.m_49966_() };
        dormBuilding(lvl, x0 + 6, z0 + 44, x0 + 38, z0 + 80, base, p, bedsA, false);
        dormBuilding(lvl, x0 + 6, z0 + 86, x0 + 38, z0 + 122, base, p, bedsB, false);

        // ---- sports hall ----
        int gx1 = x0 + 126, gx2 = x0 + LOT - 4, gz1 = z0 + 44, gz2 = z0 + 88;
        // Two floors of 6 put the sports hall roof line at base + 12.
        shell(lvl, gx1, gz1, gx2, gz2, base, 2, 6, p);
        // double-height court
        CampusParts.air(lvl, gx1 + 1, base + 1, gz1 + 1, gx2 - 1, base + 11, gz2 - 1);
        CampusParts.fill(lvl, gx1 + 1, base, gz1 + 1, gx2 - 1, base, gz2 - 1, p.plank);
        CampusParts.doorGap(lvl, gx1 + 12, base, gz1, true, 3, p);
        CampusParts.ring(lvl, gx1 + 6, base, gz1 + 12, gx2 - 6, gz2 - 12, p.accent);
        CampusParts.ring(lvl, gx1 + 7, base, gz1 + 13, gx2 - 7, gz2 - 13, p.ink);
        CampusRooms.trainingDummies(lvl, gx1 + 9, gz1 + 16, gx2 - 9, gz2 - 16, base);
        for (int x = gx1 + 3; x <= gx2 - 3; x += 6) {
            CampusParts.fill(lvl, x, base + 8, gz1 + 1, x, base + 10, gz1 + 1, p.accent);
        }
        CampusParts.ceilingLights(lvl, gx1, gz1, gx2, gz2, base + 11, p);

        // ---- sunken court ----
        int ax1 = x0 + 124, ax2 = x0 + LOT - 4, az1 = z0 + 94, az2 = z0 + LOT - 20;
        // The court is filled solid from base - 3 to base, then hollowed two blocks deep inside a
        // 4-block ledge. The rings step up one layer per ring to form terraces.
        CampusParts.fill(lvl, ax1, base - 3, az1, ax2, base, az2, p.pathAlt);
        CampusParts.fill(lvl, ax1 + 4, base - 3, az1 + 4, ax2 - 4, base - 3, az2 - 4, p.path);
        CampusParts.air(lvl, ax1 + 4, base - 2, az1 + 4, ax2 - 4, base, az2 - 4);
        for (int i = 0; i < 3; i++)
            CampusParts.ring(lvl, ax1 + 6 - i, base - 2 + i, az1 + 6 - i, ax2 - 6 + i, az2 - 6 + i, p.trim);
        for (int x = ax1; x <= ax2; x += 8) CampusRooms.lampPost(lvl, x, base, az1, p);
        CampusRooms.crestInlay(lvl, (ax1 + ax2) / 2, base - 3, (az1 + az2) / 2, p);

        // ---- covered walkways: quad->hall, dorms->quad, quad->sports hall, hall->court ----
        CampusRooms.coveredWalk(lvl, qcx - 2, qz2 + 1, qcx + 2, mz1 - 1, base, p, false);
        CampusRooms.coveredWalk(lvl, x0 + 39, z0 + 54, qx1 - 1, z0 + 58, base, p, true);
        CampusRooms.coveredWalk(lvl, qx2 + 1, z0 + 60, gx1 - 1, z0 + 64, base, p, true);
        CampusRooms.coveredWalk(lvl, mx2 + 1, z0 + 110, ax1 - 1, z0 + 114, base, p, true);
        scatterLawn(lvl, x0, z0, base);
        // Same contract as Wellston: on the entry line, 7 blocks inside the hall's front wall.
        return new int[] { entry, base + 1, mz1 + 7 };
    }

    // =====================================================================
    //  Orchestration
    // =====================================================================

    /** Spawn the variant-matching Principal at the given spot, facing north. */
    private static void spawnPrincipal(ServerLevel lvl, int[] door, int variant) {
        // Remove any earlier Principal of this variant around the site first.
        AABB lot = new AABB(siteX - LOT, lvl.m_141937_(), siteZ - LOT, siteX + LOT, lvl.m_151558_(), siteZ + LOT);
        // The box reaches LOT blocks each way from the centre over the full world height, so an
        // earlier Principal of this variant on or near the lot is removed before the new one
        // appears.
        for (com.fenveto.unorigin.entity.PrincipalEntity old : lvl.m_45976_(com.fenveto.unorigin.entity.PrincipalEntity.class, lot)) {
            if (old.getVariant() == variant) old.m_146870_();
        }
        PrincipalEntity npc = new PrincipalEntity(ModEntities.PRINCIPAL.get(), lvl);
        npc.setVariant(variant);
        npc.m_6593_(net.minecraft.network.chat.Component.m_237113_(npc.principalName()));
        npc.m_20340_(true);
        // Settle on the first height (up to five blocks up) with two blocks of air.
        int y = door[1];
        // Heights door[1] to door[1] + 5 are tried. If none has two air blocks, the Principal
        // stands at door[1].
        for (int i = 0; i < 6; i++) {
            BlockPos feet = new BlockPos(door[0], y + i, door[2]);
            if (lvl.m_8055_(feet).m_60795_() && lvl.m_8055_(feet.m_7494_()).m_60795_()) { y += i; break; }
        }
        // Centred on the block; yaw 180 faces north.
        npc.m_7678_(door[0] + 0.5, y, door[2] + 0.5, 180f, 0f);
        lvl.m_7967_(npc);
    }

    /** The lot of a school: {@code {x, z, built ? 1 : 0}}, or the next candidate if none is stored. */
    public static int[] siteOf(MinecraftServer server, String id) {
        SchoolData data = SchoolData.get(server);
        SchoolData.School s = data.school(id);
        // A stored site of exactly 0, 0 reads as no stored site, here as in computeSite, survey
        // and relocate.
        if (!s.campusBuilt && s.campusX == 0 && s.campusZ == 0) {
            int idx = 0;
            // An id not in SCHOOL_IDS falls back to index 0.
            for (int i = 0; i < SchoolData.SCHOOL_IDS.length; i++) if (SchoolData.SCHOOL_IDS[i].equals(id)) idx = i;
            // This is the candidate the next survey would use, so the answer changes if that
            // candidate is rejected.
            int[] cand = candidateAt(server.m_129783_(), idx, s.campusCand);
            return new int[] { cand[0], cand[1], 0 };
        }
        return new int[] { s.campusX, s.campusZ, s.campusBuilt ? 1 : 0 };
    }

    /**
     * The candidate site centre: a golden-angle spiral around world spawn, growing
     * 110 blocks further out per candidate. School 1 is turned by half a circle.
     */
    private static int[] candidateAt(ServerLevel lvl, int idx, int candidate) {
        BlockPos spawn = lvl.m_220360_();
        // Candidate numbers are clamped to 0..MAX_CANDIDATES - 1, so past the end the last
        // candidate repeats.
        if (candidate < 0) candidate = 0;
        if (candidate >= MAX_CANDIDATES) candidate = MAX_CANDIDATES - 1;
        // 2.399963 rad is the golden angle. For example, candidate 0 lies 400 blocks east of spawn
        // for school 0 and 400 blocks west for school 1; candidate 23 lies 2930 blocks out.
        double ang = candidate * 2.399963 + (idx == 1 ? Math.PI : 0.0);
        double dist = 400.0 + candidate * 110.0;
        int cx = spawn.m_123341_() + (int) Math.round(Math.cos(ang) * dist);
        int cz = spawn.m_123343_() + (int) Math.round(Math.sin(ang) * dist);
        return new int[] { cx, cz };
    }

    /** Drop in-memory schedule state when the server halts (server thread). */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        resetState();
    }

    /** Drop in-memory schedule state at a fresh start. */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        resetState();
    }

    /**
     * Static fields outlive a server in the same process, so the schedule is cleared on both start
     * and stop. A build in flight starts over from the stored SchoolData the next time
     * ensureCampuses runs.
     */
    public static void resetState() {
        phase = PHASE_IDLE;
        variant = 0;
        siteX = 0; siteY = 0; siteZ = 0;
        waitTicks = 0; terraIdx = 0; lightIdx = 0;
        ticketCenter = null;
        for (int i = 0; i < announced.length; i++) announced[i] = false;
        CampusQueue.clear();
    }

    /**
     * Resolve where the variant-{@code idx} school's lot sits: its stored site if it
     * has one, otherwise its current candidate.
     */
    private static void computeSite(ServerLevel lvl, SchoolData.School s, int idx) {
        // A stored site always wins over the candidate spiral.
        if (s.campusX != 0 || s.campusZ != 0) {
            siteX = s.campusX; siteZ = s.campusZ;
            return;
        }
        int[] cand = candidateAt(lvl, idx, s.campusCand);
        siteX = cand[0]; siteZ = cand[1];
    }

    /** True if any player in {@code lvl} is within {@code range} blocks of the site (server thread). */
    private static boolean playerNearSite(MinecraftServer server, ServerLevel lvl, int range) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_9236_() != lvl) continue;
            // The test is a square of side 2 * range around the centre, and only players in lvl
            // count.
            if (Math.abs(p.m_20183_().m_123341_() - siteX) > range) continue;
            if (Math.abs(p.m_20183_().m_123343_() - siteZ) > range) continue;
            return true;
        }
        return false;
    }

    /** True once every chunk under the lot and its margin is loaded, so the survey reads real terrain. */
    private static boolean lotChunksLoaded(ServerLevel lvl) {
        // The checked square starts 16 blocks outside the lot. The shift floors negative
        // coordinates, so the right chunk is picked west or north of zero.
        int c0x = (siteX - LOT / 2 - 16) >> 4, c0z = (siteZ - LOT / 2 - 16) >> 4;
        // (160 + 32) / 16 + 1 = 13 chunks a side covers the lot and its 12-block margin whatever
        // the lot's offset within a chunk.
        int span = (LOT + 32) / 16 + 1;
        for (int i = 0; i < span; i++)
            for (int j = 0; j < span; j++)
                if (!lvl.m_7232_(c0x + i, c0z + j)) return false;
        return true;
    }

    /** Mark the campus built and release the load ticket. */
    private static void finishCampus(MinecraftServer server, ServerLevel lvl) {
        SchoolData data = SchoolData.get(server);
        SchoolData.School s = data.school(SchoolData.SCHOOL_IDS[variant]);
        // campusBuilt is set only after the light pass. A stop before this point leaves the school
        // unbuilt, so it is built again.
        s.campusBuilt = true;
        data.m_77762_();
        sweepLitter(lvl);
        dropTicket(lvl);
        phase = PHASE_IDLE;
    }

    /** Remove item entities lying around the lot, e.g. drops from blocks replaced during the build. */
    private static void sweepLitter(ServerLevel lvl) {
        // The box covers the lot plus the 12-block margin sideways, and from 20 blocks below the
        // grade to 52 above it.
        AABB lot = new AABB(siteX - LOT / 2 - MARGIN, siteY - 20, siteZ - LOT / 2 - MARGIN,
                siteX + LOT / 2 + MARGIN, siteY + 28 + 24, siteZ + LOT / 2 + MARGIN);
        for (ItemEntity it : lvl.m_45976_(ItemEntity.class, lot)) it.m_146870_();
    }

    private static void dropTicket(ServerLevel lvl) {
        // A null ticketCenter means no ticket is held, so calling this again does nothing.
        if (ticketCenter != null) {
            // The release passes the same ticket type, centre and value 7 as the add in
            // onServerTick.
            lvl.m_7726_().m_8438_(CAMPUS_TICKET, ticketCenter, 7, ticketCenter);
            ticketCenter = null;
        }
    }

    // =====================================================================

    /** The chunk containing the block column {@code x, z}. */
    private static ChunkAccess loadedChunk(ServerLevel lvl, int x, int z) {
        // The shift floors, so negative coordinates map to the right chunk.
        return lvl.m_6325_(x >> 4, z >> 4);
    }

    private static int surfaceAt(ServerLevel lvl, int x, int z) {
        return loadedChunk(lvl, x, z).m_5885_(Heightmap.Types.WORLD_SURFACE, x, z);
    }

    // =====================================================================

    /**
     * Sample the ground under the lot on a 9x9 grid and take the median height as
     * the level to grade to.
     *
     * If more than {@link #WATER_REJECT} of the samples sit on fluid, the site moves to
     * the next candidate, unless the school already has a stored site or the last
     * candidate has been reached.
     */
    private static void survey(ServerLevel lvl, SchoolData data) {
        SchoolData.School s = data.school(SchoolData.SCHOOL_IDS[variant]);
        // A forced survey never moves the site: on the last candidate or on a stored site, a wet
        // lot is graded instead.
        boolean forced = s.campusCand >= MAX_CANDIDATES - 1 || s.campusX != 0 || s.campusZ != 0;
        // step is 20, so the nine samples on each axis sit at offsets 0, 20, ..., 160 from the
        // lot's west or north edge and reach the far edge exactly.
        int step = LOT / 8;
        int[] heights = new int[81];
        int n = 0;
        int wetCount = 0;
        for (int i = 0; i <= 8; i++) {
            for (int j = 0; j <= 8; j++) {
                int px = siteX - LOT / 2 + i * step;
                int pz = siteZ - LOT / 2 + j * step;
                ChunkAccess chunk = loadedChunk(lvl, px, pz);
                int h = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, px, pz);
                heights[n] = h;
                n++;
                // A sample counts as wet when the block just under its surface holds a fluid.
                if (!chunk.m_8055_(new BlockPos(px, h - 1, pz)).m_60819_().m_76178_()) wetCount++;
            }
        }
        // With 81 samples the site moves only at 49 or more wet ones, since 81 * 0.60 = 48.6.
        if (wetCount > n * WATER_REJECT && !forced) {
            dropTicket(lvl);
            s.campusCand++;
            data.m_77762_();
            computeSite(lvl, s, variant);
            // The new candidate waits in PENDING, so chunks are held again only once a player
            // comes near it.
            phase = PHASE_PENDING;
            lvl.m_7654_().m_6846_().m_240416_(Component.m_237113_("\u00a7e\u272a " + s.display()
                    + " surveyors moved the site to \u00a7f" + siteX + ", " + siteZ + "\u00a7e."), false);
            return;
        }
        Arrays.sort(heights, 0, n);
        // After sorting, heights[40] is the median of the 81 samples.
        int median = heights[n / 2];
        int sea = lvl.m_5736_();
        wetSite = wetCount > 0;
        // A wet site is graded at least one block above sea level.
        if (wetSite && median <= sea) median = sea + 1;
        // Keep the full fill depth and a little more above the bottom of the world.
        if (median < lvl.m_141937_() + FILL_CAP + 8) median = lvl.m_141937_() + FILL_CAP + 8;
        // Sixty blocks of headroom cover the tallest shown parts, e.g. the Agwin flagpole top at
        // base + 39 (roofY + 24 with roofY = base + 15) and the margin slope at base + 36.
        if (median > lvl.m_151558_() - 60) median = lvl.m_151558_() - 60;
        siteY = median;
        // terraIdx restarts so the pump walks the new lot from its first column.
        terraIdx = 0;
        phase = PHASE_TERRAFORM;
        lvl.m_7654_().m_6846_().m_240416_(Component.m_237113_("\u00a7e\u272a " + s.display()
                + " groundworks have begun. Levelling the site..."), false);
    }

    /** How far outside the lot square the column {@code x, z} lies (0 inside). */
    private static int marginDepth(int x, int z, int x0, int z0) {
        int dx = 0;
        if (x < x0) dx = x0 - x;
        else if (x > x0 + LOT) dx = x - (x0 + LOT);
        int dz = 0;
        if (z < z0) dz = z0 - z;
        else if (z > z0 + LOT) dz = z - (z0 + LOT);
        // The larger axis distance makes the margin a square ring. Columns on x0 + LOT or z0 + LOT
        // still count as inside; x = x0 + LOT + 3 gives 3.
        return Math.max(dx, dz);
    }

    /**
     * Level the lot and its margin a slice per tick: clear everything above the grade
     * and fill air and fluid below it. In the margin the grade slopes up 3 and down
     * 2 blocks per block outward. Starts the build once every column is done.
     */
    private static void pumpTerraform(ServerLevel lvl) {
        int x0 = siteX - LOT / 2;
        int z0 = siteZ - LOT / 2;
        // The square runs from x0 - MARGIN to x0 + LOT + MARGIN inclusive: 160 + 24 + 1 = 185
        // columns a side, 34225 in all, so at least 20 ticks at 1800 ops.
        int span = LOT + 2 * MARGIN + 1;
        int total = span * span;
        int base = siteY;
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState fillState = Blocks.f_50493_.m_49966_();
        BlockState capState = Blocks.f_50440_.m_49966_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int ops = 0;
        // The budget is checked only between columns, and every clear and fill in a column counts,
        // so one tick can run past TERRA_OPS_PER_TICK by the work of its last column.
        while (ops < TERRA_OPS_PER_TICK && terraIdx < total) {
            // Columns run x-major: terraIdx / span picks the x offset and terraIdx % span the z
            // offset, so each tick resumes exactly where the last one stopped.
            int x = x0 - MARGIN + terraIdx / span;
            int z = z0 - MARGIN + terraIdx % span;
            terraIdx++;
            ops++;
            int d = marginDepth(x, z, x0, z0);
            // At margin depth d nothing below base + 3d is cut and fill stops at base - 2d. At the
            // outer edge (d = 12) that is base + 36 and base - 24; inside the lot both are base.
            int top = base + d * 3;
            int floor = base - d * 2;
            int h = surfaceAt(lvl, x, z);
            // Clearing stops at the surface or at CLEAR_CAP above the grade, whichever is lower,
            // so terrain above base + 64 stays.
            int clearTo = Math.min(h, base + CLEAR_CAP);
            for (int y = top + 1; y <= clearTo; y++) {
                cursor.m_122178_(x, y, z);
                if (!lvl.m_8055_(cursor).m_60795_()) {
                    lvl.m_7731_(cursor, air, 2);
                    ops++;
                }
            }
            // Fill reaches at most FILL_CAP below the column's floor and never the lowest block of
            // the world.
            int solidFrom = Math.max(lvl.m_141937_() + 1, floor - FILL_CAP);
            for (int y = solidFrom; y <= floor; y++) {
                cursor.m_122178_(x, y, z);
                BlockState cur = lvl.m_8055_(cursor);
                // Only air and fluid are replaced. Solid ground between solidFrom and floor is
                // kept, and the block at floor gets the cap state.
                if (cur.m_60795_() || !cur.m_60819_().m_76178_()) {
                    lvl.m_7731_(cursor, y == floor ? capState : fillState, 2);
                    ops++;
                }
            }
        }
        // startBuild sets the phase to DRAIN, so this pump does not run again for this lot.
        if (terraIdx >= total) startBuild(lvl);
    }

    /**
     * Clear a school's lot so it is surveyed and built again at its next candidate site.
     */
    public static void relocate(MinecraftServer server, String id) {
        // Refused without notice once a build is past PENDING or the queue is running; only an
        // idle or pending schedule may be redirected.
        if (CampusQueue.isBusy() || (phase != PHASE_IDLE && phase != PHASE_PENDING)) return;
        SchoolData data = SchoolData.get(server);
        SchoolData.School s = data.school(id);
        s.campusCand++;
        // Past the last candidate the search wraps back to the first.
        if (s.campusCand >= MAX_CANDIDATES) s.campusCand = 0;
        s.campusBuilt = false;
        s.campusAnnounced = false;
        // Zeroing the stored site makes computeSite fall back to campusCand.
        s.campusX = 0;
        s.campusZ = 0;
        data.m_77762_();
        dropTicket(server.m_129783_());
        // ensureCampuses claims the first unbuilt school, which need not be this one.
        phase = PHASE_IDLE;
        ensureCampuses(server);
    }

    /** Mark a school's campus unbuilt so it is built again on the same site. */
    public static void forceRebuild(MinecraftServer server, String id) {
        if (CampusQueue.isBusy() || (phase != PHASE_IDLE && phase != PHASE_PENDING)) return;
        SchoolData data = SchoolData.get(server);
        SchoolData.School s = data.school(id);
        // The stored site is kept, so the survey is forced and the same site is graded again even
        // if wet.
        s.campusBuilt = false;
        s.campusAnnounced = false;
        // The stored site stays.
        data.m_77762_();
        dropTicket(server.m_129783_());
        phase = PHASE_IDLE;
        ensureCampuses(server);
    }

    /** (Re)start campus builds for any school still lacking one. Server thread only. */
    public static void ensureCampuses(MinecraftServer server) {
        if (phase != PHASE_IDLE && phase != PHASE_PENDING) return; // a build is in flight
        if (CampusQueue.isBusy()) return;                          // or a pack batch is running
        SchoolData data = SchoolData.get(server);
        ServerLevel lvl = server.m_129783_();
        // Schools are built one at a time in SCHOOL_IDS order; the first unbuilt one takes over
        // variant and the site fields.
        for (int i = 0; i < SchoolData.SCHOOL_IDS.length; i++) {
            SchoolData.School s = data.school(SchoolData.SCHOOL_IDS[i]);
            if (s.campusBuilt) continue;
            variant = i;
            computeSite(lvl, s, i);
            phase = PHASE_PENDING;
            // Announce each site only once.
            if (!s.campusAnnounced) {
                s.campusAnnounced = true;
                data.m_77762_();
                announceSite(server, s, "has broken ground at");
            }
            return;
        }
        // Every school is built, so the tick handler has nothing to do.
        phase = PHASE_IDLE;
    }

    /** Announce a resolved site in chat. */
    private static void announceSite(MinecraftServer server, SchoolData.School s, String verb) {
        server.m_6846_().m_240416_(net.minecraft.network.chat.Component.m_237113_(
                "\u00a7e\u272a " + s.display() + " " + verb + " \u00a7f" + siteX + ", " + siteZ
                + "\u00a7e. Visit the site to raise the campus."), false);
    }

    /**
     * Drive the build state machine. Server thread only.
     * Terraform and light run every tick; the other phases on a 40-tick cadence.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // All work runs once per tick, at its end.
        if (event.phase != TickEvent.Phase.END) return;
        if (phase == PHASE_IDLE) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        ServerLevel lvl = server.m_129783_();

        // Terraform and light return before the 40-tick gate below, so they step every tick.
        if (phase == PHASE_TERRAFORM) { pumpTerraform(lvl); return; }
        if (phase == PHASE_LIGHT) {
            int span = LOT / LIGHT_STEP + 1;
            pumpLight(lvl);
            // The light pass ends when lightIdx reaches every cell pumpLight walks. span * span *
            // 8 equals its cols * cols * levels only while LIGHT_TOP / LIGHT_STEP_Y + 1 is 8, so
            // change both together: 41 * 41 * 8 = 13448 cells.
            if (lightIdx >= span * span * 8) {
                // finishCampus sets the phase back to IDLE first, which ensureCampuses needs
                // before it can claim the next unbuilt school.
                finishCampus(server, lvl);
                ensureCampuses(server);
            }
            return;
        }

        // The slower phases step only on server ticks divisible by 40. waitTicks adds 40 per step,
        // so it counts real ticks.
        if (server.m_129921_() % 40 != 0) return;

        if (phase == PHASE_PENDING) {
            // The ticket is taken only once a player is within APPROACH_RANGE on both axes, so
            // candidates nobody visits load no chunks.
            if (!playerNearSite(server, lvl, APPROACH_RANGE)) return;
            // Hold the chunks around the site loaded while we work on it.
            ticketCenter = new ChunkPos(siteX >> 4, siteZ >> 4);
            lvl.m_7726_().m_8387_(CAMPUS_TICKET, ticketCenter, 7, ticketCenter);
            waitTicks = 0;
            phase = PHASE_WAITING;
            return;
        }

        if (phase == PHASE_WAITING) {
            waitTicks += 40;
            // WAIT_LIMIT allows 60 checks. Leaving is measured at three times the approach range
            // (240 blocks), so a player can move about while the chunks load.
            if (waitTicks > WAIT_LIMIT || !playerNearSite(server, lvl, APPROACH_RANGE * 3)) {
                dropTicket(lvl);
                // PENDING keeps the same variant and site; a new ticket is taken at the next check
                // that finds a player near.
                phase = PHASE_PENDING; // re-queue; keep looking if someone comes back
                return;
            }
            // Don't survey a half-loaded lot.
            if (!lotChunksLoaded(lvl)) return;
            survey(lvl, SchoolData.get(server));
            return;
        }

        if (phase == PHASE_DRAIN) {
            // Wait for the CampusQueue batch to finish before the light pass.
            if (CampusQueue.isBusy() || CampusQueue.hasPending()) return;
            lightIdx = 0;
            // Litter is swept here and again in finishCampus, after the lights.
            sweepLitter(lvl);
            phase = PHASE_LIGHT;
        }
    }

    /**
     * Walk the lot on a coarse grid of planes and put a light block on every air
     * spot that has a solid, non-leaf block within {@link #CEILING_REACH} above it.
     */
    private static void pumpLight(ServerLevel lvl) {
        // Light cells use the same corner as the build: cols = 160 / 4 + 1 = 41 and levels = 28 /
        // 4 + 1 = 8.
        int x0 = siteX - LOT / 2;
        int z0 = siteZ - LOT / 2;
        int cols = LOT / LIGHT_STEP + 1;
        int levels = LIGHT_TOP / LIGHT_STEP_Y + 1;
        int total = cols * cols * levels;
        BlockState lampState = Blocks.f_152480_.m_49966_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int ops = 0;
        // A cell costs one op and a placed light one more, so at most 400 cells are checked per
        // tick and the 13448 cells take at least 34 ticks.
        while (ops < LIGHT_OPS_PER_TICK && lightIdx < total) {
            int cell = lightIdx++;
            ops++;
            int ly = cell / (cols * cols);
            int rem = cell % (cols * cols);
            int x = x0 + (rem / cols) * LIGHT_STEP;
            int z = z0 + (rem % cols) * LIGHT_STEP;
            // Planes sit one every four blocks, from siteY + 2 up to siteY + 30.
            int y = siteY + 2 + ly * LIGHT_STEP_Y;
            cursor.m_122178_(x, y, z);
            // Only an empty spot gets a light; anything already there is left.
            if (!lvl.m_8055_(cursor).m_60795_()) continue;
            // Something solid above the spot?
            boolean roofed = false;
            // The first non-air block above decides. A solid non-leaf block roofs the spot; leaves
            // or any non-solid block end the search unroofed.
            for (int up = 1; up <= CEILING_REACH; up++) {
                cursor.m_122178_(x, y + up, z);
                BlockState above = lvl.m_8055_(cursor);
                if (above.m_60795_()) continue;
                // leaves don't count as a ceiling
                if (!above.m_204336_(net.minecraft.tags.BlockTags.f_13035_) && above.m_60815_()) {
                    roofed = true;
                }
                break;
            }
            if (roofed) {
                cursor.m_122178_(x, y, z);
                lvl.m_7731_(cursor, lampState, 2);
                ops++;
            }
        }
    }

    /**
     * Queue the campus build for the current school, schedule the Principal's spawn
     * for when the queue has run, and store the site.
     */
    private static void startBuild(ServerLevel fort) {
        MinecraftServer server = fort.m_7654_();
        SchoolData data = SchoolData.get(server);
        SchoolData.School s = data.school(SchoolData.SCHOOL_IDS[variant]);

        int x0 = siteX - LOT / 2;
        int z0 = siteZ - LOT / 2;
        int base = siteY;

        // The build calls between begin and end make up the batch that DRAIN waits on.
        CampusQueue.begin(fort);
        // Variant 1 gets the Agwin layout and every other variant the Wellston one.
        int[] door = variant == 1 ? buildAgwin(fort, x0, z0, base)
                                  : buildWellston(fort, x0, z0, base);
        // The lambda runs only after the batch, so it works from final copies taken here instead
        // of the static fields.
        final int fvariant = variant; final ServerLevel flevel = fort;
        final int[] foffice = door; final String disp = s.display();
        final int px = siteX, pz = siteZ;
        CampusQueue.runAfter(() -> { spawnPrincipal(flevel, foffice, fvariant);
            flevel.m_7654_().m_6846_().m_240416_(net.minecraft.network.chat.Component.m_237113_(
                "\u00a7e\u272a " + disp + " stands at \u00a7f" + px + ", " + pz + "\u00a7e."), false); });
        CampusQueue.end();

        s.campusDim = fort.m_46472_().m_135782_().toString();
        // Once stored, the site is fixed: computeSite and survey treat any non-zero campusX or
        // campusZ as stored, so later rebuilds reuse it and skip the water move.
        s.campusX = siteX;
        s.campusY = base;
        s.campusZ = siteZ;
        data.m_77762_();

        // DRAIN holds until the queue has run and the Principal has been placed.
        phase = PHASE_DRAIN;
    }
}
