/*
 * Runs an invisible, collision-free link between a player and a living target, and handles it only
 * on the server. Each tick it resolves both ends from synced data and severs unless the owner
 * still carries the energy-conduit tag and the target is alive. It also severs once the distance
 * passes RANGE_HARD. Between RANGE_SOFT and RANGE_HARD it writes a 0–1 strain and counts strained
 * ticks until a snap. While the link holds, it recentres itself between the ends and keeps the
 * target tagged and glowing. establish() must run after spawning, or the link finds no owner and
 * severs on its first server tick.
 */
package com.fenveto.unorigin.entity;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The invisible entity behind an Aura Link, synced between the linker and
 * the target. It keeps itself at the midpoint of the two ends, tags and
 * highlights the target, and severs when the linker's hold drops or either
 * end is gone.
 *
 * Strain builds past 24 blocks. Beyond 30 blocks, or after too long under
 * strain, the link snaps.
 */
public class LinkEntity extends Entity {

    /**
     * Optional so a link without an owner holds empty; establish() turns a null owner into empty,
     * and getOwnerId() turns empty back into null.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(LinkEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.m_135353_(LinkEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Only setFlow writes this and only getFlow reads it; the tick logic here never consults it.
     */
    private static final EntityDataAccessor<Integer> DATA_FLOW =
            SynchedEntityData.m_135353_(LinkEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_STRAIN =
            SynchedEntityData.m_135353_(LinkEntity.class, EntityDataSerializers.f_135029_);

    public static final double RANGE_SOFT = 24.0;
    public static final double RANGE_HARD = 30.0;

    /**
     * Counts consecutive strained ticks on the server only; it is neither synced nor saved, and
     * any unstrained tick resets it.
     */
    private int snapTimer = 0;

    public LinkEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Lets the link ignore block collision, since its position is set directly to the midpoint
        // each tick.
        this.f_19794_ = true;
    }

    public void establish(UUID owner, int targetId) {
        this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(owner));
        this.f_19804_.m_135381_(DATA_TARGET, targetId);
    }

    public UUID getOwnerId() {
        return this.f_19804_.m_135370_(DATA_OWNER).orElse(null);
    }

    public int getTargetId() { return this.f_19804_.m_135370_(DATA_TARGET); }

    public int getFlow() { return this.f_19804_.m_135370_(DATA_FLOW); }

    public void setFlow(int flow) {
        // Writing only on a change keeps an unchanged flow from being pushed to clients again.
        if (getFlow() != flow) this.f_19804_.m_135381_(DATA_FLOW, flow);
    }

    /** 0 within RANGE_SOFT, rising to 1 at RANGE_HARD. */
    public float getStrain() { return this.f_19804_.m_135370_(DATA_STRAIN); }

    /**
     * Gives null for a missing id, a non-living entity or a dead one, and callers treat null as a
     * lost end.
     */
    public LivingEntity resolveTarget() {
        Entity e = this.m_9236_().m_6815_(getTargetId());
        return e instanceof LivingEntity le && le.m_6084_() ? le : null;
    }

    public ServerPlayer resolveOwner() {
        UUID owner = getOwnerId();
        Player p = owner == null ? null : this.m_9236_().m_46003_(owner);
        return p instanceof ServerPlayer sp && sp.m_6084_() ? sp : null;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
        this.f_19804_.m_135372_(DATA_TARGET, -1);
        this.f_19804_.m_135372_(DATA_FLOW, 0);
        this.f_19804_.m_135372_(DATA_STRAIN, 0f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients only read the synced owner, target, flow and strain; every decision below
        // happens server-side.
        if (this.m_9236_().f_46443_) return;

        ServerPlayer owner = resolveOwner();
        LivingEntity target = resolveTarget();

        // Severed the instant the linker's hold drops or either end falls away —
        // the beam never outlives the grip that formed it.
        if (owner == null || !owner.m_19880_().contains("un_origin.active.energy_conduit")) {
            sever(target, false);
            return;
        }
        if (target == null) {
            sever(null, false);
            return;
        }

        double dist = owner.m_20270_(target);

        if (dist > RANGE_HARD) {
            // Out of range — the link snaps.
            sever(target, true);
            return;
        }

        // Worked example: at 27 blocks, (27 − 24) / (30 − 24) = 0.5; at 24 or closer the negative
        // result clamps to 0; at exactly 30 it reaches 1.
        float strain = (float) Math.max(0.0, (dist - RANGE_SOFT) / (RANGE_HARD - RANGE_SOFT));
        this.f_19804_.m_135381_(DATA_STRAIN, strain);

        if (strain > 0f) {
            snapTimer++;
            if (this.m_9236_() instanceof ServerLevel level && f_19797_ % 4 == 0) {
                Vec3 mid = owner.m_20182_().m_82549_(target.m_20182_()).m_82490_(0.5).m_82520_(0, 1.0, 0);
                level.m_8767_(ParticleTypes.f_175830_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 2, 0.3, 0.3, 0.3, 0.02);
            }
            // Needs 81 strained ticks in a row; dropping back inside 24 blocks even once restarts
            // the count.
            if (snapTimer > 80) {   // ~4s in the stretched band → snap
                sever(target, true);
                return;
            }
        } else {
            snapTimer = 0;
        }

        // Keep the link entity at the midpoint between its two ends.
        Vec3 mid = owner.m_20182_().m_82549_(target.m_20182_()).m_82490_(0.5).m_82520_(0, 1.0, 0);
        this.m_6034_(mid.f_82479_, mid.f_82480_, mid.f_82481_);

        // Keep the linked tag topped up while the link is alive.
        target.m_20049_("un_origin.aura_linked");
        // The 45-tick effect is renewed every 20 ticks, so it never lapses while the link lives
        // and fades within 45 ticks after severing.
        if (f_19797_ % 20 == 0) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 45, 0, false, false));
        }
    }

    /**
     * Always clears the target's tag, bursts particles and discards the link; only a snap (range
     * or strain) adds the sound and the owner's action-bar message.
     */
    private void sever(LivingEntity target, boolean snapped) {
        if (target != null) target.m_20137_("un_origin.aura_linked");

        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    8, 0.4, 0.4, 0.4, 0.05);
            if (snapped) {
                level.m_5594_(null, this.m_20183_(),
                        SoundEvents.f_144050_, SoundSource.PLAYERS, 0.9f, 0.6f);
                ServerPlayer owner = resolveOwner();
                if (owner != null) {
                    owner.m_5661_(Component.m_237113_("§c✖ An Aura Link snapped."), true);
                }
            }
        }
        this.m_146870_();
    }

    /**
     * A link never survives a reload: reading it from save discards it at once, and nothing is
     * written.
     */
    @Override protected void m_7378_(CompoundTag tag) { this.m_146870_(); }
    @Override protected void m_7380_(CompoundTag tag) { }
}
