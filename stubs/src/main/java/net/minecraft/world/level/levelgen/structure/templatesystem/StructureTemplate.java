// Stand-in for Minecraft's StructureTemplate: only the members un_origin calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Block states at positions relative to the template's origin. */
public class StructureTemplate {
    public final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    public final int[] size = new int[3];

    /**
     * This ignores pivot and random and places no block entities, and Minecraft also returns false
     * for a template with no blocks.
     */
    public boolean m_230328_(ServerLevel level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockState s = e.getValue();
            for (StructureProcessor p : settings.m_74411_()) if (s != null) s = p.process(s);
            if (s != null) level.m_7731_(origin.m_7918_(e.getKey().m_123341_(), e.getKey().m_123342_(), e.getKey().m_123343_()), s, flags);
        }
        return true;
    }
}
