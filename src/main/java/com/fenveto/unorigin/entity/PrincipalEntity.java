/*
 * Stationary school principal mob whose synced variant chooses the school id and display name,
 * with 1 meaning agwin and any other value wellston. The variant is saved and loaded under the
 * Variant key, clients see it through synced data, and main-hand interactions on the server are
 * handed to SchoolEvents.onPrincipalInteract, whose result is returned.
 */
package com.fenveto.unorigin.entity;

import com.fenveto.unorigin.events.SchoolEvents;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * School Principal. Invulnerable, stationary and persistent.
 * Interaction is wired in SchoolEvents.
 *
 * Variant:
 *   0 = Wellston — Principal Vaughn
 *   1 = Agwin    — Principal Rhodes
 */
public class PrincipalEntity extends PathfinderMob {

  private static final EntityDataAccessor<Integer> DATA_VARIANT =
      SynchedEntityData.m_135353_(PrincipalEntity.class, EntityDataSerializers.f_135028_);

  public PrincipalEntity(EntityType<? extends PathfinderMob> type, Level level) {
    super(type, level);
    this.m_21530_();
  }

  public static AttributeSupplier.Builder createAttributes() {
    return Mob.m_21552_()
        .m_22268_(Attributes.f_22276_, 200.0)
        .m_22268_(Attributes.f_22279_, 0.0)
        .m_22268_(Attributes.f_22278_, 1.0);
  }

  @Override
  protected void m_8097_() {
    super.m_8097_();
    // New principals start at variant 0.
    this.f_19804_.m_135372_(DATA_VARIANT, 0);
  }

  public int getVariant() { return this.f_19804_.m_135370_(DATA_VARIANT); }
  public void setVariant(int v) { this.f_19804_.m_135381_(DATA_VARIANT, v); }

  /**
   * Only 1 selects the second school; any other value, such as 2 or -1, falls back to wellston and
   * Principal Vaughn.
   */
  public String schoolId() { return getVariant() == 1 ? "agwin" : "wellston"; }
  public String principalName() { return getVariant() == 1 ? "Principal Rhodes" : "Principal Vaughn"; }

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128405_("Variant", getVariant());
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    // A save without the Variant key reads as 0, giving the default school.
    setVariant(tag.m_128451_("Variant"));
  }

  @Override
  protected void m_8099_() {
    // The only goal: the principal turns to watch players within 12 blocks and has no goal that
    // moves it.
    this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 12.0F));
  }

  /**
   * Each of these overrides returns a constant or does nothing, so no argument changes its
   * outcome.
   */
  @Override public boolean m_6094_() { return false; }
  @Override protected void m_6138_() {}
  @Override public boolean m_6469_(DamageSource src, float amt) { return false; }
  @Override public boolean m_6673_(DamageSource src) { return true; }
  @Override public boolean m_7327_(Entity target) { return false; }
  @Override public boolean m_6785_(double dist) { return false; }

  @Override
  public InteractionResult m_6071_(Player player, InteractionHand hand) {
    // The client reports success without calling SchoolEvents, so only the server runs the
    // handler; off-hand calls pass, so a click reaches it at most once.
    if (this.m_9236_().m_5776_()) return InteractionResult.SUCCESS;
    if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
    return SchoolEvents.onPrincipalInteract(this, player);
  }
}
