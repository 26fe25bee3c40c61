// Stand-in for Minecraft's LightningBolt: only the members un_origin calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }

    /** Strikes once (5 damage to what stands within 3 blocks unless visual only), then goes. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ == 1 && !visualOnly && !m_9236_().m_5776_()) {
            for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82400_(3.0), Entity::m_6084_)) {
                e.m_6469_(m_269291_().m_269548_(), 5.0f);
            }
        }
        if (--life < 0) m_146870_();
    }

    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
}
