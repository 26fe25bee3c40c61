/*
 * Hand projectile that, on the server each tick, either strikes once in place (mode 1) or flies
 * along its motion, hitting the entities it sweeps through and ending on contact. configure must
 * run right after spawn: owner, style, mode and size go into synced data that clients can read,
 * while damage, knock, aimDir and maxLife stay in server-side fields, and setStun and
 * setBreakFragile add optional effects. The tick drives slam, impact and fade, and impact and fade
 * both discard the entity after their particles. No save data is written, and loading discards the
 * hand.
 */
package com.fenveto.unorigin.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;

/**
 * Projectile hand that damages and knocks back the entities it sweeps through
 * and ends on entity or block contact. Slam mode strikes once in place instead.
 *
 * Configure right after spawn with configure(...).
 */
public class PhantomHandEntity extends Entity {

  private static final EntityDataAccessor<Integer> DATA_STYLE =
      SynchedEntityData.m_135353_(PhantomHandEntity.class, EntityDataSerializers.f_135028_); // 1 lowers the impact sound pitch
  private static final EntityDataAccessor<Integer> DATA_MODE =
      SynchedEntityData.m_135353_(PhantomHandEntity.class, EntityDataSerializers.f_135028_); // 0 Punch, 1 Slam, 2 Snatch
  private static final EntityDataAccessor<Float> DATA_SIZE =
      SynchedEntityData.m_135353_(PhantomHandEntity.class, EntityDataSerializers.f_135029_); // scale multiplier
  /**
   * Holds the owner UUID or empty; every hit filter skips the owner, and the owner becomes the
   * attacker of the damage source when it resolves to a server player.
   */
  private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
      SynchedEntityData.m_135353_(PhantomHandEntity.class, EntityDataSerializers.f_135041_);

  /**
   * Applied per hit to living entities; the flight sweep skips it when it is not positive, but
   * slam and the snatch landing area apply it as is.
   */
  private float damage = 5.0F;
  /**
   * Horizontal push scale for punch and slam, and the upward speed a snatch gives.
   */
  private float knock = 1.0F;
  private int stunTicks = 0;
  private boolean breakFragile = false;
  private Vec3 aimDir = null;       // initial aim direction (also adds steering toward it)
  /**
   * life counts server ticks from 1; a flying hand fades once it exceeds maxLife, so the default
   * 40 ends on tick 41. Slam ignores maxLife.
   */
  private int life = 0;
  private int maxLife = 40;

  public PhantomHandEntity(EntityType<?> type, Level level) {
    super(type, level);
    this.f_19794_ = true;
  }

  /** Configure after spawning. */
  public void configure(UUID owner, int style, int mode, float damage, float size, float knock,
                        Vec3 velocity, Vec3 aimDir, int maxLife) {
    // Optional.ofNullable stores a null owner as empty, so getOwnerId returns null and the owner
    // checks in the filters then exclude nobody.
    this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(owner));
    this.f_19804_.m_135381_(DATA_STYLE, style);
    this.f_19804_.m_135381_(DATA_MODE, mode);
    this.f_19804_.m_135381_(DATA_SIZE, size);
    this.damage = damage;
    this.knock = knock;
    this.aimDir = aimDir;
    this.maxLife = maxLife;
    // A null velocity keeps whatever motion the entity already has.
    if (velocity != null) this.m_20256_(velocity);
  }

  public void setStun(int ticks) { this.stunTicks = ticks; }
  public void setBreakFragile(boolean v) { this.breakFragile = v; }

  public int   getStyle() { return this.f_19804_.m_135370_(DATA_STYLE); }
  public int   getMode()  { return this.f_19804_.m_135370_(DATA_MODE); }
  public float getHandSize(){ return this.f_19804_.m_135370_(DATA_SIZE); }
  public UUID  getOwnerId() { return this.f_19804_.m_135370_(DATA_OWNER).orElse(null); }
  public Vec3  getAimDir() { return aimDir; }

  @Override
  protected void m_8097_() {
    this.f_19804_.m_135372_(DATA_STYLE, 0);
    this.f_19804_.m_135372_(DATA_MODE, 0);
    this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
    this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
  }

  /**
   * Looks the owner up by UUID among the level's players on every call; a server player gives a
   * player-attributed source, and a null id or unmatched player falls back to the level's other
   * source.
   */
  private DamageSource sourceFor() {
    UUID own = getOwnerId();
    Player owner = own == null ? null : this.m_9236_().m_46003_(own);
    return owner instanceof ServerPlayer sp
        ? this.m_9236_().m_269111_().m_269075_(sp)
        : this.m_9236_().m_269111_().m_269425_();
  }

  @Override
  public void m_8119_() {
    super.m_8119_();
    // All hit logic runs on the server; clients only run the base tick and render from the synced
    // fields.
    if (this.m_9236_().f_46443_) return;

    life++;
    float s = getHandSize();

    // The strike lands on the fourth tick; slam returns before the maxLife check and the motion
    // step, so it never advances by its motion.
    if (getMode() == 1) { // SLAM — stationary strike
      if (life == 4) slam(s);
      if (life > 12) this.m_146870_();
      return;
    }

    if (life > maxLife) { fade(); return; }

    // Mild homing toward aimDir for punch
    if (getMode() == 0 && aimDir != null && this.m_20184_().m_82556_() > 0.01) {
      // Each tick keeps 94% of the current motion and adds 0.12 of aimDir; for a unit-length
      // aimDir along the flight path the speed settles at 0.12 / (1 - 0.94) = 2 blocks per tick.
      // The speed check skips a nearly still hand.
      this.m_20256_(this.m_20184_()
          .m_82490_(0.94).m_82549_(aimDir.m_82490_(0.12)));
    }

    // The step target is the current position plus one tick of motion; both the block trace and
    // the entity sweep use it.
    Vec3 vel = this.m_20184_();
    Vec3 start = this.m_20182_();
    Vec3 next  = start.m_82549_(vel);

    // Block collision (walls/ground) to drive snatch/punch endings
    HitResult hit = this.m_9236_().m_45547_(new ClipContext(
        start, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

    // Entity sweep
    double radius = 0.3 + 0.4 * s;
    // The sweep radius grows with size: s = 1 gives 0.7 and s = 2 gives 1.1. entityHit lets punch
    // and snatch end after the loop has handled every match.
    boolean entityHit = false;
    // The box spans the whole step even when the block trace stops short, and it leaves out the
    // owner and other hands.
    for (Entity e : this.m_9236_().m_6249_(this,
        this.m_20191_().m_82369_(vel).m_82400_(radius),
        en -> en.m_6084_() && !en.m_20148_().equals(getOwnerId()) && !(en instanceof PhantomHandEntity))) {

      entityHit = true;
      // Knockback follows the unit motion, or points straight down when the hand is nearly still.
      Vec3 kdir = vel.m_82556_() > 0.01 ? vel.m_82541_() : new Vec3(0, -1, 0);
      if (e instanceof LivingEntity le) {
        // Damage and the stun effect (amplifier 3, lasting stunTicks, both boolean flags off)
        // reach living entities only; other entities are still pushed.
        if (damage > 0) le.m_6469_(sourceFor(), damage);
        if (stunTicks > 0) le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, stunTicks, 3, false, false));
      }
      if (getMode() == 2) {
        // Snatch keeps the horizontal motion and raises vertical speed to at least knock without
        // slowing a faster rise.
        e.m_20334_(e.m_20184_().f_82479_, Math.max(e.m_20184_().f_82480_, knock), e.m_20184_().f_82481_);
      } else {
        // Horizontal push is direction times knock and vertical is at least 0.25: a level shot
        // along x with knock 1 gives (1, max(0.25, 0.2), 0) = (1, 0.25, 0).
        e.m_20334_(kdir.f_82479_ * knock, Math.max(0.25, kdir.f_82480_ * knock * 0.5 + 0.2), kdir.f_82481_ * knock);
      }
      // Marks the entity so its changed motion is sent to clients.
      e.f_19864_ = true;
    }

    // Modes 0 and 2 end at the step target on any entity contact; other non-slam modes keep flying
    // through entities.
    if (getMode() == 2 && entityHit) { impact(next); return; } // snatch ends on contact

    if (getMode() == 0 && entityHit) { // punch ends on entity hit
      impact(next);
      return;
    }

    // On a block hit the hand moves to the hit point before ending, so the impact effects appear
    // at the surface.
    if (hit.m_6662_() != HitResult.Type.MISS) {
      // End at block; snatch also hits everything around the landing point
      Vec3 p = hit.m_82450_();
      this.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);

      if (getMode() == 2) {
        // Landing box 7 wide on x and z, from 1 below to 3 above the hit point; each living
        // non-owner inside takes damage and has its vertical speed set to knock. Hands are not
        // living entities, so the list never includes them.
        AABB box = new AABB(p.f_82479_ - 3.5, p.f_82480_ - 1, p.f_82481_ - 3.5,
            p.f_82479_ + 3.5, p.f_82480_ + 3, p.f_82481_ + 3.5);
        for (LivingEntity le : this.m_9236_().m_6443_(LivingEntity.class, box,
            en -> en.m_6084_() && !en.m_20148_().equals(getOwnerId()))) {
          le.m_6469_(sourceFor(), damage);
          le.m_20334_(le.m_20184_().f_82479_, knock, le.m_20184_().f_82481_);
          le.f_19864_ = true;
        }
      }
      impact(p);
      return;
    }

    // Advance
    this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);

    // Light particle trail
    if (this.m_9236_() instanceof ServerLevel sl && life % 2 == 0) {
      // One particle every other tick, with spread scaled by size.
      sl.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
          1, 0.08 * s, 0.08 * s, 0.08 * s, 0.0);
    }
  }

  private void slam(float s) {
    // Without an aimDir the strike points along +z. The impact point sits 1.2 * s ahead and the
    // box half-width is 1.4 * s, so s = 1 gives a 2.8-wide cube centred 1.2 blocks forward.
    Vec3 dir = aimDir != null ? aimDir : new Vec3(0, 0, 1);
    Vec3 impact = this.m_20182_().m_82549_(dir.m_82490_(1.2 * s));
    double r = 1.4 * s;
    AABB box = new AABB(impact.f_82479_ - r, impact.f_82480_ - r, impact.f_82481_ - r,
        impact.f_82479_ + r, impact.f_82480_ + r, impact.f_82481_ + r);

    for (Entity e : this.m_9236_().m_6249_(this, box,
        en -> en.m_6084_() && !en.m_20148_().equals(getOwnerId()) && !(en instanceof PhantomHandEntity))) {
      if (e instanceof LivingEntity le) {
        le.m_6469_(sourceFor(), damage);
        if (stunTicks > 0) le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, stunTicks, 3, false, false));
      }
      // Slam sets a fixed vertical 0.35 and uses dir without normalising it, so a longer aimDir
      // pushes harder.
      e.m_20334_(dir.f_82479_ * knock, 0.35, dir.f_82481_ * knock);
      e.f_19864_ = true;
    }

    if (breakFragile && this.m_9236_() instanceof ServerLevel sl) {
      BlockPos c = BlockPos.m_274561_(impact.f_82479_, impact.f_82480_, impact.f_82481_);
      // rr rounds the radius up for the block scan: r = 1.4 gives rr = 2, a 5 x 5 x 5 cube of 125
      // positions around the block holding the impact point.
      int rr = (int) Math.ceil(r);
      for (BlockPos bp : BlockPos.m_121940_(c.m_7918_(-rr, -rr, -rr), c.m_7918_(rr, rr, rr))) {
        BlockState bs = sl.m_8055_(bp);
        if (bs.m_204336_(BlockTags.f_13035_) || bs.m_204336_(Tags.Blocks.GLASS) ||
            bs.m_204336_(BlockTags.f_13041_) || bs.m_60713_(Blocks.f_50571_)) {
          // Matching blocks are destroyed with the drop flag set to false.
          sl.m_46961_(bp, false);
        }
      }
    }

    // impact discards the hand, so a slam ends on its fourth tick.
    impact(impact);
  }

  /**
   * Particle counts scale with size: s = 1 gives 5 smoke-type and 18 trail particles.
   */
  private void impact(Vec3 at) {
    if (this.m_9236_() instanceof ServerLevel sl) {
      float s = getHandSize();
      sl.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, (int)(2 + 3 * s),
          0.3 * s, 0.3 * s, 0.3 * s, 0.0);
      sl.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, (int)(8 + 10 * s),
          0.4*s, 0.4*s, 0.4*s, 0.12);
      sl.m_5594_(null, BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_), SoundEvents.f_12314_,
          SoundSource.PLAYERS, 0.9f, getStyle() == 1 ? 0.7f : 0.9f);
    }
    this.m_146870_();
  }

  /**
   * Lifetime end without any hit: a small fixed puff, no sound, then discard.
   */
  private void fade() {
    if (this.m_9236_() instanceof ServerLevel sl) {
      sl.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
          6, 0.2, 0.2, 0.2, 0.03);
    }
    this.m_146870_();
  }

  @Override protected void m_7378_(CompoundTag tag) { this.m_146870_(); } // transient: removed when loaded
  /**
   * Writes nothing, consistent with the load override that discards the hand.
   */
  @Override protected void m_7380_(CompoundTag tag) {}
}
