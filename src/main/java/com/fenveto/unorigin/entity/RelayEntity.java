/*
 * Breakable entity whose HP lives in synced data so clients can read it, for example through
 * hpFraction. Server-side damage lowers HP and plays a hit sound and particles, and when HP runs
 * out destroyed plays a larger burst and discards the entity. configure sets the maximum and
 * current HP together, and both are saved and restored under Hp and MaxHp.
 */
package com.fenveto.unorigin.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Relay entity with its own synced HP. Any positive damage chips at it;
 * when HP is depleted, the entity discards itself with a particle/sound burst.
 */
public class RelayEntity extends Entity {

  private static final EntityDataAccessor<Float> DATA_HP =
      SynchedEntityData.m_135353_(RelayEntity.class, EntityDataSerializers.f_135029_);
  private static final EntityDataAccessor<Float> DATA_MAX_HP =
      SynchedEntityData.m_135353_(RelayEntity.class, EntityDataSerializers.f_135029_);

  public RelayEntity(EntityType<?> type, Level level) {
    super(type, level);
    this.f_19794_ = false;
  }

  /** Configure HP after spawning. */
  public void configure(float maxHp) {
    // Both values are set so a relay starts full; calling it later also refills HP.
    this.f_19804_.m_135381_(DATA_MAX_HP, maxHp);
    this.f_19804_.m_135381_(DATA_HP, maxHp);
  }

  @Override
  protected void m_8097_() {
    // Without configure a relay has 60 of 60 HP.
    this.f_19804_.m_135372_(DATA_HP, 60.0F);
    this.f_19804_.m_135372_(DATA_MAX_HP, 60.0F);
  }

  public float getHp() { return this.f_19804_.m_135370_(DATA_HP); }
  public float getMaxHp() { return this.f_19804_.m_135370_(DATA_MAX_HP); }
  public float hpFraction() {
    float m = getMaxHp();
    // A zero or negative max returns 0 instead of dividing; 45 of 60 gives 0.75.
    return m <= 0 ? 0 : getHp() / m;
  }

  @Override public boolean m_6087_() { return true; }
  @Override public boolean m_5829_() { return true; }

  @Override
  public boolean m_6469_(DamageSource src, float amount) {
    // Client calls and amounts of zero or less change nothing and report no damage. No cooldown
    // applies, so every qualifying call subtracts.
    if (this.m_9236_().f_46443_ || amount <= 0) return false;
    float hp = getHp() - amount;
    // Stored HP is clamped at 0, but the destroy check uses the unclamped value: 10 HP hit for 15
    // stores 0, and hp = -5 triggers destroyed.
    this.f_19804_.m_135381_(DATA_HP, Math.max(0F, hp));
    this.m_9236_().m_5594_(null, this.m_20183_(),
        SoundEvents.f_12008_, SoundSource.NEUTRAL, 0.7F, 1.6F);
    if (this.m_9236_() instanceof ServerLevel sl) {
      sl.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 1.4, this.m_20189_(), 6, 0.3, 0.5, 0.3, 0.05);
    }
    if (hp <= 0) destroyed();
    return true;
  }

  private void destroyed() {
    if (this.m_9236_() instanceof ServerLevel sl) {
      sl.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 3, 0.3, 0.5, 0.3, 0.0);
      sl.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 40, 0.6, 1.0, 0.6, 0.2);
      sl.m_5594_(null, this.m_20183_(),
          SoundEvents.f_11913_, SoundSource.NEUTRAL, 0.9F, 1.2F);
    }
    this.m_146870_();
  }

  @Override
  protected void m_7378_(CompoundTag tag) {
    // Missing keys read as 0, so hpFraction gives 0 and the relay stays until its next positive
    // hit destroys it.
    this.f_19804_.m_135381_(DATA_HP, tag.m_128457_("Hp"));
    this.f_19804_.m_135381_(DATA_MAX_HP, tag.m_128457_("MaxHp"));
  }

  @Override
  protected void m_7380_(CompoundTag tag) {
    tag.m_128350_("Hp", getHp());
    tag.m_128350_("MaxHp", getMaxHp());
  }
}
