/*
 * Runs a server-side spike in one of two modes chosen by the synced mode value, using one tick
 * counter, life. Mode 0 waits for the synced delay, then on one tick hurts living entities in a
 * box around it and either slows them or lifts them, and is discarded once holdTicks more ticks
 * have passed. Any other mode blends its velocity toward aimDir each tick, casts ahead for a block
 * and sweeps ahead for a living entity, then either moves on or bursts into particles and is
 * discarded. configure, setStun, setHold, setStyle and setTilt are meant to be called after
 * creation and before the first tick.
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Spike entity with two modes. Mode 0 sits for a delay, then erupts once, damaging
 * nearby living entities and either stunning them (slowness + jump denial) or knocking
 * them up; it stays standing for holdTicks afterwards. Any other mode is a flying spike
 * that steers toward its aim direction and shatters on the first entity or block it hits.
 */
public class SpikeEntity extends Entity {
    /** 0 = erupt-on-delay spike, otherwise flying spike */
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.m_135353_(SpikeEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Number of ticks the spike waits before erupting, compared against life; defaults to 8.
     */
    private static final EntityDataAccessor<Integer> DATA_DELAY = SynchedEntityData.m_135353_(SpikeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE = SynchedEntityData.m_135353_(SpikeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER = SynchedEntityData.m_135353_(SpikeEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Lean angle and lean yaw are synced for clients; the server tick never reads them.
     */
    private static final EntityDataAccessor<Float> DATA_TILT = SynchedEntityData.m_135353_(SpikeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TYAW = SynchedEntityData.m_135353_(SpikeEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Visual style value, synced for clients and not read by the logic in this class.
     */
    private static final EntityDataAccessor<Integer> DATA_STYLE = SynchedEntityData.m_135353_(SpikeEntity.class, EntityDataSerializers.f_135028_);

    /**
     * These plain fields live on the server only; of them, only damage is written to the save tag.
     */
    private float damage = 5.0f;
    private float launch = 0.5f;
    private int stunTicks = 0;
    private int holdTicks = 24;
    /**
     * Unit-ish steering direction for the flying mode; when null the spike keeps whatever velocity
     * it has.
     */
    private Vec3 aimDir = null;
    /**
     * Makes the eruption happen on exactly one tick, even though the eruption branch is reached on
     * every tick after the delay.
     */
    private boolean erupted = false;
    /**
     * Ticks survived so far, incremented at the start of each server tick, so the first tick sees
     * 1.
     */
    private int life = 0;

    public SpikeEntity(EntityType<?> type, Level level) {
        super((EntityType<SpikeEntity>) type, level);
        // Vanilla collision is turned off; the flying mode finds block hits with its own ray cast.
        this.f_19794_ = true;
    }

    /** Configure a spike after spawning it. */
    public void configure(UUID owner, int mode, float damage, float size, int delayTicks, float launch, Vec3 vel, Vec3 aim) {
        this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(owner));
        this.f_19804_.m_135381_(DATA_MODE, mode);
        this.f_19804_.m_135381_(DATA_SIZE, size);
        this.f_19804_.m_135381_(DATA_DELAY, delayTicks);
        this.damage = damage;
        this.launch = launch;
        this.aimDir = aim;
        // A null velocity keeps the spike's current motion.
        if (vel != null) {
            this.m_20256_(vel);
        }
    }

    /** Stun duration applied to entities hit by the eruption; replaces the knock-up when positive. */
    public void setStun(int ticks) {
        this.stunTicks = ticks;
    }

    public void setHold(int ticks) {
        this.holdTicks = ticks;
    }

    public void setStyle(int style) {
        this.f_19804_.m_135381_(DATA_STYLE, style);
    }

    public int getMode() { return this.f_19804_.m_135370_(DATA_MODE); }
    public int getDelay() { return this.f_19804_.m_135370_(DATA_DELAY); }
    public int getStyle() { return this.f_19804_.m_135370_(DATA_STYLE); }
    public UUID getOwnerId() {
        return this.f_19804_.m_135370_(DATA_OWNER).orElse(null);
    }
    public float getSize() { return this.f_19804_.m_135370_(DATA_SIZE); }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_MODE, 0);
        this.f_19804_.m_135372_(DATA_DELAY, 8);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
        this.f_19804_.m_135372_(DATA_STYLE, 0);
        this.f_19804_.m_135372_(DATA_TILT, 0.0F);
        this.f_19804_.m_135372_(DATA_TYAW, 0.0F);
    }

    /** Sets the spike's lean in degrees and the yaw of that lean. */
    public void setTilt(float tiltDeg, float tiltYaw) {
        this.f_19804_.m_135381_(DATA_TILT, tiltDeg);
        this.f_19804_.m_135381_(DATA_TYAW, tiltYaw);
    }
    public float getTilt() { return this.f_19804_.m_135370_(DATA_TILT); }
    public float getTiltYaw() { return this.f_19804_.m_135370_(DATA_TYAW); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        this.life++;
        float size = this.getSize();

        if (this.getMode() == 0) {
            // Phase 1: rock sits, then erupts.
            int delay = this.getDelay();
            // With the default delay of 8, ticks 1 to 7 return here, and tick 8 is the first to
            // reach the eruption.
            if (this.life < delay) {
                // Dust shows on even ticks only, spread in proportion to size.
                if (this.m_9236_() instanceof ServerLevel sl && this.life % 2 == 0) {
                    sl.m_8767_(ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 2, 0.25 * size, 0.05, 0.25 * size, 0.02);
                }
                return;
            }
            if (!this.erupted) {
                this.erupted = true;
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_144050_, SoundSource.PLAYERS, 1.0F, 0.7F);
                if (this.m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 0.4 * size, this.m_20189_(), 8, 0.2 * size, 0.4 * size, 0.2 * size, 0.03);
                }
                // Push / puncture nearby living entities (skip the caster).
                AABB box = new AABB(this.m_20185_() - 0.9 * size, this.m_20186_(), this.m_20189_() - 0.9 * size,
                        this.m_20185_() + 0.9 * size, this.m_20186_() + 1.9 * size, this.m_20189_() + 0.9 * size);
                // For size 1 the box is 1.8 wide on each horizontal axis and 1.9 tall from the
                // spike's feet; for size 2 it is 3.6 by 3.8. With no owner, equals(null) is false,
                // so no entity is excluded.
                for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class, box,
                        en -> en.m_6084_() && !en.m_20148_().equals(this.getOwnerId()))) {
                    if (this.damage > 0) e.m_6469_(this.sourceFor(), this.damage);
                    if (this.stunTicks > 0) {
                        // STUN: lock it in place + deny jumping, no knockback
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, this.stunTicks, 5, false, false));
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, this.stunTicks, 128, false, false));
                    } else if (this.launch > 0.01F) {
                        Vec3 v = e.m_20184_();
                        // Vertical speed is only ever raised: with launch 0.5, an entity falling
                        // at -0.3 goes to 0.5, while one rising at 0.8 keeps 0.8.
                        e.m_20334_(v.f_82479_, Math.max(v.f_82480_, this.launch), v.f_82481_);
                        // Flags the entity so the new velocity is sent to clients.
                        e.f_19864_ = true;
                    }
                }
            }
            // With delay 8 and holdTicks 24, the spike is discarded on tick 33, the first tick
            // where life exceeds 32.
            if (this.life > delay + this.holdTicks) {
                this.m_146870_();
            }
            return;
        }

        // Flying spike: steers toward aimDir, hits the first entity / block, shatters.
        if (this.life > 50) {
            this.m_146870_();
            return;
        }
        if (this.aimDir != null) {
            // Each tick the velocity becomes 0.93 of itself plus 0.11 of aimDir; for a unit aimDir
            // this settles at about 1.57 blocks per tick along it, because 0.11 divided by 0.07 is
            // about 1.57.
            this.m_20256_(this.m_20184_().m_82490_(0.93).m_82549_(this.aimDir.m_82490_(0.11)));
        }
        Vec3 vel = this.m_20184_();
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(vel);
        // Ray cast along this tick's full motion against block collision shapes, ignoring fluids.
        var block = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // The current box is stretched along the velocity and widened by 0.4, so fast spikes still
        // catch entities along their path.
        var iterator = this.m_9236_().m_6249_(this, this.m_20191_().m_82369_(vel).m_82400_(0.4), en -> en.m_6084_() && en instanceof LivingEntity && !en.m_20148_().equals(this.getOwnerId())).iterator();
        // An entity hit is handled before the block result, even when the block lies nearer, and
        // only the first entity returned is hurt.
        if (iterator.hasNext()) {
            Entity e = iterator.next();
            e.m_6469_(this.sourceFor(), this.damage);
            this.shatter();
            return;
        } else if (block.m_6662_() != HitResult.Type.MISS) {
            Vec3 end = block.m_82450_();
            this.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
            this.shatter();
            return;
        }
        // No hit, so the spike moves by the full velocity.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        if (this.m_9236_() instanceof ServerLevel sl && this.life % 3 == 0) {
            sl.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    private DamageSource sourceFor() {
        UUID own = this.getOwnerId();
        // Damage is credited as a player attack only when the owner is a server player found in
        // this level; otherwise a generic source from the level's damage sources is used.
        Player owner = own == null ? null : this.m_9236_().m_46003_(own);
        return owner instanceof ServerPlayer sp
                ? this.m_9236_().m_269111_().m_269075_(sp)
                : this.m_9236_().m_269111_().m_269425_();
    }

    private void shatter() {
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 6, 0.15, 0.15, 0.15, 0.04);
        }
        this.m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Only mode, size and damage come back from the save tag; delay, owner, stun, hold, aim
        // and life start from their defaults after loading.
        this.f_19804_.m_135381_(DATA_MODE, tag.m_128451_("SMode"));
        this.f_19804_.m_135381_(DATA_SIZE, tag.m_128457_("SSize"));
        this.damage = tag.m_128457_("SDmg");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("SMode", this.getMode());
        tag.m_128350_("SSize", this.getSize());
        tag.m_128350_("SDmg", this.damage);
    }
}
