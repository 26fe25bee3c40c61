// Stand-in for Minecraft's TargetGoal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    protected double followDistance() { return mob.m_21133_(Attributes.f_22277_); }

    /** Keeps chasing while the target lives and stays within follow range. */
    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        double range = followDistance();
        return target != null && target.m_6084_() && mob.m_20280_(target) <= range * range;
    }

    @Override
    public void m_8041_() {
        if (!m_8045_()) mob.m_6710_(null);
    }
}
