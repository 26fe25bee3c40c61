// Stand-in for Palladium's CustomProjectile: only the members un_origin calls.
package net.threetag.palladium.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** Palladium's configurable projectile: deals its damage to the entity it hits (un_origin sets the damage). */
public class CustomProjectile extends ThrowableItemProjectile {
    public float damage = 3.0F;

    public CustomProjectile(EntityType<? extends CustomProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity owner = m_19749_();
        hit.m_82443_().m_6469_(owner != null ? m_269291_().m_269104_(this, owner) : m_269291_().m_269264_(), damage);
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Damage")) damage = tag.m_128457_("Damage");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Damage", damage);
    }
}
