/*
 * Moves a server-side crescent slash in straight steps until its travel budget, a 100-update life
 * or a block ends it. It damages living entities in a sweep whose width grows with the synced
 * size. configure sets owner, size, damage, pierce count, range and motion. Size, the vertical
 * flag and owner are synced, while damage, pierce, range, life and hitIds stay on the server. Each
 * update checks life, then range, then casts for blocks, sweeps entities, and finally moves or
 * shatters.
 */
package com.fenveto.unorigin.entity;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CrescentEntity extends Entity {
    private static final EntityDataAccessor<Boolean> DATA_VERT = SynchedEntityData.m_135353_(CrescentEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_SIZE = SynchedEntityData.m_135353_(CrescentEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER = SynchedEntityData.m_135353_(CrescentEntity.class, EntityDataSerializers.f_135041_);

    private float damage = 6f;
    /**
     * The default of 1 lets an unconfigured crescent strike two entities before shattering.
     */
    private int pierceLeft = 1;
    private double rangeLeft = 24.0;
    private int life = 0;
    private final Set<UUID> hitIds = new HashSet<>();

    public CrescentEntity(EntityType<?> type, Level world) {
        super(type, world);
        this.f_19794_ = true;
    }

    /**
     * pierce counts the hits beyond the first, and range is spent by the length of each step. A
     * null velocity keeps the current motion, and if that is near zero the first update ends the
     * crescent.
     */
    public void configure(UUID owner, float damage, float size, int pierce, double range, Vec3 velocity) {
        this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(owner));
        this.f_19804_.m_135381_(DATA_SIZE, size);
        this.damage = damage;
        this.pierceLeft = pierce;
        this.rangeLeft = range;
        if (velocity != null) this.m_20256_(velocity);
    }

    public float getCrescentSize() { return this.f_19804_.m_135370_(DATA_SIZE); }
    public void setVertical(boolean vertical) { this.f_19804_.m_135381_(DATA_VERT, vertical); }
    public boolean isVertical() { return this.f_19804_.m_135370_(DATA_VERT); }
    public UUID getOwnerId() { return this.f_19804_.m_135370_(DATA_OWNER).orElse(null); }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_SIZE, 1f);
        this.f_19804_.m_135372_(DATA_VERT, false);
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        life++;
        // This is a hard cap: the crescent ends on its 101st update whatever range remains.
        if (life > 100) { m_146870_(); return; }

        Vec3 vel = this.m_20184_();
        if (vel.m_82556_() < 0.01) { m_146870_(); return; }

        // Range is charged before moving, so the step that would exhaust it is never taken. With
        // range 24 and a step length of 2, the crescent moves 11 times and the 12th update brings
        // range to 0 and shatters it.
        rangeLeft -= vel.m_82553_();
        if (rangeLeft <= 0) { shatter(); return; }

        Vec3 from = this.m_20182_(), to = from.m_82549_(vel);
        HitResult bh = this.m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        double sweep = 0.35 + 0.35 * getCrescentSize(); // larger crescents sweep a wider area
        // Only living entities that are not the owner and not yet in hitIds qualify. The margin is
        // 0.7 at size 1 and 1.05 at size 2.
        for (Entity e : this.m_9236_().m_6249_(this, this.m_20191_().m_82369_(vel).m_82400_(sweep),
                en -> en.m_6084_() && en instanceof LivingEntity && !en.m_20148_().equals(getOwnerId())
                        && !hitIds.contains(en.m_20148_()))) {
            UUID oid = getOwnerId();
            Player op = oid == null ? null : this.m_9236_().m_46003_(oid);
            DamageSource src = op instanceof ServerPlayer sp
                    ? this.m_9236_().m_269111_().m_269075_(sp)
                    : this.m_9236_().m_269111_().m_269425_();
            e.m_6469_(src, damage);
            hitIds.add(e.m_20148_());
            // The hit that finds pierceLeft at 0 still lands; the crescent then shatters and the
            // remaining candidates are skipped.
            if (pierceLeft <= 0) { shatter(); return; }
            pierceLeft--;
        }

        // On a block stop the crescent moves to the ray's hit point, so the shatter burst appears
        // at the surface.
        if (bh.m_6662_() != HitResult.Type.MISS) {
            Vec3 endpoint = bh.m_82450_();
            this.m_6034_(endpoint.f_82479_, endpoint.f_82480_, endpoint.f_82481_);
            shatter(); return;
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // A trail particle appears on every even life value, that is every other update in flight.
        if (this.m_9236_() instanceof ServerLevel sl && life % 2 == 0)
            sl.m_8767_(ParticleTypes.f_123766_, m_20185_(), m_20186_(), m_20189_(), 1, 0, 0, 0, 0);
    }

    /**
     * Eight particles, spread wider horizontally than vertically, then m_146870_. Range-out,
     * pierce exhaustion and block hits all end here.
     */
    private void shatter() {
        if (this.m_9236_() instanceof ServerLevel sl)
            sl.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 8, 0.3, 0.2, 0.3, 0.08);
        m_146870_();
    }

    /**
     * Only size and damage round-trip through the tag, under CSize and CDmg. Everything else
     * resets to the field defaults.
     */
    @Override protected void m_7378_(CompoundTag t) {
        this.f_19804_.m_135381_(DATA_SIZE, t.m_128457_("CSize")); this.damage = t.m_128457_("CDmg");
    }
    @Override protected void m_7380_(CompoundTag t) {
        t.m_128350_("CSize", getCrescentSize()); t.m_128350_("CDmg", damage);
    }
}
