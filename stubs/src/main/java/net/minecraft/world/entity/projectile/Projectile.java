// Stand-in for Minecraft's Projectile: only the members un_origin calls.
package net.minecraft.world.entity.projectile;

import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity m_19749_() { return owner; }

    public void m_5602_(Entity owner) { this.owner = owner; }

    /** Sends the projectile along (x, y, z) at velocity, spread by inaccuracy, facing its flight. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        Vec3 motion = new Vec3(x, y, z).m_82541_()
                .m_82520_(r.nextGaussian() * 0.0075 * inaccuracy, r.nextGaussian() * 0.0075 * inaccuracy,
                        r.nextGaussian() * 0.0075 * inaccuracy)
                .m_82490_(velocity);
        m_20256_(motion);
        m_146922_((float) Math.toDegrees(Math.atan2(motion.f_82479_, motion.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(motion.f_82480_, Math.hypot(motion.f_82479_, motion.f_82481_))));
    }

    /** Shoots the way the rotation points, adding the shooter's own motion. */
    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double rad = Math.PI / 180.0;
        m_6686_(-Math.sin(yRot * rad) * Math.cos(xRot * rad), -Math.sin((xRot + roll) * rad),
                Math.cos(yRot * rad) * Math.cos(xRot * rad), velocity, inaccuracy);
        Vec3 s = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(s.f_82479_, shooter.m_20096_() ? 0.0 : s.f_82480_, s.f_82481_));
    }

    /** Flies one step: hits the nearest live, pickable entity on the way (ProjectileImpactEvent first), stops in solid blocks. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 from = m_20182_(), motion = m_20184_(), to = from.m_82549_(motion);
        EntityHitResult hit = ProjectileUtil.m_37287_(this, from, to, m_20191_().m_82369_(motion).m_82400_(1.0),
                e -> e != owner && e.m_6084_() && e.m_6087_(), from.m_82557_(to));
        if (hit != null) {
            if (!MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) {
                m_5790_(hit);
                m_146870_();
                return;
            }
            // A cancelled impact flies on with the motion the projectile has now.
            motion = m_20184_();
            to = from.m_82549_(motion);
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        checkInsideBlocks();
        if (m_213877_()) return;
        if (!m_9236_().m_8055_(BlockPos.m_274446_(to)).m_60795_()) {
            // A block hit posts the impact too, where the flight entered the block; a cancelled one leaves the projectile be.
            BlockHitResult wall = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (!MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, wall.m_6662_() == HitResult.Type.MISS
                    ? new BlockHitResult(to, Direction.UP, BlockPos.m_274446_(to), false) : wall))) m_146870_();
            return;
        }
        m_20256_(m_20068_() ? motion.m_82490_(0.99) : motion.m_82490_(0.99).m_82520_(0, -0.03, 0));
    }

    /** What hitting an entity does; the plain projectile only stops. */
    protected void m_5790_(EntityHitResult hit) {}
}
