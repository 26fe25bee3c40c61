/*
 * Drives a homing beam whose server updates steer its motion partway toward a target entity and
 * cast for blocks it may pass through. Each update then damages the nearest living entity in its
 * path and ends, or moves on. Turning past a threshold adds to turnPenalty, which lowers the
 * damage dealt but never below 45% of base. On clients the update only records recent positions
 * into clientTrail. configure must receive a non-null player and sets every tuning value, while
 * only width and color are synced.
 */
package com.fenveto.unorigin.entity;

import java.util.ArrayDeque;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Aura Beam: a slow, softly-tracking projectile. Turning costs turn-rate;
 * sharp turns shed damage.
 */
public class HomingBeamEntity extends Entity {
    private static final EntityDataAccessor<Integer> DATA_COLOR = SynchedEntityData.m_135353_(HomingBeamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_WIDTH = SynchedEntityData.m_135353_(HomingBeamEntity.class, EntityDataSerializers.f_135029_);

    /**
     * The owner UUID exists only on the server and is set only by configure. It keeps the owner
     * out of the hit search and finds the player for the damage source.
     */
    private UUID owner;
    /**
     * Numeric entity id of the target. The value -1 disables steering, so the beam flies straight.
     */
    private int targetId = -1;
    private double speed = 1.5;   // blocks/tick
    private double turnRate = 0.10;
    private float damage = 8f;
    private int life = 120;
    private int pierceBlocks = 0;
    private double leadFactor = 1.0;
    /**
     * Grows over all updates and never decreases, so several sharp turns add up.
     */
    private float turnPenalty = 0f;

    public final ArrayDeque<Vec3> clientTrail = new ArrayDeque<>();

    public HomingBeamEntity(EntityType<?> type, Level world) { super(type, world); this.f_19794_ = true; }

    /**
     * o must be non-null because its UUID is read at once. dir sets only the heading, since its
     * length is replaced by speed.
     */
    public void configure(ServerPlayer o, int targetId, Vec3 dir, double speed, double turnRate, float damage,
                          int life, float width, int pierceBlocks, double leadFactor, int color) {
        this.owner = o.m_20148_(); this.targetId = targetId; this.speed = speed; this.turnRate = turnRate;
        this.damage = damage; this.life = life; this.pierceBlocks = pierceBlocks;
        this.leadFactor = leadFactor;
        this.f_19804_.m_135381_(DATA_COLOR, color); this.f_19804_.m_135381_(DATA_WIDTH, width);
        this.m_20256_(dir.m_82541_().m_82490_(speed));
    }

    public int getColor() { return this.f_19804_.m_135370_(DATA_COLOR); }
    public float getBeamWidth() { return this.f_19804_.m_135370_(DATA_WIDTH); }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_COLOR, 0x3A1454);
        this.f_19804_.m_135372_(DATA_WIDTH, 0.2f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // On the client the current position goes to the front of the deque, so the newest is
        // first. Entries beyond 16 are dropped from the oldest end, and all server logic is
        // skipped.
        if (this.m_9236_().m_5776_()) {
            clientTrail.addFirst(this.m_20182_());
            while (clientTrail.size() > 16) clientTrail.removeLast();
            return;
        }
        // life counts down, so a beam configured with life 120 ends on its 120th server update.
        if (--life <= 0) { this.m_146870_(); return; }

        Vec3 dir = this.m_20184_().m_82541_();
        // Steering runs only when the id resolves to a living entity that passes m_6084_.
        // Otherwise dir is kept and the beam continues straight.
        Entity te = targetId >= 0 ? this.m_9236_().m_6815_(targetId) : null;
        if (te instanceof LivingEntity le && le.m_6084_()) {
            Vec3 tp = le.m_20191_().m_82399_();
            double dist = tp.m_82554_(this.m_20182_());
            // Lead scales the target's motion by the estimated updates to reach it, dist / speed
            // capped at 20, then by leadFactor. For example, a target 30 away at speed 1.5 gives
            // 20, so its motion is projected 20 updates ahead.
            Vec3 lv = le.m_20184_().m_82490_(Math.min(20, dist / speed) * leadFactor);
            // Vertical lead is clamped to ±0.5, so a rising or falling target does not pull the
            // aim far from its centre.
            Vec3 aim = tp.m_82520_(lv.f_82479_, Math.max(-0.5, Math.min(0.5, lv.f_82480_)), lv.f_82481_);
            Vec3 desired = aim.m_82546_(this.m_20182_()).m_82541_();
            // The dot product is clamped to [-1, 1] before acos so rounding cannot produce NaN.
            double ang = Math.acos(Math.max(-1.0, Math.min(1.0, dir.m_82526_(desired))));
            if (ang > 0.0001) {
                // The heading blends toward desired by turnRate / ang of the way. With turnRate
                // 0.10 against a 0.5 rad gap, frac is 0.2; a gap at or below turnRate gives frac 1
                // and snaps onto the aim.
                double frac = Math.min(1.0, turnRate / ang);
                dir = dir.m_82490_(1 - frac).m_82549_(desired.m_82490_(frac)).m_82541_();
                // Only the part of the gap above 0.06 rad costs damage, at 2 per radian, so a 0.5
                // rad gap adds 0.88 to the penalty.
                if (ang > 0.06) {
                    turnPenalty += (float) (ang - 0.06) * 2.0f;
                    if (this.m_9236_() instanceof ServerLevel sl)
                        sl.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 2, 0.05, 0.05, 0.05, 0.01);
                }
            }
        }
        // Speed is reapplied on every update, so steering changes only the direction.
        this.m_20256_(dir.m_82490_(speed));

        Vec3 from = this.m_20182_(), to = from.m_82549_(this.m_20184_());
        // Passes through up to pierceBlocks blocks before impacting.
        BlockHitResult bh = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (bh.m_6662_() != HitResult.Type.MISS) {
            // With no block pierces left, the beam impacts at the hit point. Otherwise one pierce
            // is spent and this step is stretched to 1.1 past the hit along the heading, so its
            // length then depends on where the hit was rather than on speed.
            if (pierceBlocks <= 0) { impact(bh.m_82450_()); return; }
            pierceBlocks--;
            to = bh.m_82450_().m_82549_(this.m_20184_().m_82541_().m_82490_(1.1));
        }

        // The search box spans the whole step, including any stretch through a block, with a
        // margin of 0.35.
        AABB box = new AABB(from, to).m_82400_(0.35);
        LivingEntity hit = null; double best = Double.MAX_VALUE;
        for (LivingEntity le : this.m_9236_().m_6443_(LivingEntity.class, box,
                en -> en.m_6084_() && !en.m_20148_().equals(owner))) {
            // The nearest entity by squared distance from the beam's pre-move position to each
            // body centre is the only one hit.
            double d = le.m_20191_().m_82399_().m_82557_(this.m_20182_());
            if (d < best) { best = d; hit = le; }
        }
        if (hit != null) {
            // Damage has a floor of 45% of base. Damage 8 with a penalty of 0.88 deals 7.12, but a
            // penalty of 5 deals 3.6 rather than 3.
            float dealt = Math.max(damage * 0.45f, damage - turnPenalty);
            // If there is no owner id, no server, or the owner is not in the server's player list,
            // the generic source is used.
            ServerPlayer op = owner == null ? null : this.m_9236_().m_7654_() == null ? null : this.m_9236_().m_7654_().m_6846_().m_11259_(owner);
            hit.m_6469_(op != null ? this.m_9236_().m_269111_().m_269104_(this, op) : this.m_9236_().m_269111_().m_269425_(), dealt);
            // small push along the beam direction
            hit.m_20256_(hit.m_20184_().m_82549_(this.m_20184_().m_82541_().m_82490_(0.25)));
            hit.f_19864_ = true;
            // The beam ends at the struck entity's centre, so it damages at most one entity in its
            // whole life.
            impact(hit.m_20191_().m_82399_());
            return;
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    private void impact(Vec3 at) {
        if (this.m_9236_() instanceof ServerLevel sl)
            sl.m_8767_(ParticleTypes.f_123815_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.2, 0.2, 0.2, 0.08);
        this.m_146870_();
    }

    /**
     * Loading keeps at most 20 updates of life and nothing is written on save. A reloaded beam
     * therefore runs for up to 20 updates with default tuning and no target.
     */
    @Override protected void m_7378_(CompoundTag t) { life = Math.min(life, 20); }
    @Override protected void m_7380_(CompoundTag t) { }

    /**
     * Returns true only when d is below 96 squared, which is 9216.
     */
    @Override public boolean m_6783_(double d) { return d < 96.0 * 96.0; }
}
