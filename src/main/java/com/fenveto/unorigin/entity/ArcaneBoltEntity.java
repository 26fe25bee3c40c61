/*
 * Advances a bolt through the level on the server and bursts it on the first living entity or
 * solid block in its path, damaging and pushing every living entity nearby except the owner. Size
 * and owner sit in synched data; damage, burst radius and age are plain fields. configure sets all
 * of them after construction, and until then the defaults hold. Each call to m_8119_ checks age
 * and speed, then entities, then blocks, and otherwise steps forward by the full velocity.
 */
package com.fenveto.unorigin.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ArcaneBoltEntity extends Entity {

    /**
     * Registered default is 0.6, set in m_8097_; written under "BSize" by m_7380_.
     */
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(ArcaneBoltEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(ArcaneBoltEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Persisted under "BDmg"; burstRadius and life are not among the saved keys.
     */
    private float damage = 5f;
    private float burstRadius = 1.2f;
    /**
     * Incremented before the age check, so the bolt is removed on its 321st server call of
     * m_8119_.
     */
    private int life = 0;

    public ArcaneBoltEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public void configure(UUID owner, float damage, float size, float burstRadius, Vec3 velocity) {
        // A null owner stores an empty Optional, so getOwnerId returns null and the owner filters
        // then compare each UUID against null.
        this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(owner));
        this.f_19804_.m_135381_(DATA_SIZE, size);
        this.damage = damage;
        this.burstRadius = burstRadius;
        // With a null velocity the current motion is kept; if that is below the speed threshold,
        // the bolt is removed on its first server tick.
        if (velocity != null) this.m_20256_(velocity);
    }

    public float getBoltSize() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    public UUID getOwnerId() {
        return this.f_19804_.m_135370_(DATA_OWNER).orElse(null);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_SIZE, 0.6f);
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Movement, collision and burst run only when this flag is false; otherwise only the super
        // call runs.
        if (this.m_9236_().f_46443_) return;
        life++;
        if (life > 320) {
            this.m_146870_();
            return;
        }
        Vec3 vel = this.m_20184_();
        // Compares the squared length, so the cut-off is a speed of 0.1 per tick: velocity (0.05,
        // 0, 0.05) gives 0.005 and removes the bolt.
        if (vel.m_82556_() < 0.01D) {
            this.m_146870_();
            return;
        }
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(vel);
        // Raycast covers exactly one step, from the current position to where the velocity would
        // carry it, against block colliders only, ignoring fluids.
        HitResult block = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        Entity hit = null;
        // The box is swept along the velocity and grown by 0.9 on every side; the first living,
        // non-owner match is taken, and an entity hit is handled before the block result.
        for (Entity e : this.m_9236_().m_6249_(this, this.m_20191_().m_82369_(vel)
                .m_82400_(0.9D),
                en -> en.m_6084_() && en instanceof LivingEntity && !en.m_20148_().equals(getOwnerId()))) {
            hit = e;
            break;
        }

        if (hit != null) {
            Entity e = hit;
            // Move to the target's center, then burst.
            Vec3 hitAt = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5D, 0);
            this.m_6034_(hitAt.f_82479_, hitAt.f_82480_, hitAt.f_82481_);
            if (e instanceof LivingEntity le) le.f_19802_ = 0;
            burst();
            return;
        }
        if (block.m_6662_() != HitResult.Type.MISS) {
            Vec3 end = block.m_82450_();
            this.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
            burst();
            return;
        }
        // No hit: take the full step, and emit one particle on even values of life.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        if (this.m_9236_() instanceof ServerLevel sl && (life % 2) == 0) {
            sl.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    1, 0.03, 0.03, 0.03, 0.0);
        }
    }

    /**
     * Damage is credited to the owner only when the UUID resolves to a ServerPlayer in this level;
     * otherwise a source that names no entity is used.
     */
    private void burst() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            this.m_146870_();
            return;
        }
        UUID ownerUuid = getOwnerId();
        Player owner = ownerUuid == null ? null : sl.m_46003_(ownerUuid);
        DamageSource source = owner instanceof ServerPlayer sp
                ? sl.m_269111_().m_269075_(sp)
                : sl.m_269111_().m_269425_();
        // The search grows the box by at least 1.2, so a burstRadius of 0.5 still reaches 1.2.
        for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(Math.max(burstRadius, 1.2)),
                le -> le.m_6084_() && !le.m_20148_().equals(getOwnerId()))) {
            e.m_6469_(source, damage);
            Vec3 push = e.m_20182_().m_82546_(this.m_20182_());
            // Push is horizontal only, pointing away from the bolt, scaled to 0.35 with a fixed
            // 0.15 upward.
            Vec3 dir = new Vec3(push.f_82479_, 0, push.f_82481_).m_82541_();
            e.m_20256_(e.m_20184_().m_82520_(dir.f_82479_ * 0.35, 0.15, dir.f_82481_ * 0.35));
            e.f_19864_ = true;
        }
        // Particle count and spread grow with the radius: at 1.2 that is (int)(10 + 16.8) = 26
        // particles spread 0.3.
        sl.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                (int)(10 + 14 * burstRadius), 0.25 * burstRadius, 0.25 * burstRadius, 0.25 * burstRadius, 0.1);
        sl.m_5594_(null, this.m_20183_(), SoundEvents.f_11928_,
                SoundSource.PLAYERS, 0.7f, 1.4f);
        this.m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Reads back only the two keys that m_7380_ writes.
        this.f_19804_.m_135381_(DATA_SIZE, tag.m_128457_("BSize"));
        this.damage = tag.m_128457_("BDmg");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("BSize", getBoltSize());
        tag.m_128350_("BDmg", damage);
    }
}
