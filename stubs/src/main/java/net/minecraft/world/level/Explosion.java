// Stand-in for Minecraft's Explosion: only the members un_origin calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Hurts living things within twice the radius (vanilla falloff, full exposure); breaks blocks unless NONE. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final Level.ExplosionInteraction interaction;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, Level.ExplosionInteraction interaction) {
        this.level = level; this.source = source; this.center = new Vec3(x, y, z); this.radius = radius; this.interaction = interaction;
    }

    public Entity m_252906_() { return source; }
    public Vec3 center() { return center; }

    public void explode() {
        double reach = radius * 2.0;
        for (LivingEntity e : level.m_45976_(LivingEntity.class, new AABB(center, center).m_82400_(reach))) {
            double impact = 1.0 - Math.sqrt(e.m_20182_().m_82557_(center)) / reach;
            if (impact <= 0) continue;
            // No knockback and no exposure check here, unlike the real explosion.
            e.m_6469_(level.m_269111_().m_269093_(this), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
        }
        if (interaction == Level.ExplosionInteraction.NONE) return;
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.m_274446_(center);
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++)
            if (dx * dx + dy * dy + dz * dz <= radius * radius) level.m_46961_(c.m_7918_(dx, dy, dz), true);
    }
}
