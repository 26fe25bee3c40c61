// Stand-in for Minecraft's FallingBlockEntity: only the members un_origin calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FallingBlockEntity extends Entity {
    public int f_31942_;
    private BlockState blockState = Blocks.f_50069_.m_49966_();
    private float fallDamagePerDistance;
    private int fallDamageMax;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Lifts the block at pos into a new falling block entity, leaving air behind. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.f_20450_, level);
        entity.blockState = state;
        entity.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        // Always leaves air, whereas Minecraft leaves water when the lifted block was waterlogged.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(entity);
        return entity;
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) { f_31942_ = tag.m_128451_("Time"); }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128405_("Time", f_31942_); }

    /** Falls (unless it has no gravity) and sets its block down on the first solid block it meets. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (++f_31942_ > 600) { m_146870_(); return; }
        Vec3 motion = m_20068_() ? m_20184_() : m_20184_().m_82520_(0, -0.04, 0);
        Vec3 to = m_20182_().m_82549_(motion);
        BlockPos at = BlockPos.m_274446_(to);
        if (!m_9236_().m_8055_(at).m_60795_()) {
            // Lands by placing the block above the first non-air position ahead. Minecraft places
            // it at its own position and drops an item if placing fails.
            m_9236_().m_7731_(at.m_7494_(), blockState, 3);
            m_146870_();
            return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        m_20256_(motion.m_82490_(0.98));
    }

    public BlockState m_31980_() { return blockState; }

    public void m_149656_(float fallDamagePerDistance, int fallDamageMax) {
        this.fallDamagePerDistance = fallDamagePerDistance;
        this.fallDamageMax = fallDamageMax;
    }
}
