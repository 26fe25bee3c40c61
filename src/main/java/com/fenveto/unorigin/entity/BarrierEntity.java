/*
 * Keeps a player-owned bubble's size, health, self flag and owner in synched data. The owner UUID
 * is mirrored in a field, and stage, slot and last-hurt time live only on the server. Damage
 * enters through m_6469_, goes through checkMilestones, and at zero health calls shatter. mend and
 * the timed regeneration in m_8119_ lower the stage again, so a later decline recoils anew. Each
 * server tick also checks the owner's presence, redirects mob attacks aimed inside, and applies
 * the shell forces. configure must be called before use, and the slot from setSlot selects which
 * lock key shatter writes.
 */
package com.fenveto.unorigin.entity;

import com.fenveto.unorigin.events.SanctuaryEvents;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A spherical barrier owned by a player. It keeps other living entities on their side of its shell,
 * loses health when hit and recoils the owner each time another quarter of its health is lost.
 * Shattering a barrier that belongs to a slot locks that slot for 30s.
 */
public class BarrierEntity extends Entity {

    /**
     * Holds the diameter; m_7350_ reapplies m_6210_ whenever this value changes.
     */
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HP =
            SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_MAX_HP =
            SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_SELF =
            SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Field copy of the owner; damage bonus, recoil, shatter lock and shell exclusion read this
     * field, while getOwnerId prefers the synched value and falls back to it.
     */
    private UUID ownerId = null;
    /**
     * Game time of the last accepted hit; regeneration waits until 100 ticks have passed since it.
     */
    private long lastHurtTime = 0L;
    private int crossedStage = 0; // 0 = full HP, 1 = passed 75%, 2 = passed 50%, 3 = passed 25%, 4 = shattered
    /** Slot index within the owner's management (0 = self, 1 = external, 2 = external). -1 = none. */
    private int slot = -1;

    public BarrierEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Starts health at the maximum; size is not clamped here, unlike setSize.
     */
    public void configure(UUID owner, float maxHp, boolean self, float size) {
        this.ownerId = owner;
        this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(owner));
        this.f_19804_.m_135381_(DATA_MAX_HP, maxHp);
        this.f_19804_.m_135381_(DATA_HP, maxHp);
        this.f_19804_.m_135381_(DATA_SELF, self);
        this.f_19804_.m_135381_(DATA_SIZE, size);
        this.m_6210_();
    }

    @Override
    protected void m_8097_() {
        // Defaults: 1.75 across and 30 health, with no owner.
        this.f_19804_.m_135372_(DATA_SIZE, 1.75f);
        this.f_19804_.m_135372_(DATA_HP, 30f);
        this.f_19804_.m_135372_(DATA_MAX_HP, 30f);
        this.f_19804_.m_135372_(DATA_SELF, false);
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
    }

    public float getSize() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    /** Clamped to between 2.5 and 7. */
    public void setSize(float s) {
        // Example: setSize(10) stores 7, and setSize(1) stores 2.5.
        this.f_19804_.m_135381_(DATA_SIZE, Math.max(2.5f, Math.min(7f, s)));
        this.m_6210_();
        // Re-apply the position so the bounding box follows the new dimensions.
        this.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
    }

    public float getHp() {
        return this.f_19804_.m_135370_(DATA_HP);
    }

    public float getMaxHp() {
        return this.f_19804_.m_135370_(DATA_MAX_HP);
    }

    public boolean isSelfBarrier() {
        return this.f_19804_.m_135370_(DATA_SELF);
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public UUID getOwnerId() {
        return this.f_19804_.m_135370_(DATA_OWNER).orElse(ownerId);
    }

    /** True if the entity's center lies within the bubble, whose center sits one radius above the feet. */
    public boolean isInside(Entity e) {
        // Example: size 4 gives r = 2 and a center 2 above the feet; a 1.8-tall entity is measured
        // from 0.9 above its own feet.
        float r = getSize() / 2.0f;
        Vec3 center = new Vec3(this.m_20185_(), this.m_20186_() + r, this.m_20189_());
        Vec3 ec = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() / 2.0, e.m_20189_());
        return ec.m_82554_(center) < r;
    }

    /** True if the entity's center is more than 0.75 blocks beyond the shell. */
    public boolean clearlyOutside(Entity e) {
        float r = getSize() / 2.0f;
        Vec3 center = new Vec3(this.m_20185_(), this.m_20186_() + r, this.m_20189_());
        Vec3 ec = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() / 2.0, e.m_20189_());
        return ec.m_82554_(center) > r + 0.75;
    }

    public float hpFraction() {
        float mx = getMaxHp();
        // A non-positive maximum yields 0, which checkMilestones reads as stage 4, instead of
        // dividing by zero.
        return mx <= 0 ? 0f : getHp() / mx;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_SIZE.equals(key)) {
            this.m_6210_();
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // As wide and tall as the bubble diameter; the default size before synched data exists.
        float s = this.f_19804_ == null ? 1.75f : getSize();
        return EntityDimensions.m_20395_(s, s);
    }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_5829_() { return false; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The client never applies damage; zero or negative amounts are rejected before any state
        // changes.
        if (this.m_9236_().f_46443_) return false;
        if (amount <= 0) return false;

        // The sanctuary handler receives the amount before the owner's minimum is applied.
        if (this.m_19880_().contains("un_origin.sanctuary")) {
            SanctuaryEvents.onSanctuaryHit(this, source, amount);
        }

        // A direct strike from the owner always deals at least 4 damage.
        if (source.m_7639_() != null
                && source.m_7639_().m_20148_().equals(ownerId)
                && source.m_7640_() == source.m_7639_()) {
            amount = Math.max(amount, 4.0f);
        }

        lastHurtTime = this.m_9236_().m_46467_();
        // The raw hp may go negative; the stored value is clamped to 0, but the raw value decides
        // whether to shatter.
        float hp = getHp() - amount;
        this.f_19804_.m_135381_(DATA_HP, Math.max(0f, hp));
        this.m_9236_().m_5594_(null, this.m_20183_(),
                SoundEvents.f_11985_, SoundSource.NEUTRAL,
                0.8f, 1.4f);

        // Runs before shatter, so a killing blow still recoils the owner through every stage it
        // skips.
        checkMilestones();

        if (hp <= 0) {
            shatter(true);
        }
        return true;
    }

    /**
     * Example with max 30: one 25-damage hit leaves f ≈ 0.167, stage 3, so the loop recoils for 2,
     * 3 and 4.
     */
    private void checkMilestones() {
        float f = hpFraction();
        int stage = 0;
        if (f <= 0f) stage = 4;
        else if (f <= 0.25f) stage = 3;
        else if (f <= 0.5f) stage = 2;
        else if (f <= 0.75f) stage = 1;

        while (crossedStage < stage) {
            crossedStage++;
            // Each milestone recoils the owner, harder at each later one
            recoilOwner(1.0f + crossedStage);
        }
    }

    /**
     * Looks the owner up through the server rather than this level; it quietly does nothing when
     * the owner is absent or dead.
     */
    private void recoilOwner(float amount) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        if (ownerId == null) return;
        ServerPlayer owner = sl.m_7654_().m_6846_().m_11259_(ownerId);
        if (owner == null || !owner.m_6084_()) return;
        owner.m_6469_(sl.m_269111_().m_269425_(), amount);
        owner.m_5661_(Component.m_237113_("§b❈ Your barrier is failing!"), true);
    }

    /** Restores health, up to the maximum. */
    public void mend(float amount) {
        if (amount <= 0) return;
        this.f_19804_.m_135381_(DATA_HP, Math.min(getMaxHp(), getHp() + amount));
        // Also rewind milestone stages if mended back above each threshold (allow recoil again on subsequent decline)
        float f = hpFraction();
        int stage;
        // Unlike checkMilestones, this never yields stage 4. Example: max 30, stage 3, mended to
        // 20 gives f ≈ 0.667, so stage 1.
        if (f <= 0.25f) stage = 3;
        else if (f <= 0.5f) stage = 2;
        else if (f <= 0.75f) stage = 1;
        else stage = 0;
        if (stage < crossedStage) crossedStage = stage;
    }

    /** Shatter: particle burst, locks the slot for 30s, despawns. */
    public void shatter(boolean recoil) {
        // Off the server this only removes the entity, with no effects or lock.
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_175821_,
                    this.m_20185_(), this.m_20186_() + getSize() / 2.0, this.m_20189_(),
                    30, getSize() / 3.0, getSize() / 3.0, getSize() / 3.0, 0.15);
            sl.m_8767_(ParticleTypes.f_123810_,
                    this.m_20185_(), this.m_20186_() + getSize() / 2.0, this.m_20189_(),
                    12, getSize() / 3.0, getSize() / 3.0, getSize() / 3.0, 0.05);
            sl.m_5594_(null, this.m_20183_(),
                    SoundEvents.f_11983_,
                    SoundSource.NEUTRAL, 1f, 0.8f);
            // Slot 0 writes the self key, slot 1 writes ext_lock_0, and any other non-negative
            // slot writes ext_lock_1. The value is the game time 600 ticks ahead; an offline owner
            // gets no lock.
            if (slot >= 0 && ownerId != null) {
                ServerPlayer owner = sl.m_7654_().m_6846_().m_11259_(ownerId);
                if (owner != null) {
                    long until = sl.m_46467_() + 600L;
                    String key = slot == 0 ? "un_origin_barrier_self_lock"
                            : (slot == 1 ? "un_origin_barrier_ext_lock_0" : "un_origin_barrier_ext_lock_1");
                    owner.getPersistentData().m_128356_(key, until);
                    owner.m_5661_(Component.m_237113_(slot == 0
                            ? "§c❈ Your barrier shattered. It regenerates in 30s."
                            : "§c❈ An external barrier shattered. That slot regenerates in 30s."), true);
                }
            }
        }
        this.m_146870_();
    }

    /** Quiet despawn without shatter cost — used when the owner is gone or too far away. */
    public void dissipate() {
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123796_,
                    this.m_20185_(), this.m_20186_() + getSize() / 2.0, this.m_20189_(),
                    10, getSize() / 3.0, getSize() / 3.0, getSize() / 3.0, 0.02);
        }
        this.m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        long now = this.m_9236_().m_46467_();

        // Slow regen after no damage for 5 seconds
        if (now % 60L == 0L && getHp() < getMaxHp() && now - lastHurtTime >= 100L) {
            // Only at game times divisible by 60, one point at a time: refilling 30 from empty
            // takes 1800 ticks. The stage is rewound the same way mend does it.
            this.f_19804_.m_135381_(DATA_HP, Math.min(getMaxHp(), getHp() + 1f));
            float f = hpFraction();
            int stage = f <= 0.25f ? 3 : (f <= 0.5f ? 2 : (f <= 0.75f ? 1 : 0));
            if (stage < crossedStage) crossedStage = stage;
        }

        UUID ownerUuid = getOwnerId();
        // Every 20 ticks the owner is looked up in this level; a null result, a dead owner, or a
        // distance over 50 removes the barrier.
        if (now % 20L == 0L && ownerUuid != null) {
            Player owner = this.m_9236_().m_46003_(ownerUuid);
            if (owner == null || !owner.m_6084_() || owner.m_20270_(this) > 50f) {
                if (owner != null) {
                    owner.m_5661_(Component.m_237113_("§7A distant barrier withdraws..."), true);
                }
                dissipate();
                return;
            }
        }

        // The first mob outside the bubble whose target is inside it strikes the barrier instead.
        if (now % 20L == 0L) {
            // The search box is grown by 1.6. clearlyOutside skips mobs within 0.75 of the shell,
            // and at most one mob strikes per 20 ticks.
            for (Mob mob : this.m_9236_().m_6443_(
                    Mob.class,
                    this.m_20191_().m_82400_(1.6),
                    e -> e.m_6084_() && e.m_5448_() != null && clearlyOutside(e))) {
                LivingEntity target = mob.m_5448_();
                if (target != null && isInside(target)) {
                    mob.m_6674_(InteractionHand.MAIN_HAND);
                    // The hit goes through m_6469_, so it is counted by the sanctuary handler,
                    // milestones and shatter like any other damage.
                    m_6469_(this.m_9236_().m_269111_().m_269333_(mob), 2.5f);
                    break;
                }
            }
        }

        // Shell: entities just inside are pulled back toward the center and kept within it;
        // entities just outside are pushed away from it.
        float r = getSize() / 2f;
        Vec3 center = new Vec3(this.m_20185_(), this.m_20186_() + r, this.m_20189_());
        // The owner is excluded, so the shell never moves or crushes them.
        List<LivingEntity> nearby = this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(1.0),
                e -> e.m_6084_() && !e.m_20148_().equals(ownerId));
        for (LivingEntity e : nearby) {
            Vec3 ec = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() / 2,
                    e.m_20189_());
            Vec3 toCenter = ec.m_82546_(center);
            double dist = toCenter.m_82553_();
            // Skips entities almost at the center, where the direction vector would be near zero
            // length.
            if (dist < 0.05) continue;
            boolean inside = dist < r;
            double shellGap = Math.abs(dist - r);

            // Inner band from r - 0.9 to r. Example with r = 2 and dist 1.5: overshoot is 0.4, so
            // 0.75 toward the center is added and horizontal speed is cut to 30%. The entity is
            // then placed at most 1.4 from the center horizontally, keeping its own height.
            if (inside && dist > r - 0.9) {
                Vec3 dir = toCenter.m_82541_();
                double overshoot = dist - (r - 0.9);
                Vec3 correct = dir.m_82490_(-(0.35 + overshoot));
                e.m_20334_(e.m_20184_().f_82479_ * 0.3 + correct.f_82479_, e.m_20184_().f_82480_,
                        e.m_20184_().f_82481_ * 0.3 + correct.f_82481_);
                Vec3 clamped = center.m_82549_(dir.m_82490_(Math.min(dist, r - 0.6)));
                e.m_6034_(clamped.f_82479_, e.m_20186_(), clamped.f_82481_);
                // Players get motion and position packets so their client shows the correction at
                // once.
                if (e instanceof ServerPlayer sp) {
                    sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(e));
                    sp.f_8906_.m_9829_(new ClientboundTeleportEntityPacket(e));
                }
            } else if (!inside && shellGap < 0.6) {
                Vec3 dir = toCenter.m_82541_();
                e.m_20256_(e.m_20184_().m_82549_(dir.m_82490_(0.18)));
                if (e instanceof ServerPlayer sp) {
                    sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(e));
                }
            }

            // Small slotted bubbles crush those inside, harder the smaller they are.
            if (inside && slot >= 0 && getSize() < 5.0f && now % 10L == 0L) {
                // Example: size 3 gives 2 + 2 × 1.2 = 4.4 damage every 10 ticks, plus a 20-tick
                // effect at amplifier 2.
                float crush = 2f + (5f - getSize()) * 1.2f;
                e.m_6469_(this.m_9236_().m_269111_().m_269354_(), crush);
                e.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_, 20, 2, false, true));
            }
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Owner is optional, and a missing "Slot" gives -1; lastHurtTime is not saved, so after
        // loading it reads 0.
        if (tag.m_128403_("Owner")) {
            this.ownerId = tag.m_128342_("Owner");
            this.f_19804_.m_135381_(DATA_OWNER, Optional.of(ownerId));
        }
        this.f_19804_.m_135381_(DATA_SIZE, tag.m_128457_("Size"));
        this.f_19804_.m_135381_(DATA_HP, tag.m_128457_("Hp"));
        this.f_19804_.m_135381_(DATA_MAX_HP, tag.m_128457_("MaxHp"));
        this.f_19804_.m_135381_(DATA_SELF, tag.m_128471_("Self"));
        this.crossedStage = tag.m_128451_("Stage");
        this.slot = tag.m_128441_("Slot") ? tag.m_128451_("Slot") : -1;
        this.m_6210_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Owner is written only when set, which matches the optional read in m_7378_.
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
        tag.m_128350_("Size", getSize());
        tag.m_128350_("Hp", getHp());
        tag.m_128350_("MaxHp", getMaxHp());
        tag.m_128379_("Self", isSelfBarrier());
        tag.m_128405_("Stage", crossedStage);
        tag.m_128405_("Slot", slot);
    }
}
