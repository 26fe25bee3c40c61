/*
 * Throws a short-lived server-side lasso that moves in straight steps for up to 30 updates. The
 * first living non-owner entity it touches makes it spawn a LinkEntity joining its owner to that
 * entity, while a block hit or timeout ends it with no link. configure sets the synced owner and
 * the motion. The owner must be a ServerPlayer in the level at the moment of contact, or no link
 * is made.
 */
package com.fenveto.unorigin.entity;

import com.fenveto.unorigin.init.ModEntities;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LassoEntity extends Entity {
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER = SynchedEntityData.m_135353_(LassoEntity.class, EntityDataSerializers.f_135041_);
    private int life = 0;

    public LassoEntity(EntityType<?> type, Level world) {
        super(type, world);
        this.f_19794_ = true;
    }

    public void configure(UUID owner, Vec3 velocity) {
        this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(owner));
        if (velocity != null) this.m_20256_(velocity);
    }

    public UUID getOwnerId() { return this.f_19804_.m_135370_(DATA_OWNER).orElse(null); }

    @Override protected void m_8097_() { this.f_19804_.m_135372_(DATA_OWNER, Optional.empty()); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        life++;
        // The lasso ends on its 31st update, so a step length of 2 gives a reach of about 60
        // blocks.
        if (life > 30) { m_146870_(); return; }

        Vec3 vel = this.m_20184_(); Vec3 from = this.m_20182_(), to = from.m_82549_(vel);
        HitResult bh = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // The entity sweep covers this step with a 0.5 margin and is checked before the block
        // result. A target inside the step is therefore caught even if a block lies in the same
        // step.
        AABB box = this.m_20191_().m_82369_(vel).m_82400_(0.5);
        for (Entity e : this.m_9236_().m_6249_(this, box, en -> en.m_6084_() && en instanceof LivingEntity && !en.m_20148_().equals(getOwnerId()))) {
            // The loop returns on its first candidate, so at most one entity is latched, taken in
            // list order.
            latch((LivingEntity) e); return;
        }
        // A block hit with no entity puts a burst at the lasso's current spot, not at the impact
        // point, and then ends the lasso.
        if (bh.m_6662_() != HitResult.Type.MISS) {
            if (this.m_9236_() instanceof ServerLevel sl) sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_(), m_20189_(), 6, 0.2, 0.2, 0.2, 0.05);
            m_146870_(); return;
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        if (this.m_9236_() instanceof ServerLevel sl && life % 2 == 0) sl.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(), 1, 0.05, 0.05, 0.05, 0.0);
    }

    /**
     * A link spawns only when the owner id resolves to a ServerPlayer and the level is a
     * ServerLevel. In every case the lasso ends afterwards, without a link if the lookup failed.
     */
    private void latch(LivingEntity target) {
        UUID oid = getOwnerId(); Player raw = oid == null ? null : this.m_9236_().m_46003_(oid);
        if (raw instanceof ServerPlayer owner && this.m_9236_() instanceof ServerLevel sl) {
            LinkEntity link = new LinkEntity(ModEntities.LINK.get(), sl);
            // The link sits at the midpoint of owner and target positions, raised by 1.0. With the
            // owner at y 64 and the target at y 70, the link goes at y 68.
            Vec3 mid = owner.m_20182_().m_82549_(target.m_20182_()).m_82490_(0.5).m_82520_(0, 1.0, 0);
            link.m_6034_(mid.f_82479_, mid.f_82480_, mid.f_82481_);
            // The link receives the owner's UUID but the target's numeric id from m_19879_.
            link.establish(owner.m_20148_(), target.m_19879_());
            sl.m_7967_(link);
            sl.m_5594_(null, target.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0f, 1.3f);
            sl.m_8767_(ParticleTypes.f_123810_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 12, 0.35, 0.5, 0.35, 0.06);
            owner.m_5661_(Component.m_237113_("§bAura Link established."), true);
        }
        m_146870_();
    }

    /**
     * Nothing is saved or loaded, so a reloaded lasso has no owner, restarts life at 0, and ends
     * without a link on any touch.
     */
    @Override protected void m_7378_(CompoundTag t) { }
    @Override protected void m_7380_(CompoundTag t) { }
}
