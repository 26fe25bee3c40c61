// Stand-in for Minecraft's Mob: only the members un_origin calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector(); // goalSelector
    public final GoalSelector f_21346_ = new GoalSelector(); // targetSelector
    private LivingEntity target;
    private boolean noAi, persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.m_5776_()) m_8099_();
    }

    protected void m_8099_() { }

    public static AttributeSupplier.Builder m_21552_() {
        return m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22268_(Attributes.f_22282_, 0.0);
    }

    /** Loads NoAI and PersistenceRequired as well as what Entity loads. */
    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        noAi = tag.m_128471_("NoAI");
        // A tag without PersistenceRequired keeps an earlier true here, whereas Minecraft's Mob
        // assigns the tag's value outright.
        persistenceRequired = persistenceRequired || tag.m_128471_("PersistenceRequired");
    }

    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }
    public boolean m_21525_() { return noAi; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public void m_21530_() { persistenceRequired = true; }
    public boolean m_21532_() { return persistenceRequired; }
    public boolean m_6785_(double distSqr) { return true; }

    /** Leaves when no player is within 128 blocks, unless it must persist. */
    public void m_6043_() {
        if (persistenceRequired) return;
        // Only the 128-block rule is kept here. Minecraft also despawns mobs in peaceful, and at
        // random beyond 32 blocks after long inactivity.
        Entity p = m_9236_().m_45930_(this, -1.0);
        if (p != null && m_20280_(p) > 128 * 128 && m_6785_(m_20280_(p))) m_146870_();
    }

    @Override
    public void m_8107_() {
        if (!m_9236_().m_5776_()) {
            m_6043_();
            if (m_213877_()) return;
        }
        if (!noAi && !m_9236_().m_5776_()) {
            if (target != null && !target.m_6084_()) target = null;
            f_21346_.m_25373_();
            f_21345_.m_25373_();
        }
        super.m_8107_();
    }

    public InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /**
     * Goes straight to m_6071_, whereas Minecraft first handles leads and name tags.
     */
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) { return m_6071_(player, hand); }

    public boolean m_7327_(Entity target) {
        return target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }
}
