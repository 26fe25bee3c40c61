package com.fenveto.unorigin.school;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Room interiors, furniture and campus set pieces, built through
 * {@link CampusParts}.
 *
 * <p>Signs are flat letters in a simplified 3x5 block font.
 */
public class CampusRooms {

    /** 3x5 block font: one rows-of-chars recipe per supported letter. */
    private static final Map<Character, String[]> FONT = new HashMap<>();

    static {
        // Keys are uppercase only and lookup is by exact char, so words must be upper-cased first.
        // Every glyph is five rows of three chars, and letters() indexes them without bounds
        // checks.
        FONT.put('A', new String[]{"###", "#.#", "###", "#.#", "#.#"});
        FONT.put('E', new String[]{"###", "#..", "###", "#..", "###"});
        FONT.put('G', new String[]{"###", "#..", "#.#", "#.#", "###"});
        FONT.put('I', new String[]{"###", ".#.", ".#.", ".#.", "###"});
        FONT.put('L', new String[]{"#..", "#..", "#..", "#..", "###"});
        FONT.put('N', new String[]{"#.#", "###", "###", "###", "#.#"});
        FONT.put('O', new String[]{"###", "#.#", "#.#", "#.#", "###"});
        FONT.put('S', new String[]{"###", "#..", "###", "..#", "###"});
        FONT.put('T', new String[]{"###", ".#.", ".#.", ".#.", ".#."});
        FONT.put('W', new String[]{"#.#", "#.#", "###", "###", "#.#"});
        FONT.put('H', new String[]{"#.#", "#.#", "###", "#.#", "#.#"});
        FONT.put('K', new String[]{"#.#", "#.#", "##.", "#.#", "#.#"});
        FONT.put('Y', new String[]{"#.#", "#.#", ".#.", ".#.", ".#."});
    }

    /** Write a word as flat 3x5 letters on the plane perp to +Z at fixed z. */
    public static void letters(ServerLevel level, String word, int left, int top, int z, BlockState ink) {
        for (int i = 0; i < word.length(); i++) {
            String[] glyph = FONT.get(word.charAt(i));
            // Characters with no glyph, such as lowercase letters or spaces, draw nothing but
            // still take up a 4-block slot.
            if (glyph == null) continue;
            int x = left + (word.length() - 1 - i) * 4;
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if (glyph[row].charAt(col) == '#') {
                        // Columns are mirrored too, so the word reads left to right for a viewer
                        // with +X on their left, that is, one looking toward +Z.
                        CampusParts.set(level, x + (2 - col), top - row, z, ink);
                    }
                }
            }
        }
    }

    /**
     * Width in blocks of what letters() covers, counting every character, including ones with no
     * glyph. Three letters give 3*4-1 = 11, because the last gap is not drawn.
     */
    public static int lettersWidth(String word) {
        return word.length() * 4 - 1;
    }

    /** A two-block bed whose foot sits at (x,y,z), head toward the facing. */
    public static void bed(ServerLevel level, int x, int y, int z, Direction face, BlockState bedBlock) {
        BlockState foot = bedBlock.m_61124_(BlockStateProperties.f_61374_, face)
                .m_61124_(BlockStateProperties.f_61391_, BedPart.FOOT);
        BlockState head = bedBlock.m_61124_(BlockStateProperties.f_61374_, face)
                .m_61124_(BlockStateProperties.f_61391_, BedPart.HEAD);
        CampusParts.set(level, x, y, z, foot);
        // The head is set beside the foot, offset by face's m_122429_ and m_122431_ values; both
        // halves share the same facing.
        CampusParts.set(level, x + face.m_122429_(), y, z + face.m_122431_(), head);
    }

    /** A door facing the given direction with its lower half at (x,y,z). */
    public static void door(ServerLevel level, int x, int y, int z, Direction face, BlockState doorBlock) {
        CampusParts.set(level, x, y, z, doorBlock.m_61124_(BlockStateProperties.f_61374_, face)
                .m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER));
        CampusParts.set(level, x, y + 1, z, doorBlock.m_61124_(BlockStateProperties.f_61374_, face)
                .m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER));
    }

    /** Classroom: up to three pods of stair desks, a board wall and a shelf wall. */
    public static void classroom(ServerLevel level, int minX, int minZ, int maxX, int maxZ, int y,
                                 CampusParts.Palette p) {
        CampusParts.fill(level, minX, y, minZ, maxX, y, maxZ, p.floorMain);
        CampusParts.fill(level, minX, y + 1, minZ, maxX, y + 3, minZ, p.board);
        // Trim caps both ends of the board wall. It must follow the board fill, or the board would
        // overwrite it.
        CampusParts.fill(level, minX, y + 1, minZ, minX, y + 3, minZ, p.trim);
        CampusParts.fill(level, maxX, y + 1, minZ, maxX, y + 3, minZ, p.trim);
        CampusParts.set(level, minX + 1, y + 1, minZ + 1, Blocks.f_50624_.m_49966_());

        // Front, middle and back pods: stair benches facing the board.
        for (int pod = 0; pod < 3; pod++) {
            int z = minZ + 3 + pod * 3;
            // Each pod has a desk row at z and a chair row at z+1, and the chair row must stay in
            // front of the back shelf wall at maxZ. With minZ=0 and maxZ=10, pods sit at z=3 and
            // z=6. A third at z=9 would put chairs on row 10, so the loop stops.
            if (z + 1 > maxZ - 1) break;
            // Desks come in pairs at x and x+1, with one chair behind x. Starting at minX+2 and
            // stopping at maxX-2 keeps x+1 off the east wall.
            for (int x = minX + 2; x <= maxX - 2; x += 3) {
                CampusParts.set(level, x, y + 1, z, CampusParts.stair(p.deskStair, Direction.NORTH));
                CampusParts.set(level, x + 1, y + 1, z, CampusParts.stair(p.deskStair, Direction.NORTH));
                CampusParts.set(level, x, y + 1, z + 1, CampusParts.stair(p.chairStair, Direction.NORTH));
            }
        }
        // Shelf wall across the back.
        for (int x = minX + 1; x <= maxX - 1; x += 2) {
            CampusParts.set(level, x, y + 1, maxZ, p.shelf);
            CampusParts.set(level, x, y + 2, maxZ, p.shelf);
        }
        CampusParts.ceilingLights(level, minX, minZ, maxX, maxZ, y + 4, p);
    }

    /** Library: lined walls and a central reading grid. */
    public static void library(ServerLevel level, int minX, int minZ, int maxX, int maxZ, int y,
                               CampusParts.Palette p) {
        library(level, minX, minZ, maxX, maxZ, y, p, false);
    }

    /**
     * Library with an explicit entrance wall: shelving wraps the perimeter and
     * leaves a three-wide doorway in the south wall if {@code doorSouth},
     * otherwise in the north wall.
     */
    public static void library(ServerLevel level, int minX, int minZ, int maxX, int maxZ, int y,
                               CampusParts.Palette p, boolean doorSouth) {
        CampusParts.fill(level, minX, y, minZ, maxX, y, maxZ, p.floorMain);
        CampusParts.carpetRun(level, minX + 2, minZ + 2, maxX - 2, maxZ - 2, y + 1, p);
        // Java integer division truncates toward zero, so for negative coordinates the centre
        // rounds toward the east. For example, (-5+0)/2 = -2.
        int midX = (minX + maxX) / 2;
        int entryZ = doorSouth ? maxZ : minZ;
        int backZ = doorSouth ? minZ : maxZ;
        for (int x = minX; x <= maxX; x++) {
            if (x < midX - 1 || x > midX + 1) { // doorway
                CampusParts.fill(level, x, y + 1, entryZ, x, y + 3, entryZ, p.shelf);
            }
            CampusParts.fill(level, x, y + 1, backZ, x, y + 3, backZ, p.shelf);
        }
        // Clears the doorway even if something already stood there; the skip above only avoids
        // placing shelves in it.
        CampusParts.air(level, midX - 1, y + 1, entryZ, midX + 1, y + 3, entryZ);
        // Side walls stop one block short of each end, leaving the corners and the doorway row to
        // the loop above.
        for (int z = minZ + 1; z <= maxZ - 1; z++) {
            CampusParts.fill(level, minX, y + 1, z, minX, y + 3, z, p.shelf);
            CampusParts.fill(level, maxX, y + 1, z, maxX, y + 3, z, p.shelf);
        }
        // Reading grid of east-west tables with a chair on each side.
        for (int z = minZ + 3; z <= maxZ - 3; z += 5) {
            // Each table spans x..x+2. The bound maxX-4 keeps the far end at maxX-2 or less, one
            // clear block from the east shelving.
            for (int x = minX + 3; x <= maxX - 4; x += 6) {
                CampusParts.fill(level, x, y + 1, z, x + 2, y + 1, z, CampusParts.slabTop(p.deskSlab));
                // Chairs sit diagonally: one north of the table's west end, one south of its east
                // end.
                CampusParts.set(level, x, y + 1, z - 1, CampusParts.stair(p.chairStair, Direction.NORTH));
                CampusParts.set(level, x + 2, y + 1, z + 1, CampusParts.stair(p.chairStair, Direction.SOUTH));
                CampusParts.set(level, x + 1, y + 2, z, Blocks.f_50681_.m_49966_());
            }
        }
        CampusParts.ceilingLights(level, minX, minZ, maxX, maxZ, y + 4, p);
    }

    /** Infirmary: a row of beds with bedside blocks and a checkup station. */
    public static void infirmary(ServerLevel level, int minX, int minZ, int maxX, int maxZ, int y,
                                 CampusParts.Palette p) {
        CampusParts.fill(level, minX, y, minZ, maxX, y, maxZ, Blocks.f_50472_.m_49966_());
        // Beds repeat every 4 blocks, each with a bedside block at x-1. The divider column at x+2
        // runs from minZ+1 to minZ+4 and is three high; x <= maxX-3 keeps it at maxX-1 or less.
        for (int x = minX + 2; x <= maxX - 3; x += 4) {
            bed(level, x, y + 1, minZ + 2, Direction.SOUTH, Blocks.f_50066_.m_49966_());
            CampusParts.fill(level, x + 2, y + 1, minZ + 1, x + 2, y + 3, minZ + 4,
                    Blocks.f_50041_.m_49966_());
            CampusParts.set(level, x - 1, y + 1, minZ + 2, Blocks.f_50087_.m_49966_());
        }
        CampusParts.fill(level, minX + 1, y + 1, maxZ - 1, minX + 3, y + 1, maxZ - 1,
                CampusParts.slabTop(p.deskSlab));
        CampusParts.set(level, minX + 2, y + 1, maxZ - 2, CampusParts.stair(p.chairStair, Direction.NORTH));
        CampusParts.set(level, maxX - 2, y + 1, maxZ - 1, Blocks.f_50255_.m_49966_());
        CampusParts.set(level, maxX - 1, y + 1, maxZ - 1, Blocks.f_50256_.m_49966_());
        CampusParts.ceilingLights(level, minX, minZ, maxX, maxZ, y + 4, p);
    }

    /** Office: desk facing the door with chairs, and a shelf wall at the back. */
    public static void office(ServerLevel level, int minX, int minZ, int maxX, int maxZ, int y,
                              CampusParts.Palette p) {
        CampusParts.fill(level, minX, y, minZ, maxX, y, maxZ, p.plank);
        // Clears a doorway three wide and three high at the centre of the minZ wall.
        CampusParts.air(level, (minX + maxX) / 2 - 1, y + 1, minZ, (minX + maxX) / 2 + 1, y + 3, minZ);
        CampusParts.carpetRun(level, minX + 1, minZ + 1, maxX - 1, maxZ - 1, y + 1, p);
        int desk = (minX + maxX) / 2;
        CampusParts.fill(level, desk - 1, y + 1, minZ + 2, desk + 1, y + 1, minZ + 2,
                CampusParts.slabTop(p.deskSlab));
        CampusParts.set(level, desk, y + 1, minZ + 1, CampusParts.stair(p.chairStair, Direction.SOUTH));
        CampusParts.set(level, desk - 1, y + 1, minZ + 3, CampusParts.stair(p.chairStair, Direction.NORTH));
        CampusParts.set(level, desk + 1, y + 1, minZ + 3, CampusParts.stair(p.chairStair, Direction.NORTH));
        CampusParts.set(level, desk - 1, y + 2, minZ + 2, Blocks.f_152482_.m_49966_());
        for (int x = minX + 1; x <= maxX - 1; x += 2) {
            CampusParts.fill(level, x, y + 1, maxZ, x, y + 3, maxZ, p.shelf);
        }
        CampusParts.ceilingLights(level, minX, minZ, maxX, maxZ, y + 4, p);
    }

    /** Dorm room: a bed in the north half, a study desk in the south half, split by a wall. */
    public static void dormRoom(ServerLevel level, int minX, int minZ, int maxX, int maxZ, int y,
                                CampusParts.Palette p, BlockState bedBlock) {
        CampusParts.fill(level, minX, y, minZ, maxX, y, maxZ, p.plank);
        CampusParts.fill(level, minX, y + 1, minZ + (maxZ - minZ) / 2, maxX, y + 4,
                minZ + (maxZ - minZ) / 2, p.trim); // dividing wall with a doorway
        // The doorway is cut after the wall fill. It is two wide at minX+2..minX+3 and three high,
        // leaving the wall's top row at y+4 intact.
        CampusParts.air(level, minX + 2, y + 1, minZ + (maxZ - minZ) / 2, minX + 3, y + 3,
                minZ + (maxZ - minZ) / 2);
        // This is the same row as the wall above. With minZ=0 and maxZ=9 it is 4, so the bed side
        // uses rows 1 to 3 and the desk side rows 5 to 8.
        int mid = minZ + (maxZ - minZ) / 2;

        // North half: bed, bedside block, carpet and lantern.
        bed(level, minX + 1, y + 1, minZ + 1, Direction.SOUTH, bedBlock);
        CampusParts.set(level, maxX - 1, y + 1, minZ + 1, Blocks.f_50087_.m_49966_());
        CampusParts.carpetRun(level, minX + 2, minZ + 2, maxX - 2, minZ + 3, y + 1, p);
        // Lanterns hang at y+4, the same height as the top of the dividing wall.
        CampusParts.set(level, (minX + maxX) / 2, y + 4, minZ + 2, CampusParts.lantern(true));

        // South half: desk with a chair, a shelf, carpet and lantern.
        CampusParts.set(level, maxX - 1, y + 1, mid + 1, CampusParts.slabTop(p.deskSlab));
        CampusParts.set(level, maxX - 1, y + 2, mid + 1, Blocks.f_152482_.m_49966_());
        CampusParts.set(level, maxX - 1, y + 1, mid + 2, CampusParts.stair(p.chairStair, Direction.NORTH));
        CampusParts.set(level, minX + 1, y + 1, maxZ - 1, p.shelf);
        CampusParts.carpetRun(level, minX + 2, mid + 2, maxX - 2, mid + 3, y + 1, p);
        CampusParts.set(level, (minX + maxX) / 2, y + 4, mid + 2, CampusParts.lantern(true));
    }

    /** Common room: an alcove against the east wall with a row of seats facing it. */
    public static void commonRoom(ServerLevel level, int minX, int minZ, int maxX, int maxZ, int y,
                                  CampusParts.Palette p) {
        CampusParts.fill(level, minX, y, minZ, maxX, y, maxZ, p.plank);
        CampusParts.carpetRun(level, minX + 2, minZ + 2, maxX - 2, maxZ - 2, y + 1, p);
        int midZ = (minZ + maxZ) / 2;
        int stageX = (minX + maxX) / 2;
        // Two-deep wall block against the east wall with an opening in front.
        CampusParts.fill(level, maxX, y + 1, midZ - 2, maxX, y + 4, midZ + 2, Blocks.f_50076_.m_49966_());
        CampusParts.fill(level, maxX - 1, y + 1, midZ - 2, maxX - 1, y + 4, midZ + 2,
                Blocks.f_50076_.m_49966_());
        // The front layer is opened three wide and two high, leaving the layer at maxX as the back
        // of the alcove. The block set next fills the centre of that opening.
        CampusParts.air(level, maxX - 1, y + 1, midZ - 1, maxX - 1, y + 2, midZ + 1);
        CampusParts.set(level, maxX - 1, y + 1, midZ, Blocks.f_50683_.m_49966_());
        // Row of seats facing the east wall.
        for (int z = midZ - 2; z <= midZ + 2; z++) {
            CampusParts.set(level, maxX - 3, y + 1, z, CampusParts.stair(p.chairStair, Direction.EAST));
        }
        CampusParts.set(level, maxX - 5, y + 1, midZ - 1, CampusParts.slabTop(p.deskSlab));
        CampusParts.set(level, maxX - 5, y + 1, midZ + 1, CampusParts.slabTop(p.deskSlab));
        // Shelves sit five blocks either side of the centre. They stay clear of the end walls only
        // when maxX - minX is 12 or more.
        CampusParts.set(level, stageX - 5, y + 1, minZ + 1, p.shelf);
        CampusParts.set(level, stageX + 5, y + 1, minZ + 1, p.shelf);
        CampusParts.ceilingLights(level, minX, minZ, maxX, maxZ, y + 4, p);
    }

    /** Study room: paired desks with chairs along the north wall. */
    public static void studyRoom(ServerLevel level, int minX, int minZ, int maxX, int maxZ, int y,
                                 CampusParts.Palette p) {
        CampusParts.fill(level, minX, y, minZ, maxX, y, maxZ, p.plank);
        CampusParts.carpetRun(level, minX + 2, minZ + 2, maxX - 2, maxZ - 2, y + 1, p);
        // The bound tests x+1 so that both blocks of each desk pair stay at or before maxX-2.
        for (int x = minX + 5; x + 1 <= maxX - 2; x += 6) {
            CampusParts.fill(level, x, y + 1, minZ + 1, x + 1, y + 1, minZ + 1,
                    CampusParts.slabTop(p.deskSlab));
            CampusParts.set(level, x, y + 1, minZ + 2, CampusParts.stair(p.chairStair, Direction.NORTH));
            CampusParts.set(level, x + 1, y + 1, minZ + 2, CampusParts.stair(p.chairStair, Direction.NORTH));
            CampusParts.set(level, x, y + 2, minZ + 1, Blocks.f_50681_.m_49966_());
        }
        for (int x = minX + 6; x <= maxX - 3; x += 8) {
            CampusParts.set(level, x, y + 1, maxZ - 1, p.shelf);
        }
        CampusParts.ceilingLights(level, minX, minZ, maxX, maxZ, y + 4, p);
    }

    /** A lamp post: trim pole, lamp and a capping slab. */
    public static void lampPost(ServerLevel level, int x, int y, int z, CampusParts.Palette p) {
        CampusParts.fill(level, x, y + 1, z, x, y + 3, z, p.trim);
        CampusParts.set(level, x, y + 4, z, p.lampBlock);
        CampusParts.set(level, x, y + 5, z, CampusParts.slabTop(p.trimSlab));
    }

    /** A small tree with persistent leaves. */
    public static void treeOak(ServerLevel level, int x, int y, int z) {
        CampusParts.fill(level, x, y + 1, z, x, y + 5, z, Blocks.f_49999_.m_49966_());
        CampusParts.fill(level, x - 2, y + 4, z - 2, x + 2, y + 5, z + 2,
                Blocks.f_50050_.m_49966_().m_61124_(BlockStateProperties.f_61447_, true));
        CampusParts.fill(level, x - 1, y + 6, z - 1, x + 1, y + 6, z + 1,
                Blocks.f_50050_.m_49966_().m_61124_(BlockStateProperties.f_61447_, true));
        // The trunk is placed again after the leaf fills, which cover the trunk column at y+4 and
        // y+5. If this step moved earlier, leaves would be left inside the trunk.
        CampusParts.fill(level, x, y + 1, z, x, y + 5, z, Blocks.f_49999_.m_49966_()); // re-stamp trunk
    }

    /** A taller tree with a pointed crown of persistent leaves. */
    public static void treeDark(ServerLevel level, int x, int y, int z) {
        CampusParts.fill(level, x, y + 1, z, x, y + 6, z, Blocks.f_50000_.m_49966_());
        CampusParts.fill(level, x - 2, y + 4, z - 2, x + 2, y + 4, z + 2,
                Blocks.f_50051_.m_49966_().m_61124_(BlockStateProperties.f_61447_, true));
        CampusParts.fill(level, x - 1, y + 5, z - 1, x + 1, y + 6, z + 1,
                Blocks.f_50051_.m_49966_().m_61124_(BlockStateProperties.f_61447_, true));
        CampusParts.set(level, x, y + 7, z, Blocks.f_50051_.m_49966_()
                .m_61124_(BlockStateProperties.f_61447_, true));
        // As in treeOak, the leaf layers at y+4 to y+6 overwrite the trunk, so the trunk must be
        // placed again last.
        CampusParts.fill(level, x, y + 1, z, x, y + 6, z, Blocks.f_50000_.m_49966_());
    }

    /** Clipped hedge run lining a path. */
    public static void hedgeRun(ServerLevel level, int x1, int z1, int x2, int z2, int y,
                                CampusParts.Palette p) {
        CampusParts.fill(level, x1, y + 1, z1, x2, y + 2, z2, p.hedge);
    }

    /** Flower bed in a checkerboard of the palette's two flowers. */
    public static void flowerBed(ServerLevel level, int x1, int z1, int x2, int z2, int y,
                                 CampusParts.Palette p) {
        CampusParts.fill(level, x1, y, z1, x2, y, z2, Blocks.f_50440_.m_49966_());
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                // Java's % keeps the sign, so odd sums at negative coordinates give -1. That is
                // still non-zero, so the checkerboard stays consistent across zero.
                CampusParts.set(level, x, y + 1, z, ((x + z) % 2 == 0) ? p.flowerA : p.flowerB);
            }
        }
    }

    /** A bench of stair seats, running across the facing direction. */
    public static void bench(ServerLevel level, int x, int y, int z, Direction along, int length,
                             CampusParts.Palette p) {
        for (int i = 0; i < length; i++) {
            // When along's m_122431_ is non-zero, the bench runs along +X; otherwise it runs along
            // +Z. A length of zero or less places nothing.
            int bx = along.m_122431_() != 0 ? x + i : x;
            int bz = along.m_122431_() != 0 ? z : z + i;
            CampusParts.set(level, bx, y + 1, bz, CampusParts.stair(p.chairStair, along));
        }
    }

    /** Fountain: rimmed basin, central pedestal with a water spout and corner lamps. */
    public static void fountain(ServerLevel level, int cx, int y, int cz, CampusParts.Palette p) {
        CampusParts.fill(level, cx - 3, y, cz - 3, cx + 3, y, cz + 3, p.trim);
        CampusParts.ring(level, cx - 3, y + 1, cz - 3, cx + 3, cz + 3, p.trim);
        // Water replaces the inner 5x5 of the trim floor, leaving a one-block trim border at y. It
        // must come after the floor fill, or the floor would cover it.
        CampusParts.fill(level, cx - 2, y, cz - 2, cx + 2, y, cz + 2, Blocks.f_49990_.m_49966_());
        CampusParts.fill(level, cx - 1, y + 1, cz - 1, cx + 1, y + 2, cz + 1, p.trim); // pedestal
        CampusParts.set(level, cx, y + 3, cz, Blocks.f_49990_.m_49966_());
        CampusParts.set(level, cx - 3, y + 2, cz - 3, p.lampBlock);
        CampusParts.set(level, cx + 3, y + 2, cz - 3, p.lampBlock);
        CampusParts.set(level, cx - 3, y + 2, cz + 3, p.lampBlock);
        CampusParts.set(level, cx + 3, y + 2, cz + 3, p.lampBlock);
    }

    /**
     * Floor inlay of concentric diamond rings in the palette's ink, accent and
     * pathAlt tones, centred on (cx, cz).
     */
    public static void crestInlay(ServerLevel level, int cx, int y, int cz, CampusParts.Palette p) {
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // Cells with d of 0..1 use ink, 2..3 use accent and 4..5 use pathAlt. Corners of
                // the 9x9 square, such as (4,4) with d=8, are skipped, which leaves 57 cells.
                int d = Math.abs(x) + Math.abs(z); // Manhattan distance -> concentric diamond
                if (d > 5) continue;
                BlockState s = d <= 1 ? p.ink : d <= 3 ? p.accent : p.pathAlt;
                CampusParts.set(level, cx + x, y, cz + z, s);
            }
        }
    }

    /**
     * Monument: a stepped plinth carrying a spire (accent body, ink point) with a
     * lamp on top and two corner lamps.
     */
    public static void monument(ServerLevel level, int cx, int y, int cz, CampusParts.Palette p) {
        // two-step plinth
        CampusParts.fill(level, cx - 3, y, cz - 3, cx + 3, y, cz + 3, p.pathAlt);
        // Each tier narrows by one block per side: a 7x7 plinth, a 5x5 step, a 3x3 spire, then a
        // single column with the lamp at y+9.
        CampusParts.fill(level, cx - 2, y + 1, cz - 2, cx + 2, y + 1, cz + 2, p.trim);
        // tapering spire + light top
        CampusParts.fill(level, cx - 1, y + 2, cz - 1, cx + 1, y + 4, cz + 1, p.accent);
        CampusParts.fill(level, cx, y + 5, cz, cx, y + 8, cz, p.ink);
        CampusParts.set(level, cx, y + 9, cz, p.lampBlock);
        // two corner lamps
        CampusParts.set(level, cx - 2, y + 2, cz - 2, p.lampBlock);
        CampusParts.set(level, cx + 2, y + 2, cz + 2, p.lampBlock);
    }

    /**
     * A covered walk: path floor, trim pillars every four blocks along both
     * edges, cleared openings just past both ends, and a roof slab above.
     */
    public static void coveredWalk(ServerLevel level, int minX, int minZ, int maxX, int maxZ, int y,
                                   CampusParts.Palette p, boolean horizontal) {
        CampusParts.fill(level, minX, y, minZ, maxX, y, maxZ, p.path);
        if (horizontal) {
            // clear the openings at both ends
            CampusParts.air(level, minX - 1, y + 1, minZ + 1, minX - 1, y + 3, maxZ - 1);
            CampusParts.air(level, maxX + 1, y + 1, minZ + 1, maxX + 1, y + 3, maxZ - 1);
            // Pillars start at the min end and repeat every 4, so the max end gets one only when
            // the length is a multiple of 4. For example, minX=0 and maxX=10 puts pillars at 0, 4
            // and 8.
            for (int sx = minX; sx <= maxX; sx += 4) {
                CampusParts.fill(level, sx, y + 1, minZ, sx, y + 3, minZ, p.trim);
                CampusParts.fill(level, sx, y + 1, maxZ, sx, y + 3, maxZ, p.trim);
            }
        } else {
            CampusParts.air(level, minX + 1, y + 1, minZ - 1, maxX - 1, y + 3, minZ - 1);
            CampusParts.air(level, minX + 1, y + 1, maxZ + 1, maxX - 1, y + 3, maxZ + 1);
            for (int sz = minZ; sz <= maxZ; sz += 4) {
                CampusParts.fill(level, minX, y + 1, sz, minX, y + 3, sz, p.trim);
                CampusParts.fill(level, maxX, y + 1, sz, maxX, y + 3, sz, p.trim);
            }
        }
        // roof slab over the whole run
        CampusParts.fill(level, minX, y + 4, minZ, maxX, y + 4, maxZ, p.roofSlab);
    }

    /** Training yard props: a grid of armor stands queued for spawning. */
    public static void trainingDummies(ServerLevel level, int minX, int minZ, int maxX, int maxZ, int y) {
        for (int x = minX; x <= maxX; x += 4) {
            for (int z = minZ; z <= maxZ; z += 6) {
                ArmorStand stand = EntityType.f_20529_.m_20615_(level);
                if (stand == null) continue;
                // The stand is only created here; CampusQueue places it later at the block centre
                // (+0.5), one block above y. A null from creation skips that grid point.
                CampusQueue.enqueueEntity(level, stand, x + 0.5, y + 1, z + 0.5, 180f);
            }
        }
    }
}
