// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;
    private Vec3 heading = Vec3.f_82478_;
    private int ticksLeft;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
    }

    /** An idle mob sets off now and then (1 in 120 ticks), walking one way for 40 ticks. */
    @Override
    public boolean m_8036_() { return mob.m_5448_() == null && mob.m_217043_().m_188503_(120) == 0; }

    @Override
    public boolean m_8045_() { return mob.m_5448_() == null && ticksLeft > 0; }

    @Override
    public void m_8056_() {
        // Picks any heading and walks it for 40 ticks with no water or terrain check, whereas
        // Minecraft paths to a random nearby land spot.
        double angle = mob.m_217043_().m_188500_() * Math.PI * 2;
        heading = new Vec3(Math.cos(angle), 0, Math.sin(angle));
        ticksLeft = 40;
    }

    @Override
    public void m_8037_() {
        ticksLeft--;
        Vec3 step = heading.m_82490_(mob.m_21133_(Attributes.f_22279_) * speedModifier);
        mob.m_20256_(new Vec3(step.f_82479_, mob.m_20184_().f_82480_, step.f_82481_));
    }
}
