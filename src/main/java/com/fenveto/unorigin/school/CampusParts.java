/*
 * Builds campus structures from block writes along the x, y and z axes. Every shape method comes
 * down to set or setC, either directly or through fill, ring and air, and each of those first
 * offers the block to CampusQueue.enqueue. While a capture is open, the writes are queued and then
 * drained in call order on later ticks. Within one build, a later write to a position therefore
 * replaces an earlier one, and the composite methods rely on this by laying a base and then
 * overwriting parts of it. Palette supplies the block states, and coordinate ranges include both
 * ends.
 */
package com.fenveto.unorigin.school;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Block-placement primitives for building the campus.
 *
 * Every write goes through CampusQueue: while a capture is running the placements
 * are queued and drained over later ticks, otherwise they are placed directly.
 */
public class CampusParts {

    // ── Base primitives (write through the build queue) ───────────────────────

    public static void set(ServerLevel lvl, int x, int y, int z, BlockState s) {
        // While a capture is open, enqueue stores the same flag, so the later drained placement
        // uses the same update flag as a direct one.
        if (CampusQueue.enqueue(x, y, z, s, 2)) return;
        // Reached only when no capture is running, so the block is placed at once with flag 2.
        lvl.m_7731_(new BlockPos(x, y, z), s, 2);
    }

    /** Like set, but with update flag 3 so neighbouring blocks are updated too. */
    public static void setC(ServerLevel lvl, int x, int y, int z, BlockState s) {
        // Identical to set except for flag 3, which is kept both for queued and direct placement.
        if (CampusQueue.enqueue(x, y, z, s, 3)) return;
        lvl.m_7731_(new BlockPos(x, y, z), s, 3);
    }

    /**
     * Corner order does not matter, because each axis is normalised to low and high first. A box
     * from (0,0,0) to (2,1,3) issues 3*2*4 = 24 set calls.
     */
    public static void fill(ServerLevel lvl, int x1, int y1, int z1, int x2, int y2, int z2, BlockState s) {
        int lx = Math.min(x1, x2), hx = Math.max(x1, x2);
        int ly = Math.min(y1, y2), hy = Math.max(y1, y2);
        int lz = Math.min(z1, z2), hz = Math.max(z1, z2);
        for (int x = lx; x <= hx; x++)
            for (int y = ly; y <= hy; y++)
                for (int z = lz; z <= hz; z++)
                    set(lvl, x, y, z, s);
    }

    /**
     * Clears the box by filling it with the default state of Blocks.f_50016_, going through the
     * same queue path as every other write.
     */
    public static void air(ServerLevel lvl, int x1, int y1, int z1, int x2, int y2, int z2) {
        fill(lvl, x1, y1, z1, x2, y2, z2, Blocks.f_50016_.m_49966_());
    }

    /**
     * Draws only the outline of a one-block-high rectangle at height y. Each corner is written
     * twice, once by an x edge and once by a z edge.
     */
    public static void ring(ServerLevel lvl, int x1, int y, int z1, int x2, int z2, BlockState s) {
        fill(lvl, x1, y, z1, x2, y, z1, s);
        fill(lvl, x1, y, z2, x2, y, z2, s);
        fill(lvl, x1, y, z1, x1, y, z2, s);
        fill(lvl, x2, y, z1, x2, y, z2, s);
    }

    /**
     * Sets only the property f_61374_ to the given direction, so every other property of base is
     * kept.
     */
    public static BlockState stair(BlockState base, Direction facing) {
        return base.m_61124_(BlockStateProperties.f_61374_, facing);
    }

    public static BlockState stairTop(BlockState base, Direction facing) {
        // Same as stair, but also sets the half to TOP, which gives the upside-down variant.
        return base.m_61124_(BlockStateProperties.f_61374_, facing)
                   .m_61124_(BlockStateProperties.f_61402_, Half.TOP);
    }

    public static BlockState slabTop(BlockState base) {
        return base.m_61124_(BlockStateProperties.f_61397_, SlabType.TOP);
    }

    /**
     * Returns the default state of Blocks.f_50681_ with the boolean property f_61435_ set to
     * hanging.
     */
    public static BlockState lantern(boolean hanging) {
        return Blocks.f_50681_.m_49966_().m_61124_(BlockStateProperties.f_61435_, hanging);
    }

    // ── Architectural members ─────────────────────────────────────────────────

    /** Four corner columns rising from y1 to y2. */
    public static void pillars(ServerLevel lvl, int x1, int z1, int x2, int z2, int y1, int y2, BlockState s) {
        // Each call is a one-block-wide vertical column, so the area between the corners is left
        // untouched.
        fill(lvl, x1, y1, z1, x1, y2, z1, s);
        fill(lvl, x2, y1, z1, x2, y2, z1, s);
        fill(lvl, x1, y1, z2, x1, y2, z2, s);
        fill(lvl, x2, y1, z2, x2, y2, z2, s);
    }

    /** Quoin / pilaster run up the four corners — big buildings read stately. */
    public static void quoins(ServerLevel lvl, int x1, int z1, int x2, int z2, int y1, int y2, Palette pal) {
        // Each level writes 12 blocks: the four corners plus one neighbour of each corner along x
        // and along z. This makes every corner an L three blocks wide. It runs after the plinth
        // and rails in facade, so it replaces them at the corners.
        for (int y = y1; y <= y2; y++) {
            set(lvl, x1, y, z1, pal.quoin);
            set(lvl, x2, y, z1, pal.quoin);
            set(lvl, x1, y, z2, pal.quoin);
            set(lvl, x2, y, z2, pal.quoin);
            // widen each corner by one so the quoin reads chunky, not a single pixel
            set(lvl, x1 + 1, y, z1, pal.quoin);
            set(lvl, x2 - 1, y, z1, pal.quoin);
            set(lvl, x1 + 1, y, z2, pal.quoin);
            set(lvl, x2 - 1, y, z2, pal.quoin);
            set(lvl, x1, y, z1 + 1, pal.quoin);
            set(lvl, x1, y, z2 - 1, pal.quoin);
            set(lvl, x2, y, z1 + 1, pal.quoin);
            set(lvl, x2, y, z2 - 1, pal.quoin);
        }
    }

    /**
     * Facade shell — eyebrow rails + windows on all four sides, quoins at the corners.
     * floors = number of walked-in floors; each spans fh blocks of wall.
     */
    public static void facade(ServerLevel lvl, int x1, int z1, int x2, int z2,
                              int base, int floors, int fh, Palette pal) {
        // With base 64, floors 3 and fh 5, the shell covers y 65 to 79.
        int topY = base + floors * fh;
        // shell fill
        for (int y = base + 1; y <= topY; y++) {
            // The wall ring is laid first, so the plinth, rails, pilasters, quoins and windows
            // that follow all overwrite it.
            ring(lvl, x1, y, z1, x2, z2, pal.wall);
        }
        // two-course base plinth
        ring(lvl, x1, base + 1, z1, x2, z2, pal.plinth);
        // Overwrites the two lowest wall courses, y base+1 and base+2.
        ring(lvl, x1, base + 2, z1, x2, z2, pal.plinth);
        // eyebrow rail at each floor line
        for (int f = 1; f <= floors; f++) {
            // Rails land on the top course of each floor, for example y 69, 74 and 79 in the
            // 64/3/5 case.
            ring(lvl, x1, base + f * fh, z1, x2, z2, pal.trim);
        }
        // pilaster trim lines every 5 blocks along each side
        for (int x = x1 + 5; x <= x2 - 5; x += 5) {
            // With x1 0 and x2 20, pilasters stand at x 5, 10 and 15 on both long sides, running
            // the full shell height.
            for (int y = base + 1; y <= topY; y++) {
                set(lvl, x, y, z1, pal.trim);
                set(lvl, x, y, z2, pal.trim);
            }
        }
        // Same spacing along the z sides, starting five in from z1.
        for (int z = z1 + 5; z <= z2 - 5; z += 5) {
            for (int y = base + 1; y <= topY; y++) {
                set(lvl, x1, y, z, pal.trim);
                set(lvl, x2, y, z, pal.trim);
            }
        }
        // Runs after the pilasters and rails, so the corner blocks end up as quoin.
        quoins(lvl, x1, z1, x2, z2, base + 1, topY, pal);
        // windows with trim sills on each floor
        for (int f = 0; f < floors; f++) {
            // The sill for floor f sits two above its floor line. For base 64 and fh 5, the sills
            // are at 66, 71 and 76, and the glass fills the two blocks above each one.
            int sill = base + 2 + f * fh;
            int wy1 = sill + 1;
            int wy2 = sill + 2;
            // Windows start seven in and repeat every 5, so with x1 0 and x2 20 they fill x 7 to 8
            // and 12 to 13, each sitting between two pilasters.
            for (int x = x1 + 7; x <= x2 - 7; x += 5) {
                fill(lvl, x, wy1, z1, x + 1, wy2, z1, pal.glass);
                fill(lvl, x, wy1, z2, x + 1, wy2, z2, pal.glass);
                set(lvl, x,     sill, z1, pal.trim);
                set(lvl, x + 1, sill, z1, pal.trim);
                set(lvl, x,     sill, z2, pal.trim);
                set(lvl, x + 1, sill, z2, pal.trim);
            }
            // Same two-wide window pattern on the x1 and x2 walls, stepping along z.
            for (int z = z1 + 7; z <= z2 - 7; z += 5) {
                fill(lvl, x1, wy1, z, x1, wy2, z + 1, pal.glass);
                fill(lvl, x2, wy1, z, x2, wy2, z + 1, pal.glass);
                set(lvl, x1, sill, z,     pal.trim);
                set(lvl, x1, sill, z + 1, pal.trim);
                set(lvl, x2, sill, z,     pal.trim);
                set(lvl, x2, sill, z + 1, pal.trim);
            }
        }
    }

    /** Wide cornice band — a proud ring of full trim with a slab drip-line above. */
    public static void cornice(ServerLevel lvl, int x1, int z1, int x2, int z2, int y, Palette pal) {
        // The trim ring sits on the wall line itself, while the slab band at y+1 is pushed one
        // block outward. Its runs go from x1-1 to x2+1 and z1-1 to z2+1 so that the outer corners
        // are covered.
        ring(lvl, x1, y, z1, x2, z2, pal.trim);
        for (int x = x1 - 1; x <= x2 + 1; x++) {
            set(lvl, x, y + 1, z1 - 1, slabTop(pal.trimSlab));
            set(lvl, x, y + 1, z2 + 1, slabTop(pal.trimSlab));
        }
        for (int z = z1 - 1; z <= z2 + 1; z++) {
            set(lvl, x1 - 1, y + 1, z, slabTop(pal.trimSlab));
            set(lvl, x2 + 1, y + 1, z, slabTop(pal.trimSlab));
        }
    }

    /** Flat roof at y with a fence parapet around the edge. */
    public static void flatRoof(ServerLevel lvl, int x1, int z1, int x2, int z2, int y, Palette pal) {
        // The deck covers the full footprint, edges included, so the parapet at y+1 stands
        // directly on it.
        fill(lvl, x1, y, z1, x2, y, z2, pal.roof);
        for (int x = x1; x <= x2; x++) {
            // Uses setC, so each fence is placed with flag 3 rather than flag 2.
            setC(lvl, x, y + 1, z1, pal.fence);
            setC(lvl, x, y + 1, z2, pal.fence);
        }
        for (int z = z1; z <= z2; z++) {
            setC(lvl, x1, y + 1, z, pal.fence);
            setC(lvl, x2, y + 1, z, pal.fence);
        }
    }

    /** Pitched gable roof: stair courses climbing from the eaves to the ridge. */
    public static void pitchedRoof(ServerLevel lvl, int x1, int z1, int x2, int z2, int y, Palette pal) {
        // Each course rises one block and steps one block inward from both z edges. With z1 0 and
        // z2 9, span is 4: course 0 is at y with stairs at z 0 and 9 and roof fill on 1 to 8, and
        // course 4 at y+4 has stairs at z 4 and 5 with no fill.
        int span = (z2 - z1) / 2;
        for (int i = 0; i <= span; i++) {
            int zn = z1 + i;
            int zs = z2 - i;
            int yy = y + i;
            // This only fires when z2 is less than z1. For example, z1 5 and z2 4 give span 0, and
            // since zn 5 is greater than zs 4, nothing is placed.
            if (zn > zs) break;
            // north-facing slope on the south edge, south-facing on the north edge
            for (int x = x1 - 1; x <= x2 + 1; x++) {
                set(lvl, x, yy, zn, stair(pal.roofStair,  Direction.SOUTH));
                set(lvl, x, yy, zs, stair(pal.roofStair,  Direction.NORTH));
                // Skipped on the ridge course. On an even depth such as z1 0 and z2 8, the last
                // course has zn and zs both at 4, and the NORTH stair written second takes that
                // block.
                if (zn + 1 <= zs - 1) {
                    fill(lvl, x, yy, zn + 1, x, yy, zs - 1, pal.roof);
                }
            }
        }
    }

    /** Punched dormers along a sloped roof line. */
    public static void dormers(ServerLevel lvl, int x1, int z1, int x2, int y, Palette pal) {
        // Dormers repeat every 9 blocks, starting six in. With x1 0 and x2 30, they start at x 6,
        // 15 and 24, each three wide on row z1+2, with the middle trim block at y+3 replaced by
        // glass and a stair cap at y+4.
        for (int x = x1 + 6; x <= x2 - 6; x += 9) {
            fill(lvl, x, y + 2, z1 + 2, x + 2, y + 3, z1 + 2, pal.trim);
            set(lvl, x + 1, y + 3, z1 + 2, pal.glass);
            set(lvl, x,     y + 4, z1 + 2, stair(pal.roofStair, Direction.SOUTH));
            set(lvl, x + 1, y + 4, z1 + 2, stair(pal.roofStair, Direction.SOUTH));
            set(lvl, x + 2, y + 4, z1 + 2, stair(pal.roofStair, Direction.SOUTH));
        }
    }

    // ── Interior ──────────────────────────────────────────────────────────────

    public static void interiorFloor(ServerLevel lvl, int x1, int z1, int x2, int z2, int y, Palette pal) {
        // Inset by one on every side, so the floor stops inside a shell built on the same
        // footprint.
        fill(lvl, x1 + 1, y, z1 + 1, x2 - 1, y, z2 - 1, pal.floorMain);
    }

    public static void hollow(ServerLevel lvl, int x1, int z1, int x2, int z2, int y1, int y2) {
        // Also inset by one, so the walls of the same footprint are kept while the inside is
        // cleared from y1 to y2.
        air(lvl, x1 + 1, y1, z1 + 1, x2 - 1, y2, z2 - 1);
    }

    /**
     * Cuts a w-wide opening three blocks tall, from y+1 to y+3, starting at (x, z) and extending
     * toward +x or +z. It adds a lintel row at y+4 and trim jambs on the block before the opening
     * and the block just past its end.
     */
    public static void doorGap(ServerLevel lvl, int x, int y, int z, boolean alongX, int w, Palette pal) {
        if (alongX) {
            air(lvl, x, y + 1, z, x + w - 1, y + 3, z);
            set(lvl, x, y + 4, z, pal.trim);
            for (int i = 0; i < w; i++) set(lvl, x + i, y + 4, z, pal.trim);
            set(lvl, x - 1, y + 1, z, pal.trim);
            set(lvl, x - 1, y + 2, z, pal.trim);
            set(lvl, x - 1, y + 3, z, pal.trim);
            set(lvl, x + w, y + 1, z, pal.trim);
            set(lvl, x + w, y + 2, z, pal.trim);
            set(lvl, x + w, y + 3, z, pal.trim);
        } else {
            air(lvl, x, y + 1, z, x, y + 3, z + w - 1);
            for (int i = 0; i < w; i++) set(lvl, x, y + 4, z + i, pal.trim);
            set(lvl, x, y + 1, z - 1, pal.trim);
            set(lvl, x, y + 2, z - 1, pal.trim);
            set(lvl, x, y + 3, z - 1, pal.trim);
            set(lvl, x, y + 1, z + w, pal.trim);
            set(lvl, x, y + 2, z + w, pal.trim);
            set(lvl, x, y + 3, z + w, pal.trim);
        }
    }

    /** Straight stair+landing cut for multi-floor traversal. */
    public static void staircase(ServerLevel lvl, int x, int z, int yFrom, int yTo, int fh, Palette pal) {
        // steps is the rise in blocks. With yFrom 64 and yTo 69, five stairs go at y 65 to 69 on z
        // through z+4, each two wide from x to x+1. When yTo is not above yFrom, no stairs are
        // placed and only the landing is cleared.
        int steps = yTo - yFrom;
        for (int i = 0; i < steps; i++) {
            set(lvl, x, yFrom + 1 + i, z + i, stair(pal.trimStair, Direction.SOUTH));
            set(lvl, x + 1, yFrom + 1 + i, z + i, stair(pal.trimStair, Direction.SOUTH));
            // Clears three blocks of headroom above every step so the flight can be walked.
            // Without it, the floor above would block the climb.
            air(lvl, x, yFrom + 2 + i, z + i, x + 1, yFrom + 4 + i, z + i);
        }
        // The landing is cleared two blocks deep, just past the last step, from y yTo+1 to yTo+3.
        air(lvl, x, yTo + 1, z + steps, x + 1, yTo + 3, z + steps + 1);
    }

    /** Regular row of pillars at y1..y2 along a facade. */
    public static void columnRow(ServerLevel lvl, int x1, int x2, int step, int y1, int y2, int z, Palette pal) {
        // step must be positive for the loop to advance. Each column is capped with an upper slab
        // at y2+1.
        for (int x = x1; x <= x2; x += step) {
            fill(lvl, x, y1, z, x, y2, z, pal.trim);
            set(lvl, x, y2 + 1, z, slabTop(pal.trimSlab));
        }
    }

    /** Portico — one storey of pillars + a little roof canopy. */
    public static void portico(ServerLevel lvl, int cx, int z, int y, int width, int depth, Palette pal) {
        // Integer halving makes the span odd-sized. With cx 10, a width of 8 or 9 both give x 6 to
        // 14, and pillars go at 6, 9 and 12.
        int x1 = cx - width / 2;
        int x2 = cx + width / 2;
        for (int x = x1; x <= x2; x += 3) {
            fill(lvl, x, y + 1, z - depth, x, y + 5, z - depth, pal.trim);
        }
        // The slab of trim at y+6 spans from the front pillar line at z-depth back to z.
        fill(lvl, x1, y + 6, z - depth, x2, y + 6, z, pal.trim);
        for (int x = x1 - 1; x <= x2 + 1; x++) {
            set(lvl, x, y + 7, z - depth - 1, stair(pal.roofStair, Direction.SOUTH));
        }
        // The canopy steps inward as it rises: the full width at y+7, two in from each side at
        // y+8, and four in at y+9.
        fill(lvl, x1, y + 7, z - depth, x2, y + 7, z, pal.roof);
        fill(lvl, x1 + 2, y + 8, z - depth, x2 - 2, y + 8, z, pal.roof);
        fill(lvl, x1 + 4, y + 9, z - depth, x2 - 4, y + 9, z, pal.roof);
    }

    /** Locker banks on two opposite lines — two-block-tall panels with header trim. */
    public static void lockerBank(ServerLevel lvl, int x1, int z1, int x2, int z2, int y, boolean alongX, Palette pal) {
        if (alongX) {
            for (int x = x1; x <= x2; x++) {
                // Alternates lockerA and lockerB by the offset from x1, so x1 and then every
                // second block get lockerA.
                BlockState lock = ((x - x1) % 2 == 0) ? pal.lockerA : pal.lockerB;
                set(lvl, x, y + 1, z1, lock);
                set(lvl, x, y + 2, z1, lock);
                set(lvl, x, y + 3, z1, slabTop(pal.trimSlab));
                set(lvl, x, y + 1, z2, lock);
                set(lvl, x, y + 2, z2, lock);
                set(lvl, x, y + 3, z2, slabTop(pal.trimSlab));
            }
        } else {
            for (int z = z1; z <= z2; z++) {
                // Same alternation, counted from z1.
                BlockState lock = ((z - z1) % 2 == 0) ? pal.lockerA : pal.lockerB;
                set(lvl, x1, y + 1, z, lock);
                set(lvl, x1, y + 2, z, lock);
                set(lvl, x1, y + 3, z, slabTop(pal.trimSlab));
                set(lvl, x2, y + 1, z, lock);
                set(lvl, x2, y + 2, z, lock);
                set(lvl, x2, y + 3, z, slabTop(pal.trimSlab));
            }
        }
    }

    /** Grid of lamp blocks in the ceiling, each with a hanging lantern below. */
    public static void ceilingLights(ServerLevel lvl, int x1, int z1, int x2, int z2, int y, Palette pal) {
        // Lamps go every 6 blocks, three in from the low edges. With x1 0 and x2 20, they land at
        // x 3, 9 and 15, and the same pattern applies along z. Each lamp has a hanging lantern
        // directly beneath it at y-1.
        for (int x = x1 + 3; x <= x2 - 2; x += 6) {
            for (int z = z1 + 3; z <= z2 - 2; z += 6) {
                set(lvl, x, y, z, pal.lampBlock);
                set(lvl, x, y - 1, z, lantern(true));
            }
        }
    }

    /** Carpet run — fills the given area with the palette carpet. */
    public static void carpetRun(ServerLevel lvl, int x1, int z1, int x2, int z2, int y, Palette pal) {
        // Fills the exact rectangle given, with no inset, at the single height y.
        fill(lvl, x1, y, z1, x2, y, z2, pal.carpet);
    }

    // ── Palette ───────────────────────────────────────────────────────────────

    public static class Palette {
        /**
         * These are public fields with no defaults. Each method reads only the fields it uses, so
         * those fields must be assigned before the method runs.
         */
        public BlockState wall;
        public BlockState trim;
        public BlockState accent;
        public BlockState quoin;
        public BlockState plinth;
        public BlockState floorMain;
        public BlockState floorHall;
        public BlockState carpet;
        public BlockState roof;
        public BlockState roofStair;
        public BlockState roofSlab;
        public BlockState glass;
        public BlockState glassAccent;
        public BlockState fence;
        public BlockState wallLow;
        public BlockState path;
        public BlockState pathAlt;
        public BlockState trimStair;
        public BlockState trimSlab;
        public BlockState deskStair;
        public BlockState chairStair;
        public BlockState deskSlab;
        public BlockState plank;
        public BlockState plankStair;
        public BlockState plankSlab;
        public BlockState board;
        public BlockState shelf;
        public BlockState lampBlock;
        public BlockState lockerA;
        public BlockState lockerB;
        public BlockState log;
        public BlockState leaves;
        public BlockState hedge;
        public BlockState flowerA;
        public BlockState flowerB;
        public BlockState ink;
    }
}
