/*
 * Runs a server-side blade that can hover in place for a set number of updates and then fly in
 * straight steps. It damages living entities and barriers it sweeps past, and ends when its pierce
 * count runs out or a block stops it. configure seeds the synced owner and type, plus the private
 * damage, hover, target and pierce state. m_8119_ then works through a life cap, the hover phase,
 * a block ray, an entity sweep and the final move, in that order. The synced owner id keeps the
 * blade off its caster, and hitIds stops any entity being struck twice.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BladeProjectileEntity extends Entity {
    /**
     * Blade type is synced. Only type 0 gets the high-strike bonus, and type and damage are the
     * only values written to and read from the tag.
     */
    private static final EntityDataAccessor<Integer> DATA_TYPE = SynchedEntityData.m_135353_(BladeProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER = SynchedEntityData.m_135353_(BladeProjectileEntity.class, EntityDataSerializers.f_135041_);

    private float damage = 5f;
    private int suspendTicks = 0;
    private Vec3 launchTarget = null;
    private int pierceLeft = 0;
    private int life = 0;
    /**
     * Holds the UUIDs this blade has already damaged. It is filled during the sweep and never
     * cleared, so a piercing blade skips an entity it struck earlier even if the two overlap again
     * on a later step.
     */
    private final Set<UUID> hitIds = new HashSet<>();

    public BladeProjectileEntity(EntityType<?> type, Level world) {
        super(type, world);
        this.f_19794_ = true;
    }

    /**
     * Call this before the first update. pierce counts extra hits: 0 stops at the first entity,
     * and 2 lets the blade strike three. A null velocity leaves the current motion unchanged, and
     * a null launchTarget means the hover ends without re-aiming.
     */
    public void configure(UUID owner, int bladeType, float damage, Vec3 velocity,
                          int suspendTicks, Vec3 launchTarget, int pierce) {
        this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(owner));
        this.f_19804_.m_135381_(DATA_TYPE, bladeType);
        this.damage = damage;
        this.suspendTicks = suspendTicks;
        this.launchTarget = launchTarget;
        this.pierceLeft = pierce;
        if (velocity != null) this.m_20256_(velocity);
    }

    public int getBladeType() { return this.f_19804_.m_135370_(DATA_TYPE); }
    public UUID getOwnerId() { return this.f_19804_.m_135370_(DATA_OWNER).orElse(null); }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_TYPE, 0);
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Movement, damage and particles all run only when f_46443_ is false.
        if (this.m_9236_().f_46443_) return;
        life++;
        // The counter includes hover updates. A blade that hovers for 40 updates has 100 left to
        // fly before it ends on update 141.
        if (life > 140) { m_146870_(); return; }

        // During the hover phase the blade stays put and returns early. When the count reaches
        // zero with a target set, the motion is aimed from the current position at launchTarget at
        // 1.6 per step, and flight begins on the next update.
        if (suspendTicks > 0) {
            suspendTicks--;
            if (suspendTicks == 0 && launchTarget != null) {
                Vec3 dir = launchTarget.m_82546_(this.m_20182_()).m_82541_();
                this.m_20256_(dir.m_82490_(1.6));
            }
            if (this.m_9236_() instanceof ServerLevel sl && life % 5 == 0)
                sl.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(), 1, 0.05, 0.05, 0.05, 0.0);
            return;
        }

        Vec3 vel = this.m_20184_();
        // A blade with near-zero motion (below 0.01) ends here, for example one configured with no
        // velocity whose hover had no launch target.
        if (vel.m_82556_() < 0.01) { m_146870_(); return; }
        Vec3 from = this.m_20182_(), to = from.m_82549_(vel);

        // The block ray is cast before the entity sweep, but the sweep still covers the whole
        // step. Entities past a block within the same step can therefore be struck before the
        // block stops the blade.
        HitResult bh = this.m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 endpoint = bh.m_6662_() == HitResult.Type.MISS ? to : bh.m_82450_();

        // The sweep box is built from the blade's bounds and this step's motion, with a margin of
        // 1.1.
        AABB box = this.m_20191_().m_82369_(vel).m_82400_(1.1);
        // Candidates pass m_6084_, are not the owner, are not in hitIds, and are either living or
        // a BarrierEntity.
        for (Entity e : this.m_9236_().m_6249_(this, box, en ->
                en.m_6084_() && !en.m_20148_().equals(getOwnerId()) && !hitIds.contains(en.m_20148_())
                        && (en instanceof LivingEntity || en instanceof BarrierEntity))) {
            float dmg = damage;
            // Barriers take 1.7 times the damage, so 5 base damage becomes 8.5.
            if (e instanceof BarrierEntity) dmg *= 1.7f;
            // Type-0 blades add a flat 3 when the step starts above the target's m_20188_() minus
            // 0.35, so 5 base damage becomes 8.
            if (getBladeType() == 0 && e instanceof LivingEntity le && from.f_82480_ > le.m_20188_() - 0.35) dmg += 3f;
            UUID oid = getOwnerId();
            // The owner is looked up on every hit. If no player with that id is in the level, the
            // damage source comes from the second, player-less factory.
            Player op = oid == null ? null : this.m_9236_().m_46003_(oid);
            DamageSource src = op instanceof ServerPlayer sp
                    ? this.m_9236_().m_269111_().m_269075_(sp)
                    : this.m_9236_().m_269111_().m_269425_();
            e.m_6469_(src, dmg);
            hitIds.add(e.m_20148_());
            // This check runs after the damage, so the hit that finds pierceLeft at 0 still lands;
            // the blade then shatters and the rest of the list is skipped.
            if (pierceLeft <= 0) { shatter(); return; }
            pierceLeft--;
        }

        // On a block hit the blade moves to the impact point before shattering, so the burst shows
        // there. Otherwise it advances the full step.
        if (bh.m_6662_() != HitResult.Type.MISS) {
            this.m_6034_(endpoint.f_82479_, endpoint.f_82480_, endpoint.f_82481_); shatter(); return;
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        if (this.m_9236_() instanceof ServerLevel sl && life % 3 == 0)
            sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_(), m_20189_(), 1, 0.02, 0.02, 0.02, 0.0);
    }

    /**
     * Shared end for entity and block impacts: six spread particles at the current position, then
     * m_146870_.
     */
    private void shatter() {
        if (this.m_9236_() instanceof ServerLevel sl)
            sl.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(), 6, 0.15, 0.15, 0.15, 0.04);
        m_146870_();
    }

    /**
     * Loading restores only type and damage. Owner, hover, target, pierce and life keep their
     * constructor values.
     */
    @Override protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(DATA_TYPE, tag.m_128451_("BType"));
        this.damage = tag.m_128457_("Dmg");
    }
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("BType", getBladeType());
        tag.m_128350_("Dmg", damage);
    }
}
