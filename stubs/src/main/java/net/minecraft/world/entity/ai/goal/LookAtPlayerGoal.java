// Stand-in for Minecraft's LookAtPlayerGoal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    protected LivingEntity lookAt;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
    }

    /** Picks the nearest entity of the type within lookDistance. */
    @Override
    public boolean m_8036_() {
        // Searches on every call, whereas Minecraft's goal starts only with a 2% chance by default
        // and then looks for 40 to 79 ticks.
        lookAt = null;
        double best = lookDistance * lookDistance;
        for (LivingEntity e : mob.m_9236_().m_6443_(lookAtType, mob.m_20191_().m_82400_(lookDistance), e -> e != mob)) {
            double d = mob.m_20280_(e);
            if (d <= best) { best = d; lookAt = e; }
        }
        return lookAt != null;
    }

    @Override
    public void m_8037_() {
        Vec3 d = lookAt.m_20182_().m_82546_(mob.m_20182_());
        mob.m_146922_((float) Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90f);
    }
}
