/*
 * Flies a missile on the server by stepping its position by its velocity each tick instead of
 * using physics. Steering comes first: an optional aim line, then optional gravity, then a
 * constant-speed turn toward a target. It then sweeps one tick ahead for a living non-owner
 * entity, then for a block. A hit, or the end of its lifetime, calls detonate(). That runs a
 * block-safe explosion and, in explosive modes, adds a tinted ring, falloff damage, knockback,
 * fire, screen shake and optional child missiles. configure() must come before
 * configureExplosive(), because the locked speed is read from the velocity set by configure(). The
 * static hitting flag brackets every damage call this class makes.
 */
package com.fenveto.unorigin.entity;

import com.fenveto.unorigin.events.TremorEvents;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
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

import org.joml.Vector3f;

/**
 * A missile projectile that flies free, turns toward an aim direction or
 * homes in on a target, and detonates on impact or when its lifetime ends.
 *
 * configureExplosive() switches it into an explosive mode: mode 0 is a plain
 * missile; any higher mode adds a colored shock ring, radius damage,
 * knockback and screen shake, with mode 3 the largest. A split count spawns
 * smaller explosive missiles on detonation.
 */
public class MissileEntity extends Entity {

    /**
     * Synced so clients can read the missile size; it defaults to 1 and is saved under MSize.
     */
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(MissileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(MissileEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Scales the explosion power, direct-hit damage, ring radius, damage radius and knockback; for
     * example, the default 1.2 gives a direct hit of 4 + 1.2 × 2.5 = 7.
     */
    private float blastPower = 1.2f;
    /**
     * Null means no aim-line steering; it only applies while targetId is below 0.
     */
    private Vec3 aimDir = null;
    private int life = 0;

    // Explosive config (configureExplosive). mode 0 = plain missile.
    private int exMode = 0;
    private double grav = 0.0;  // per-tick downward pull for the ballistic arc
    /**
     * Below 0 means no homing; it also selects the 90-tick rather than the 140-tick lifetime.
     */
    private int targetId = -1;
    private int tint = 0xFF7A3C; // shock ring color
    private int splitCount = 0;
    /**
     * Fixed homing speed captured from the velocity; when it is 0, homing keeps whatever speed the
     * missile already has.
     */
    private double lockSpeed = 0.0;
    /** True while a missile deals its own hit, so the owner's punch hooks do not take it for a punch. */
    public static boolean hitting = false;

    public MissileEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * A null velocity keeps the current motion; an owner UUID stored here is excluded from hits
     * and used for damage attribution.
     */
    public void configure(UUID owner, float blastPower, float size, Vec3 velocity, Vec3 aim) {
        this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(owner));
        this.f_19804_.m_135381_(DATA_SIZE, size);
        this.blastPower = blastPower;
        this.aimDir = aim;
        if (velocity != null) this.m_20256_(velocity);
    }

    /** Switches this missile into an explosive mode; {@code mode} 0 stays plain. */
    public void configureExplosive(int mode, double gravity, int target, int tintCol, int split) {
        this.exMode = mode;
        this.grav = gravity;
        this.targetId = target;
        this.tint = tintCol;
        this.splitCount = split;
        // Read from the current motion, so configure() with a velocity has to come first or the
        // lock speed is 0.
        this.lockSpeed = this.m_20184_().m_82553_();
    }

    public float getMissileSize() { return this.f_19804_.m_135370_(DATA_SIZE); }

    public UUID getOwnerId() {
        return this.f_19804_.m_135370_(DATA_OWNER).orElse(null);
    }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_SIZE, 1.0f);
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        // Incremented before the check, so a free-flight missile detonates on its 91st server tick
        // and a homing one on its 141st.
        life++;
        // Homing missiles get a longer lifetime than free-flight ones.
        if (life > (targetId >= 0 ? 140 : 90)) {
            detonate();
            return;
        }

        // Broad turn toward the aim line while still mostly free-flight.
        if (aimDir != null && targetId < 0) {
            // Each tick keeps 96% of the motion and adds a tenth of aimDir; left alone, this
            // settles at 2.5 × aimDir, because v = 0.96v + 0.1a gives v = 2.5a.
            this.m_20256_(this.m_20184_().m_82490_(0.96)
                    .m_82549_(aimDir.m_82490_(0.10)));
        }
        // Explosive missile: ballistic arc + smooth lock-on tracking.
        if (grav > 0) this.m_20256_(this.m_20184_().m_82520_(0, -grav, 0));
        // Runs after gravity, so the renormalisation below turns gravity into a bend of direction
        // rather than a change of speed.
        if (targetId >= 0) {
            Entity tgt = this.m_9236_().m_6815_(targetId);
            if (tgt instanceof LivingEntity lt && lt.m_6084_()) {
                Vec3 cur = this.m_20184_();
                double sp = lockSpeed > 0 ? lockSpeed : cur.m_82553_();
                Vec3 desired = lt.m_20182_().m_82520_(0, lt.m_20206_() * 0.5, 0).m_82546_(this.m_20182_());
                if (desired.m_82556_() > 1.0e-4 && sp > 1.0e-3) {
                    // Blend toward the target while keeping constant speed.
                    double k = Math.min(0.26, 0.10 + life * 0.005);
                    // The blend weight k grows with life: at tick 1 it is 0.105, and it reaches
                    // the 0.26 cap from tick 32 onward, so the turn tightens over time.
                    Vec3 nv = cur.m_82490_(1.0 - k).m_82549_(desired.m_82541_().m_82490_(sp * k));
                    // Rescaling to sp keeps the speed exactly constant whatever the blend
                    // produced.
                    this.m_20256_(nv.m_82541_().m_82490_(sp));
                }
            }
        }

        // Sweep ahead for terrain/entities so impact reads exactly where it hits.
        Vec3 vel = this.m_20184_();
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(vel);
        // Ray from the current position to where this tick's motion would carry it, so fast
        // missiles cannot skip through thin blocks.
        HitResult block = this.m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        Entity entityHit = null;
        // The box is stretched along the motion and grown by 1 block; the first living non-owner
        // match is taken. With no owner, the equals check is always false and every living entity
        // qualifies.
        for (Entity e : this.m_9236_().m_6249_(this, this.m_20191_().m_82369_(vel).m_82400_(1.0),
                en -> en.m_6084_() && en instanceof LivingEntity
                        && !en.m_20148_().equals(getOwnerId()))) {
            entityHit = e;
            break;
        }

        // Entities are checked before blocks, so an entity found in the swept box causes
        // detonation even when the block ray also hit.
        if (entityHit != null) {
            Vec3 hitAt = entityHit.m_20182_().m_82520_(0, entityHit.m_20206_() * 0.5, 0);
            this.m_6034_(hitAt.f_82479_, hitAt.f_82480_, hitAt.f_82481_);
            if (entityHit instanceof LivingEntity l) {
                Player owner = getOwnerId() == null ? null : this.m_9236_().m_46003_(getOwnerId());
                DamageSource src = owner instanceof ServerPlayer sp
                        ? this.m_9236_().m_269111_().m_269075_(sp)
                        : this.m_9236_().m_269111_().m_269425_();
                // Clearing the hurt cooldown lets this hit land even if the target was just
                // damaged, for example by a sibling missile in the same tick.
                l.f_19802_ = 0;
                // Set only around the hurt call, so anything reacting to that damage can tell a
                // missile hit from a punch.
                hitting = true;
                l.m_6469_(src, 4.0f + blastPower * 2.5f);
                hitting = false;
            }
            detonate();
            return;
        }

        // Detonates at the exact ray hit point rather than at the end of the step.
        if (block.m_6662_() != HitResult.Type.MISS) {
            Vec3 end = block.m_82450_();
            this.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
            detonate();
            return;
        }

        // Reached only when nothing was hit: the missile advances by its full velocity.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);

        // In-flight trail.
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    1, 0.02, 0.02, 0.02, 0.0);
            // A second trail particle is added only on even ticks.
            if (life % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        1, 0.04, 0.04, 0.04, 0.0);
            }
        }
    }

    /**
     * Runs only on the server; whatever happens, the missile is discarded at the end.
     */
    private void detonate() {
        if (this.m_9236_() instanceof ServerLevel level) {
            Entity owner = getOwnerId() == null ? null : level.m_46003_(getOwnerId());
            // ExplosionInteraction.NONE: the blast never breaks blocks.
            level.m_254849_(owner, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    blastPower, Level.ExplosionInteraction.NONE);

            if (exMode > 0) {
                // ── Explosive blast: colored shock ring + radius damage + knockback ──
                float cr = ((tint >> 16) & 0xFF) / 255f;
                float cg = ((tint >> 8) & 0xFF) / 255f;
                float cb = (tint & 0xFF) / 255f;
                // The three values are the tint's red, green and blue bytes scaled to 0–1.
                DustParticleOptions dust = new DustParticleOptions(new Vector3f(cr, cg, cb), 2.2f);
                // 26 evenly spaced points on a circle; with blastPower 1.2 the radius is 1.02
                // blocks.
                for (int i = 0; i < 26; i++) {
                    double ang = Math.PI * 2 * i / 26;
                    double rad = blastPower * 0.85;
                    level.m_8767_(dust, this.m_20185_() + Math.cos(ang) * rad,
                            this.m_20186_() + 0.3, this.m_20189_() + Math.sin(ang) * rad,
                            2, 0.12, 0.18, 0.12, 0.01);
                }
                level.m_8767_(ParticleTypes.f_123747_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0, 0, 0, 0);
                // The count is truncated to an int: with blastPower 1.2, 6 + 4.8 = 10.8 gives 10
                // particles.
                level.m_8767_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(),
                        (int) (6 + blastPower * 4), 0.4, 0.3, 0.4, 0);
                if (exMode == 3) {
                    level.m_8767_(ParticleTypes.f_123812_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0, 0, 0, 0);
                }

                // Radius damage + knockback, falling off with distance.
                double dmgR = blastPower * 1.7;
                // Every living non-owner entity within 1.7 × blastPower of the box takes falloff
                // damage, knockback and fire.
                for (Entity e : level.m_6249_(this, this.m_20191_().m_82400_(dmgR),
                        en -> en.m_6084_() && en instanceof LivingEntity
                                && !en.m_20148_().equals(getOwnerId()))) {
                    LivingEntity l = (LivingEntity) e;
                    double d = l.m_20182_().m_82554_(this.m_20182_());
                    // Falloff never drops below a quarter; for a split missile (dmgR 2.21), at 1
                    // block away fall = 1 − 1 / 2.71 ≈ 0.63, so the damage is 4.86 × 0.63 ≈ 3.1.
                    float fall = (float) Math.max(0.25, 1.0 - d / (dmgR + 0.5));
                    DamageSource src = owner instanceof ServerPlayer sp
                            ? level.m_269111_().m_269075_(sp) : level.m_269111_().m_269425_();
                    l.f_19802_ = 0;
                    hitting = true;
                    l.m_6469_(src, (2.0f + blastPower * 2.2f) * fall);
                    hitting = false;
                    Vec3 away = l.m_20182_().m_82546_(this.m_20182_());
                    Vec3 flat = new Vec3(away.f_82479_, 0, away.f_82481_);
                    // An entity straight above or below the blast has no horizontal direction, so
                    // it is pushed along +Z instead.
                    flat = flat.m_82556_() < 1e-2 ? new Vec3(0, 0, 1) : flat.m_82541_();
                    // With blastPower 1.3 this gives 0.914 horizontally and 0.411 upward.
                    double kb = 0.55 + blastPower * 0.28;
                    l.m_20334_(flat.f_82479_ * kb, 0.32 + blastPower * 0.07, flat.f_82481_ * kb);
                    // Marks the velocity change so it reaches the client instead of being
                    // overwritten.
                    l.f_19864_ = true;
                    // Mode 3 sets entities on fire for 4 seconds; the other explosive modes use 3.
                    l.m_20254_(exMode == 3 ? 4 : 3);
                }
                // Screen shake around the blast.
                TremorEvents.quakeShake(level, this.m_20182_(),
                        exMode == 3 ? 34.0 : 22.0, exMode == 3 ? 5 : 3,
                        owner instanceof ServerPlayer osp ? osp : null);
                level.m_5594_(null, this.m_20183_(), SoundEvents.f_11913_,
                        SoundSource.PLAYERS, exMode == 3 ? 1.4f : 1.0f, 0.7f + this.f_19796_.m_188501_() * 0.25f);

                // Split: spawn a scatter of small explosive missiles.
                if (splitCount > 0) {
                    // Each child gets a random heading, a horizontal speed of 0.55 and an upward
                    // kick between 0.5 and 0.7.
                    for (int i = 0; i < splitCount; i++) {
                        double ang = this.f_19796_.m_188500_() * Math.PI * 2;
                        MissileEntity bomb = new MissileEntity(this.m_6095_(), level);
                        bomb.m_6034_(this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_());
                        bomb.configure(getOwnerId(), 1.3f, 0.55f,
                                new Vec3(Math.cos(ang) * 0.55, 0.5 + this.f_19796_.m_188500_() * 0.2, Math.sin(ang) * 0.55), null);
                        // Children use mode 2 with gravity, no target, the parent's tint and a
                        // split count of 0, so they never split again.
                        bomb.configureExplosive(2, 0.05, -1, tint, 0);
                        level.m_7967_(bomb);
                    }
                }
            }
        }
        this.m_146870_();
    }

    /**
     * Only size and blast power persist. After a reload the missile has no aim, target or
     * explosive mode, and its life count starts again from 0.
     */
    @Override protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(DATA_SIZE, tag.m_128457_("MSize"));
        this.blastPower = tag.m_128457_("MBlast");
    }

    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("MSize", getMissileSize());
        tag.m_128350_("MBlast", this.blastPower);
    }
}
