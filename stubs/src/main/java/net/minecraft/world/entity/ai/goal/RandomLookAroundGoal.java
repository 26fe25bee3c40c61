// Stand-in for Minecraft's RandomLookAroundGoal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private float targetYaw;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) { this.mob = mob; }

    /** Now and then (2% of ticks) the mob turns to a random heading over 20 ticks. */
    @Override
    public boolean m_8036_() { return mob.m_217043_().m_188501_() < 0.02f; }

    @Override
    public boolean m_8045_() { return lookTime > 0; }

    @Override
    public void m_8056_() {
        targetYaw = mob.m_217043_().m_188501_() * 360f;
        lookTime = 20;
    }

    @Override
    public void m_8037_() {
        lookTime--;
        mob.m_146922_(mob.m_146908_() + (targetYaw - mob.m_146908_()) * 0.2f);
    }
}
