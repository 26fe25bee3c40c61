// Stand-in for Minecraft's FloatGoal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) { this.mob = mob; }

    @Override
    public boolean m_8036_() { return mob.m_9236_().m_8055_(mob.m_20183_()).m_60713_(Blocks.f_49990_); }

    /**
     * Adds 0.04 upward speed each tick, whereas Minecraft makes the mob jump on 80% of ticks.
     */
    @Override
    public void m_8037_() { mob.m_20256_(mob.m_20184_().m_82520_(0, 0.04, 0)); }
}
