// Stand-in for Minecraft's NearestAttackableTargetGoal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    private final Predicate<LivingEntity> selector;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, Predicate<LivingEntity> selector) {
        // mustReach is dropped and mustSee goes unchecked, whereas Minecraft tests reachability
        // and line of sight with them.
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.selector = selector == null ? e -> true : selector;
    }

    /** Without a target, every ~randomInterval ticks looks for the nearest matching one in follow range. */
    @Override
    public boolean m_8036_() {
        // Minecraft's goal searches even while the mob already has a target.
        if (mob.m_5448_() != null) return false;
        if (randomInterval > 0 && mob.m_217043_().m_188503_(randomInterval) != 0) return false;
        double range = followDistance(), best = range * range;
        target = null;
        for (T e : mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82400_(range),
                e -> e != mob && e.m_6084_() && selector.test(e))) {
            double d = mob.m_20280_(e);
            if (d <= best) { best = d; target = e; }
        }
        return target != null;
    }

    @Override
    public void m_8056_() { mob.m_6710_(target); }
}
