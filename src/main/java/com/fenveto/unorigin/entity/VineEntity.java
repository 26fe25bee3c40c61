package com.fenveto.unorigin.entity;

import java.util.List;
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
 * A single vine that the player shoots out of their palm.
 *
 *  - LASH: while the owner keeps the vine active, it follows them along their aim.
 *    It snags the nearest living entity close to the aim line and holds it at arm's
 *    length in front of the player; with nothing snagged, its tip whips anything
 *    near the end of the ray.
 *  - WRAP: the vine stays on a given target until its life runs out or the target dies.
 */
public class VineEntity extends Entity {

    /** Owner UUID. */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(VineEntity.class, EntityDataSerializers.f_135041_);
    /** Tip position (end of the aim ray, or the centre of the held/wrapped target). */
    private static final EntityDataAccessor<Float> DATA_TX = SynchedEntityData.m_135353_(VineEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TY = SynchedEntityData.m_135353_(VineEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TZ = SynchedEntityData.m_135353_(VineEntity.class, EntityDataSerializers.f_135029_);
    /** Entity id of the grabbed/wrapped target, or -1. */
    private static final EntityDataAccessor<Integer> DATA_GRAB = SynchedEntityData.m_135353_(VineEntity.class, EntityDataSerializers.f_135028_);
    /** 0 = lash, 1 = wrap. */
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.m_135353_(VineEntity.class, EntityDataSerializers.f_135028_);

    public static final int MODE_LASH = 0;
    public static final int MODE_WRAP = 1;

    /**
     * REACH sets the aim ray length, the search box inflation and the furthest along accepted.
     */
    private static final double REACH = 14.0;

    /** Server: the entity currently snagged by a lash vine (-1 = none). */
    private int grabId = -1;
    /** Server: ticks remaining for a wrap binding. */
    private int wrapLife = 0;

    public VineEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // no physics / block collision
    }

    public void setOwnerId(UUID owner) {
        this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(owner));
    }

    public UUID getOwnerId() {
        return this.f_19804_.m_135370_(DATA_OWNER).orElse(null);
    }

    public Vec3 getTipPos() {
        return new Vec3(this.f_19804_.m_135370_(DATA_TX),
                this.f_19804_.m_135370_(DATA_TY),
                this.f_19804_.m_135370_(DATA_TZ));
    }

    /**
     * Coordinates are narrowed to float for syncing.
     */
    public void setTipPos(Vec3 v) {
        this.f_19804_.m_135381_(DATA_TX, (float) v.f_82479_);
        this.f_19804_.m_135381_(DATA_TY, (float) v.f_82480_);
        this.f_19804_.m_135381_(DATA_TZ, (float) v.f_82481_);
    }

    public int getGrabId() {
        return this.f_19804_.m_135370_(DATA_GRAB);
    }

    public int getMode() {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    /** Wrap mode: bind {@code targetId} for {@code life} ticks. */
    public void makeWrap(int targetId, int life) {
        this.f_19804_.m_135381_(DATA_MODE, MODE_WRAP);
        this.f_19804_.m_135381_(DATA_GRAB, targetId);
        this.wrapLife = life;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
        this.f_19804_.m_135372_(DATA_TX, 0.0F);
        this.f_19804_.m_135372_(DATA_TY, 0.0F);
        this.f_19804_.m_135372_(DATA_TZ, 0.0F);
        this.f_19804_.m_135372_(DATA_GRAB, -1);
        this.f_19804_.m_135372_(DATA_MODE, MODE_LASH);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All logic runs on the server; clients only read the synced fields.
        if (this.m_9236_().f_46443_) return;

        if (getMode() == MODE_WRAP) {
            Entity t = this.m_9236_().m_6815_(getGrabId());
            this.wrapLife--;
            // The count drops before the check, so makeWrap with life 1 is removed on its first
            // tick and life N follows the target for N - 1 ticks.
            if (!(t instanceof LivingEntity lt) || !lt.m_6084_() || wrapLife <= 0) {
                this.m_146870_();
                return;
            }
            // The vine sits at the target's feet while the tip sits at half its height.
            this.m_6034_(lt.m_20185_(), lt.m_20186_(), lt.m_20189_());
            setTipPos(lt.m_20182_().m_82520_(0, lt.m_20206_() * 0.5, 0));
            return;
        }

        UUID ownerUuid = getOwnerId();
        Player p = ownerUuid == null ? null : this.m_9236_().m_46003_(ownerUuid);
        // The owner tag "un_origin.vl_on" is the on switch: once it is gone, or the owner is
        // offline or dead, the vine removes itself.
        if (!(p instanceof ServerPlayer sp) || !sp.m_6084_()
                || !sp.m_19880_().contains("un_origin.vl_on")) {
            this.m_146870_();
            return;
        }

        // Follow the player's hand.
        this.m_6034_(sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_());

        ServerLevel sl = sp.m_284548_();
        Vec3 eye = sp.m_146892_();
        Vec3 look = sp.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(REACH));
        HitResult bhr = sl.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        Vec3 freeTip = bhr.m_6662_() == HitResult.Type.MISS ? end : bhr.m_82450_();

        // ---- A victim is already snagged: reel it in and hold it, re-aimable. --
        if (grabId != -1) {
            Entity gEntity = sl.m_6815_(grabId);
            if (!(gEntity instanceof LivingEntity g) || !g.m_6084_()
                    || g.m_20270_(sp) >= 20.0) {
                grabId = -1;
                this.f_19804_.m_135381_(DATA_GRAB, -1);
            } else {
                // Held floating at arm's length along the current aim. Pull the victim
                // TOWARD that point, so tilting your head swings them around you.
                Vec3 hold = sp.m_146892_().m_82549_(look.m_82490_(4.2));
                Vec3 c = g.m_20182_().m_82520_(0, g.m_20206_() * 0.5, 0);
                Vec3 toHold = hold.m_82546_(c);
                // A victim 5 from the hold point gets a raw pull of 2.0, capped to 1.1 in the same
                // direction; at 2 away it gets 0.8 uncapped.
                Vec3 v = toHold.m_82490_(0.4); // strong pull
                // The length is above 1.1 here, so normalising never divides by zero.
                if (v.m_82553_() > 1.1) v = v.m_82541_().m_82490_(1.1); // but capped in speed
                g.m_20256_(v);
                g.f_19864_ = true;
                // Suppress jumping while held; the target stays damageable.
                g.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 8, 128, false, false));
                if (g instanceof ServerPlayer vp) vp.m_6858_(false); // stop a held player sprinting
                setTipPos(c);
                // The squeeze deals 1.5 on every 30th tick of the vine's age, not of the hold.
                if (this.f_19797_ % 30 == 0) // slow squeeze
                    g.m_6469_(sl.m_269111_().m_269075_(sp), 1.5F);
                if (this.f_19797_ % 5 == 0)
                    sl.m_8767_(ParticleTypes.f_123749_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.35, 0.4, 0.35, 0.0);
                return;
            }
        }

        // ---- No victim: snag the nearest entity close to the aim ray. -----
        // DEEP search (no entity-vs-block stop) so you can snag anyone under the
        // cursor, then hold and re-aim them anywhere afterwards.
        LivingEntity target = null;
        double best = Double.MAX_VALUE;
        java.util.List<LivingEntity> cand = sl.m_6443_(LivingEntity.class,
                sp.m_20191_().m_82400_(REACH), e -> e != sp && e.m_6084_() && !e.m_7307_(sp));
        for (LivingEntity e : cand) {
            Vec3 c = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            Vec3 toE = c.m_82546_(eye);
            double along = toE.m_82526_(look);
            // Since look is a unit vector, along is the distance down the aim ray; entities nearer
            // than 1 or behind are skipped, and so are corners of the search box past REACH.
            if (along < 1.0 || along > REACH) continue;
            double dAxis = toE.m_82546_(look.m_82490_(along)).m_82553_();
            // The axis tolerance grows with the target's width, e.g. 0.9 + 0.6 * 0.5 = 1.2 for a
            // width of 0.6.
            if (dAxis > 0.9 + e.m_20205_() * 0.5) continue;
            // The smallest along wins, so the first entity down the ray is taken, not the one
            // nearest the axis.
            if (along < best) { best = along; target = e; }
        }
        if (target != null) {
            grabId = target.m_19879_();
            this.f_19804_.m_135381_(DATA_GRAB, grabId);
            sl.m_5594_(null, target.m_20183_(), SoundEvents.f_144190_,
                    SoundSource.PLAYERS, 1.0F, 0.8F);
            setTipPos(target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0));
            return;
        }

        // ---- Otherwise the tip rests at the end of the ray (block hit or full reach). ----
        setTipPos(freeTip);
        // SNAPPING whip: living entities near the tip take a hard hit and are knocked
        // along the aim. Only mobs/players -- never items.
        if (this.f_19797_ % 12 == 0) {
            java.util.List<LivingEntity> near = sl.m_6443_(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(
                            freeTip.f_82479_ - 1.2, freeTip.f_82480_ - 1.2, freeTip.f_82481_ - 1.2,
                            freeTip.f_82479_ + 1.2, freeTip.f_82480_ + 1.2, freeTip.f_82481_ + 1.2),
                    e -> e != sp && e.m_6084_() && !e.m_7307_(sp));
            for (LivingEntity e : near) {
                e.m_6469_(sl.m_269111_().m_269075_(sp), 4.0F);
                // This adds to the current motion: a quarter of the aim horizontally plus a fixed
                // 0.1 upward.
                e.m_20256_(e.m_20184_().m_82520_(look.f_82479_ * 0.25, 0.1, look.f_82481_ * 0.25));
                e.f_19864_ = true;
            }
        }
        if (this.f_19797_ % 3 == 0) {
            sl.m_8767_(ParticleTypes.f_123749_, freeTip.f_82479_, freeTip.f_82480_, freeTip.f_82481_, 2, 0.15, 0.15, 0.15, 0.0);
        }
    }

    /**
     * Loading from a save removes the vine, and 224 writes nothing, so a vine never survives a
     * reload.
     */
    @Override protected void m_7378_(CompoundTag tag) { this.m_146870_(); }
    @Override protected void m_7380_(CompoundTag tag) { }
}
