/*
 * Keeps a storm entity pinned to its owner's position on each server tick, and discards it once
 * the owner is gone, dead or missing either of two player tags. It writes nothing to its save data
 * and discards itself when loaded.
 */
package com.fenveto.unorigin.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Tracking entity for the azure storm.
 * Follows its owner while the owner is alive and has both storm tags; otherwise removes itself.
 */
public class TornadoEntity extends Entity {

    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
        SynchedEntityData.m_135353_(TornadoEntity.class, EntityDataSerializers.f_135041_);

    public TornadoEntity(EntityType<?> type, Level level) {
        super((EntityType<TornadoEntity>) type, level);
        this.f_19794_ = true;
    }

    public void setOwnerId(UUID owner) {
        this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(owner));
    }

    public UUID getOwnerId() {
        return this.f_19804_.m_135370_(DATA_OWNER).orElse(null);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        UUID ownerId = this.getOwnerId();
        // The owner is looked up among players of this entity's level, so an owner with no UUID,
        // or one who is offline or in another level, causes removal on the next tick.
        Player owner = ownerId == null ? null : this.m_9236_().m_46003_(ownerId);
        if (!(owner instanceof ServerPlayer sp) || !sp.m_6084_()
                || !sp.m_19880_().contains("un_origin.as_storm_on")
                || !sp.m_19880_().contains("un_origin.active.azure_storm")) {
            this.m_146870_();
            return;
        }
        this.m_6034_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
    }

    // Never survives a reload.
    @Override
    protected void m_7378_(CompoundTag tag) { this.m_146870_(); }

    @Override
    protected void m_7380_(CompoundTag tag) {}
}
