package com.fenveto.unorigin.school;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Keeps coordinates clear of the protected footprint of every built campus. */
public class ReservedAreas {

    /** Campus protection guard radius (blocks). */
    public static final double CAMPUS_GUARD = 150.0;

    /**
     * Height plays no part in this overload; only the two horizontal coordinates reach the (x, z)
     * check.
     */
    public static boolean blocked(ServerLevel level, BlockPos pos) {
        return blocked(level, pos.m_123341_(), pos.m_123343_());
    }

    /** True if (x,z) is inside a built campus footprint in this level. */
    public static boolean blocked(ServerLevel level, int x, int z) {
        MinecraftServer server = level.m_7654_();
        // With no server there is no campus data to read, so nothing counts as blocked.
        if (server == null) return false;
        String dim = level.m_46472_().m_135782_().toString();
        SchoolData data = SchoolData.get(server);
        for (String id : SchoolData.SCHOOL_IDS) {
            SchoolData.School s = data.school(id);
            if (!s.campusBuilt || !s.campusDim.equals(dim)) continue;
            double dx = x - s.campusX, dz = z - s.campusZ;
            // Squared distances avoid a sqrt, and a point exactly 150 blocks out still counts as
            // blocked.
            if (dx * dx + dz * dz <= CAMPUS_GUARD * CAMPUS_GUARD) return true;
        }
        return false;
    }

    /**
     * Push coords clear of any built campus: if within the guard radius plus a
     * margin, move them radially out onto that ring. Repeats up to 8 passes so
     * adjacent campuses resolve. Returns {x, z}.
     */
    public static int[] shift(ServerLevel level, int x, int z) {
        MinecraftServer server = level.m_7654_();
        if (server == null) return new int[]{x, z};
        String dim = level.m_46472_().m_135782_().toString();
        SchoolData data = SchoolData.get(server);
        int cx = x, cz = z;
        // Moving off one campus can land inside another, so passes repeat until none moves. After
        // 8 passes the last position is returned even if it is still inside a guard.
        for (int guard = 0; guard < 8; guard++) {
            boolean moved = false;
            for (String id : SchoolData.SCHOOL_IDS) {
                SchoolData.School s = data.school(id);
                if (!s.campusBuilt || !s.campusDim.equals(dim)) continue;
                double dx = cx - s.campusX, dz = cz - s.campusZ;
                double d2 = dx * dx + dz * dz;
                // need is 174. A point 100 blocks east of a campus at (0, 0) ends up at (174, 0).
                double need = CAMPUS_GUARD + 24;          // guard + margin
                if (d2 > need * need) continue;
                double d = Math.sqrt(d2);
                // At the exact centre d is 0 and dx / d would be NaN, so any point under a block
                // away is pushed along +x.
                if (d < 1) { dx = 1; dz = 0; d = 1; }
                cx = (int) Math.round(s.campusX + dx / d * need);
                cz = (int) Math.round(s.campusZ + dz / d * need);
                moved = true;
            }
            if (!moved) break;
        }
        return new int[]{cx, cz};
    }
}
