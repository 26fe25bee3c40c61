/*
 * Runs an NPC that is either a peaceful quest giver or a hostile melee boss, switched by one
 * synced flag. setHostileMode rewrites the base values of the health, damage and speed attributes
 * and refills health. While hostile, the server-side AI step regenerates health, spawns hand
 * particles and counts down two cooldowns for a rush and a lightning strike against the current
 * target. Her damage handling and her melee hits add retaliation, fire and extra damage. After
 * more than 300 ticks without a living target she teleports to a post read from fake scoreboard
 * scores and turns peaceful again. Player interaction and death hand off to the quest and
 * scoreboard helpers.
 */
package com.fenveto.unorigin.entity;

import com.fenveto.unorigin.events.EmberQuests;
import com.fenveto.unorigin.events.NXGenEvents;
import com.fenveto.unorigin.init.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Valerie — a quest-giver NPC that can switch into a hostile mini-boss mode.
 * In hostile mode she is enraged below half health.
 * Her post position is read from fake scoreboard scores (valerie_set, valerie_x/y/z).
 */
public class ValerieEntity extends PathfinderMob {

    private static final EntityDataAccessor<Boolean> DATA_HOSTILE =
            SynchedEntityData.m_135353_(ValerieEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Ticks left before the next lightning strike and the next rush; both count down only while
     * she is hostile on the server.
     */
    private int boltCd = 0;
    private int rushCd = 0;
    /**
     * Consecutive hostile AI ticks without a living target; it is reset by gaining a target or by
     * turning peaceful.
     */
    private int idleTicks = 0;

    public ValerieEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Marks her as persistent so she stays loaded with the world.
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Peaceful base values: 60 health, 6 attack damage, 48 follow range and 1 knockback
        // resistance, with zero speed so she stands still.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)     // speed granted only while hostile
                .m_22268_(Attributes.f_22281_, 6.0D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_HOSTILE, false);
    }

    public boolean isHostileMode() {
        return this.f_19804_.m_135370_(DATA_HOSTILE);
    }

    /** Enraged = hostile and under half health — burns targets longer and moves faster. */
    public boolean isEnraged() {
        // With the hostile maximum of 160, she is enraged at any health below 80.
        return isHostileMode() && this.m_21223_() < this.m_21233_() * 0.5F;
    }

    /** Flip between peaceful quest-giver and real mini-boss. */
    public void setHostileMode(boolean hostile) {
        this.f_19804_.m_135381_(DATA_HOSTILE, hostile);
        // Lookups can return null when an attribute is missing, so each set is guarded.
        var hp = this.m_21051_(Attributes.f_22276_);
        var dmg = this.m_21051_(Attributes.f_22281_);
        var spd = this.m_21051_(Attributes.f_22279_);
        if (hostile) {
            if (hp != null) hp.m_22100_(160.0D);
            if (dmg != null) dmg.m_22100_(20.0D);
            if (spd != null) spd.m_22100_(0.38D);
            // Health is refilled after the maximum changes, so switching either way leaves her at
            // full health (160 or 60).
            this.m_21153_(this.m_21233_());
        } else {
            if (hp != null) hp.m_22100_(60.0D);
            if (dmg != null) dmg.m_22100_(6.0D);
            if (spd != null) spd.m_22100_(0.0D);
            this.m_21153_(this.m_21233_());
            // Dropping the target and resetting idleTicks keeps leftover combat state from
            // carrying into the peaceful phase.
            this.m_6710_(null);
            this.idleTicks = 0;
        }
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.15D, true));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    // Only pushable while hostile.
    @Override
    public boolean m_6094_() {
        return isHostileMode();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Peaceful, she ignores all damage except types in the checked tag, and those use normal
        // handling without retaliation.
        if (!isHostileMode()) {
            // Peaceful phase: only damage in the tag gets through.
            if (source.m_269533_(DamageTypeTags.f_268738_)) {
                return super.m_6469_(source, amount);
            }
            return false;
        }
        boolean did = super.m_6469_(source, amount);
        // Retaliation needs the hit to have landed, a living source entity other than herself, and
        // a distance under 4.5 blocks; the 4 damage is credited as her own mob attack.
        if (did && !this.m_9236_().m_5776_() && source.m_7640_() instanceof LivingEntity attacker
                && attacker != this && this.m_20270_(attacker) < 4.5F
                && this.m_9236_() instanceof ServerLevel sl) {
            // Close-range attackers take retaliation damage.
            attacker.m_6469_(sl.m_269111_().m_269333_(this), 4.0F);
            sl.m_8767_(ParticleTypes.f_175830_, attacker.m_20185_(), attacker.m_20186_() + 1.0,
                    attacker.m_20189_(), 14, 0.3, 0.5, 0.3, 0.15);
            sl.m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(),
                    SoundEvents.f_12521_, SoundSource.HOSTILE, 0.4f, 1.6f);
        }
        return did;
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean did = super.m_7327_(target);
        if (did && isHostileMode() && target instanceof LivingEntity le
                && this.m_9236_() instanceof ServerLevel sl) {
            // Her hits set the target on fire (longer when enraged) and deal extra damage.
            le.m_20254_(isEnraged() ? 8 : 5);
            // Clearing the hurt cooldown lets the extra 4 damage land right after the melee hit
            // instead of being blocked by it.
            le.f_19802_ = 0;
            le.m_6469_(sl.m_269111_().m_269333_(this), 4.0F);
            sl.m_8767_(isEnraged() ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_,
                    le.m_20185_(), le.m_20186_() + 1.0, le.m_20189_(), 12, 0.3, 0.4, 0.3, 0.04);
            sl.m_6263_(null, le.m_20185_(), le.m_20186_(), le.m_20189_(),
                    SoundEvents.f_11704_, SoundSource.HOSTILE, 0.6f, 1.4f);
        }
        return did;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().m_5776_()) return;
        // Everything below runs only on the server and only while hostile.
        if (!isHostileMode()) return;

        if (this.m_9236_() instanceof ServerLevel sl) {
            boolean enraged = isEnraged();

            // Passive regeneration, faster when enraged.
            if (this.f_19797_ % 20 == 0 && this.m_21223_() < this.m_21233_()) {
                this.m_5634_(enraged ? 2.0F : 1.0F);
            }
            // Enraged: keep movement speed at least 0.42.
            if (enraged) {
                var spd = this.m_21051_(Attributes.f_22279_);
                // The speed base value is only raised, never lowered here, so it stays at 0.42
                // even after she heals above half, until setHostileMode sets it again.
                if (spd != null && spd.m_22115_() < 0.42D) spd.m_22100_(0.42D);
            }

            // Hand particles every few ticks.
            if (this.f_19797_ % 3 == 0) {
                // The offset is 0.38 blocks along the body yaw, so the two particle kinds appear
                // on opposite sides of her body.
                double ang = Math.toRadians(this.f_20883_);
                double hx = Math.cos(ang) * 0.38;
                double hz = Math.sin(ang) * 0.38;
                sl.m_8767_(enraged ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_,
                        this.m_20185_() + hx, this.m_20186_() + 0.85, this.m_20189_() + hz, 1, 0.05, 0.1, 0.05, 0.01);
                sl.m_8767_(ParticleTypes.f_175830_,
                        this.m_20185_() - hx, this.m_20186_() + 0.9, this.m_20189_() - hz, 1, 0.05, 0.1, 0.05, 0.05);
            }

            if (boltCd > 0) boltCd--;
            if (rushCd > 0) rushCd--;
            LivingEntity tgt = this.m_5448_();
            if (tgt != null && tgt.m_6084_()) {
                this.idleTicks = 0;
                double dist = this.m_20270_(tgt);
                // A rush fires at a target between 5 and 16 blocks away, then waits 140 ticks.
                if (rushCd <= 0 && dist > 5.0 && dist < 16.0) {
                    // Gap-close rush toward the target.
                    Vec3 dir = tgt.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    // The direction is normalised in 3D, so for a target level with her and
                    // straight along x the speed is 1.5 on x, while a target higher up gives
                    // smaller horizontal speeds.
                    this.m_20334_(dir.f_82479_ * 1.5, 0.22, dir.f_82481_ * 1.5);
                    this.f_19864_ = true;
                    for (int j = 1; j <= 6; j++) {
                        sl.m_8767_(enraged ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_,
                                this.m_20185_() + dir.f_82479_ * j * 0.7, this.m_20186_() + 0.6,
                                this.m_20189_() + dir.f_82481_ * j * 0.7, 3, 0.15, 0.15, 0.15, 0.02);
                    }
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_11705_, SoundSource.HOSTILE, 0.9f, 0.8f);
                    rushCd = 140;
                }
                // Between 5 and 16 blocks both attacks can fire on the same tick, since their
                // ranges overlap and their cooldowns are separate.
                if (boltCd <= 0 && dist > 3.0 && dist < 18.0) {
                    // Visual-only lightning on the target.
                    LightningBolt bolt = EntityType.f_20465_.m_20615_(sl);
                    if (bolt != null) {
                        bolt.m_6027_(tgt.m_20185_(), tgt.m_20186_(), tgt.m_20189_());
                        bolt.m_20874_(true);
                        sl.m_7967_(bolt);
                    }
                    // The actual damage of the strike.
                    tgt.m_6469_(sl.m_269111_().m_269333_(this), 8.0F);
                    // The strike, 8 damage credited to her, is applied directly and then waits 120
                    // ticks.
                    boltCd = 120;
                }
            } else {
                idleTicks++;
                // More than 300 ticks without a living target sends her home and calms her.
                if (idleTicks > 300) returnToPost(sl);
            }

        }
    }

    /** After being without a target for a while she returns to her post and calms down. */
    private void returnToPost(ServerLevel sl) {
        int set = NXGenEvents.fakeScore(sl, "valerie_set");
        // If valerie_set is not 1 she does not move, but still turns peaceful where she stands.
        if (set == 1) {
            int x = NXGenEvents.fakeScore(sl, "valerie_x");
            int y = NXGenEvents.fakeScore(sl, "valerie_y");
            int z = NXGenEvents.fakeScore(sl, "valerie_z");
            // Adding 0.5 to x and z puts her in the centre of the stored block.
            this.m_6021_(x + 0.5, y, z + 0.5);
        }
        this.setHostileMode(false);
        sl.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 1.0,
                this.m_20189_(), 20, 0.4, 0.8, 0.4, 0.02);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (this.m_9236_() instanceof ServerLevel sl) {
            // Three stacks are dropped at her position: 3 of the mod's amplifier item and two
            // vanilla item stacks of 2 and 1.
            dropStack(sl, new ItemStack(ModItems.AMPLIFIER.get(), 3));
            dropStack(sl, new ItemStack(Items.f_42415_, 2));
            dropStack(sl, new ItemStack(Items.f_42436_, 1));
            // Record her death on the fake scoreboard.
            NXGenEvents.setFakeScore(sl, "valerie_dead", 1);
        }
    }

    private void dropStack(ServerLevel sl, ItemStack stack) {
        ItemEntity drop = new ItemEntity(sl, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), stack);
        // Uses the default pickup delay, so the drops cannot be picked up the instant they appear.
        drop.m_32060_();
        sl.m_7967_(drop);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (isHostileMode()) return InteractionResult.PASS; // no dialog while hostile
        // The client reports success without running quest logic; the quest runs only on the
        // server.
        if (this.m_9236_().m_5776_()) return InteractionResult.SUCCESS;
        // Off-hand interactions are passed, so one click triggers the quest once, on the main
        // hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        return EmberQuests.onValerieInteract(this, player);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("HostileMode", isHostileMode());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Reapplying hostile mode after the base load resets the hostile attributes and refills
        // health to 160, whatever health was saved.
        if (tag.m_128471_("HostileMode")) setHostileMode(true);
    }

    @Override
    public boolean m_6785_(double distance) {
        return false; // never despawns
    }
}
