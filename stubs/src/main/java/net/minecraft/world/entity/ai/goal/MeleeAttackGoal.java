// Stand-in for Minecraft's MeleeAttackGoal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_();
    }

    /** Walks straight at the target and strikes once every 20 ticks when within reach. */
    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        // Reach is squared after adding. Two mobs 0.6 wide give (1.2 + 0.6)² = 3.24, where
        // Minecraft uses (0.6·2)² + 0.6 = 2.04.
        double reach = mob.m_20205_() * 2.0 + target.m_20205_();
        if (ticksUntilNextAttack > 0) ticksUntilNextAttack--;
        if (mob.m_20280_(target) <= reach * reach) {
            if (ticksUntilNextAttack == 0) {
                mob.m_7327_(target);
                ticksUntilNextAttack = 20;
            }
            return;
        }
        Vec3 dir = target.m_20182_().m_82546_(mob.m_20182_());
        Vec3 step = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_()
                .m_82490_(mob.m_21133_(Attributes.f_22279_) * speedModifier);
        mob.m_20256_(new Vec3(step.f_82479_, mob.m_20184_().f_82480_, step.f_82481_));
    }
}
