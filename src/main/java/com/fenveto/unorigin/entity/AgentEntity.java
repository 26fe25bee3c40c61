/*
 * Defines a hostile agent mob whose synced variant byte decides its side, with 2 on one side and
 * any other value on the other, while variant 1 also runs leader boss behaviour. Targets come from
 * two sources: goals registered in m_8099_, and a scan every 40 ticks in m_8107_. Both sources
 * filter players through isValidHunt, which reads entity tags and scoreboard scores. Leaders keep
 * two cooldowns and a synced surge flag between ticks. forcedPersist is saved to NBT and checked
 * by m_6043_ and m_6785_ to decide removal.
 */
package com.fenveto.unorigin.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;

public class AgentEntity extends Monster {

    /**
     * The variant is stored as a byte, so setVariant wraps values above 127. For example,
     * setVariant(200) stores -56, and getVariant returns -56.
     */
    private static final EntityDataAccessor<Byte> DATA_VARIANT =
        SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135027_);
    // Leaders surge at <=50% HP: they hit harder and move faster.
    private static final EntityDataAccessor<Boolean> DATA_SURGE =
        SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Both cooldowns tick down only inside tickLeader, so only for variant 1. They are not written
     * to NBT, so a reloaded leader starts with both ready.
     */
    private int ringCd = 0;
    private int rushCd = 0;

    /**
     * Saved under "ForcedPersist". When true, it keeps m_6043_ from removing the agent by
     * distance, though peaceful still removes it.
     */
    private boolean forcedPersist = false;

    public AgentEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Builds on the Monster base builder. A leader's surge later replaces the 9.0 and 0.3 set here
     * (f_22281_ and f_22279_) with 18.0 and 0.36.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 40.0)
            .m_22268_(Attributes.f_22281_, 9.0)
            .m_22268_(Attributes.f_22279_, 0.3)
            .m_22268_(Attributes.f_22277_, 48.0)
            .m_22268_(Attributes.f_22278_, 0.3);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both synced values need defaults here: variant 0, which puts the agent on the non-2 side
        // and not as a leader, and surge off.
        this.f_19804_.m_135372_(DATA_VARIANT, (byte) 0);
        this.f_19804_.m_135372_(DATA_SURGE, false);
    }

    /** Whether a leader is currently in its low-health surge. */
    public boolean isSurging() {
        return this.f_19804_.m_135370_(DATA_SURGE);
    }

    public void setSurging(boolean surging) {
        this.f_19804_.m_135381_(DATA_SURGE, surging);
    }

    public int getVariant() {
        return this.f_19804_.m_135370_(DATA_VARIANT);
    }

    public void setVariant(int variant) {
        this.f_19804_.m_135381_(DATA_VARIANT, (byte) variant);
    }

    /**
     * Passing true also calls m_21530_, while passing false only clears the field and leaves that
     * call's effect as it is.
     */
    public void setPersist(boolean persist) {
        this.forcedPersist = persist;
        if (persist) {
            this.m_21530_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128344_("AgentVariant", (byte) this.getVariant());
        tag.m_128379_("ForcedPersist", this.forcedPersist);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Tags without these keys keep variant 0 and forcedPersist false.
        if (tag.m_128441_("AgentVariant")) {
            this.setVariant(tag.m_128445_("AgentVariant"));
        }
        if (tag.m_128441_("ForcedPersist")) {
            this.forcedPersist = tag.m_128471_("ForcedPersist");
        }
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.15, false));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        // Retaliate when hit (covers agent-vs-agent once hit).
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Uses the same isValidHunt filter as the periodic scan in m_8107_, so both paths accept
        // the same players.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
            this, Player.class, 10, true, false,
            e -> isValidHunt(this, e)));
        // Targets another agent only when exactly one of the two is variant 2. Variants 0 and 1
        // never fight each other, while 2 against 1 do.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
            this, AgentEntity.class, 10, true, false,
            e -> e instanceof AgentEntity other && (other.getVariant() == 2) != (this.getVariant() == 2)));
    }

    /**
     * The checks run in order and the first one that decides returns. Enforcer tags skip the tag,
     * faction, grace and level checks, though not the two player-state checks above them. With an
     * active deamp_timer, integer halving means a power level of 99 becomes 49 and is skipped,
     * while 100 becomes 50 and is hunted.
     */
    private static boolean isValidHunt(AgentEntity self, LivingEntity e) {
        if (!(e instanceof ServerPlayer sp)) return false;
        if (sp.m_7500_() || sp.m_5833_()) return false;
        // Enforcer agents skip the faction and power-level checks.
        if (self.m_19880_().contains("un_origin.enforcer")
                || self.m_19880_().contains("un_origin.spectre_enforcer")) return true;
        if (sp.m_19880_().contains("un_origin.power_disabled")) return false;
        // Faction agents never turn on their own side.
        if (self.getVariant() == 2 && readScore(sp, "un_origin.spectre_member") == 1) return false;
        if (self.getVariant() != 2 && readScore(sp, "un_origin.ember_member") == 1) return false;
        // Spectre agents leave players with remaining grace time alone.
        if (self.getVariant() == 2 && readScore(sp, "un_origin.spectre_grace") > 0) return false;
        // Deamplified players count at half their power level.
        int level = readScore(sp, "power_level");
        if (readScore(sp, "un_origin.deamp_timer") > 0) level /= 2;
        return level >= 50;
    }

    /**
     * A missing objective or any exception yields 0. A player with no data therefore counts as a
     * non-member with no grace and power 0, and is never hunted except by enforcers.
     */
    private static int readScore(ServerPlayer player, String objective) {
        try {
            ServerScoreboard board = player.f_8924_.m_129896_();
            Objective o = board.m_83477_(objective);
            return o == null ? 0 : board.m_83471_(player.m_7755_().getString(), o).m_83400_();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        // Periodic target acquisition.
        if (this.f_19797_ % 40 == 0 && this.m_5448_() == null) {
            Player near = this.m_9236_().m_45930_(this, 32.0);
            if (near instanceof ServerPlayer sp && isValidHunt(this, sp)) {
                this.m_6710_(sp);
            }
            // No valid player: target the nearest rival-faction agent within 24 blocks.
            if (this.m_5448_() == null && this.m_9236_() instanceof ServerLevel sl2) {
                boolean selfSpectre = this.getVariant() == 2;
                AgentEntity rival = null;
                // best holds the smallest m_20280_ value seen so far, and the loop keeps the
                // matching agent.
                double best = Double.MAX_VALUE;
                for (AgentEntity other : sl2.m_6443_(AgentEntity.class,
                        this.m_20191_().m_82400_(24.0),
                        o -> o != this && o.m_6084_() && (o.getVariant() == 2) != selfSpectre)) {
                    double d = this.m_20280_(other);
                    if (d < best) {
                        best = d;
                        rival = other;
                    }
                }
                if (rival != null) this.m_6710_(rival);
            }
        }
        // Drop player targets that are no longer valid, unless they were the last attacker.
        if (this.f_19797_ % 20 == 0
                && this.m_5448_() instanceof ServerPlayer tp
                && this.m_21188_() != tp) {
            if (!isValidHunt(this, tp)) this.m_6710_(null);
        }
        // Boss AI for leader agents (variant 1).
        if (this.getVariant() == 1 && this.m_9236_() instanceof ServerLevel sl) {
            tickLeader(sl);
        }
    }

    private void tickLeader(ServerLevel sl) {
        // Low-health surge: stays active for the rest of the fight once at or below half HP.
        if (!this.isSurging() && this.m_21223_() <= this.m_21233_() * 0.5F) {
            this.setSurging(true);
            AttributeInstance dmg = this.m_21051_(Attributes.f_22281_);
            // Each attribute is changed only if the instance has it, so a missing attribute skips
            // that boost without failing.
            if (dmg != null) {
                dmg.m_22100_(18.0);
            }
            AttributeInstance spd = this.m_21051_(Attributes.f_22279_);
            if (spd != null) {
                spd.m_22100_(0.36);
            }
            sl.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + 1.0,
                this.m_20189_(), 40, 0.5, 0.8, 0.5, 0.05);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11705_, SoundSource.HOSTILE, 1.2f, 0.6f);
        }

        // Cooldowns drop before the checks below. After a ring sets ringCd to 160, the next ring
        // can fire 160 leader ticks later.
        if (ringCd > 0) ringCd--;
        if (rushCd > 0) rushCd--;
        SimpleParticleType flame = this.isSurging() ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_;
        LivingEntity tgt = this.m_5448_();
        if (tgt != null && tgt.m_6084_()) {
            double dist = this.m_20270_(tgt);
            // The ring takes priority at close range. The rush needs a distance between 6.0 and
            // 15.0, so a target between 3.5 and 6.0 triggers neither.
            if (ringCd <= 0 && dist < 3.5) {
                fireRing(sl, flame);
                ringCd = 160; // ~8s
            } else if (rushCd <= 0 && dist > 6.0 && dist < 15.0) {
                // Aims at the target's middle: its position plus half of m_20206_ in y, minus the
                // leader's position, normalized. For a target due east at the same height, this
                // gives (1, 0, 0), and the velocity set becomes (1.35, 0.25, 0).
                Vec3 dir = tgt.m_20182_().m_82520_(0, tgt.m_20206_() * 0.5, 0)
                    .m_82546_(this.m_20182_()).m_82541_();
                this.m_20256_(dir.m_82490_(1.35).m_82520_(0, 0.25, 0));
                // Mark the leader as primed for the rush.
                this.m_20049_("un_origin.leader_primed");
                sl.m_8767_(flame, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(),
                    14, 0.3, 0.4, 0.3, 0.03);
                sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11701_, SoundSource.HOSTILE, 1.0f, 1.3f);
                rushCd = 140; // ~7s
            }
        }
        // Particle trail on both sides of the body.
        if (this.f_19797_ % 3 == 0) {
            double yaw = Math.toRadians(this.f_20883_);
            double rx = Math.cos(yaw) * 0.38;
            double rz = Math.sin(yaw) * 0.38;
            double fx = -Math.sin(yaw) * 0.12;
            double fz = Math.cos(yaw) * 0.12;
            sl.m_8767_(flame, this.m_20185_() + rx + fx, this.m_20186_() + 0.85, this.m_20189_() + rz + fz, 1, 0.05, 0.1, 0.05, 0.01);
            sl.m_8767_(flame, this.m_20185_() - rx + fx, this.m_20186_() + 0.85, this.m_20189_() - rz + fz, 1, 0.05, 0.1, 0.05, 0.01);
        }
    }

    private void fireRing(ServerLevel sl, SimpleParticleType flame) {
        // Surging raises the ring damage from 5 to 7. The search box is grown by 3.8 while the
        // visual ring has radius 3.0, so entities just outside the drawn circle can still be hit.
        float dmgV = this.isSurging() ? 7.0F : 5.0F;
        for (LivingEntity e : sl.m_45976_(LivingEntity.class, this.m_20191_().m_82400_(3.8))) {
            // Only the agent itself and entities tagged "un_origin.ember_agent" are skipped.
            // Players and other agents in the box, including variant-2 agents, take damage and
            // then m_20254_(4).
            if (e == this || e.m_19880_().contains("un_origin.ember_agent")) continue;
            e.m_6469_(sl.m_269111_().m_269333_(this), dmgV);
            e.m_20254_(4);
        }
        // Draws 24 particle points at 15° steps on a circle of radius 3.0 around the leader.
        for (int i = 0; i < 24; i++) {
            double angle = 2 * Math.PI * i / 24.0;
            sl.m_8767_(flame, this.m_20185_() + Math.cos(angle) * 3.0,
                this.m_20186_() + 0.4, this.m_20189_() + Math.sin(angle) * 3.0,
                2, 0.05, 0.15, 0.05, 0.01);
        }
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
            SoundEvents.f_11874_, SoundSource.HOSTILE, 1.0f, 0.9f);
    }

    @Override
    public void m_6043_() {
        // On peaceful the agent is removed like any other monster, persistent or not.
        if (this.m_9236_().m_46791_() == Difficulty.PEACEFUL) {
            this.m_146870_();
            return;
        }
        // Otherwise, unless forcedPersist or m_21532_ holds, the agent is removed when there is no
        // nearest player or that player is beyond 128 blocks. The comparison uses squared distance:
        // 128 × 128 = 16384.
        if (!this.forcedPersist && !this.m_21532_()) {
            Player nearest = this.m_9236_().m_45930_(this, -1.0);
            if (nearest == null || this.m_20280_(nearest) > 128.0 * 128.0) {
                this.m_146870_();
            }
            // Both branches of the distance check return here, so no further logic runs after the
            // removal decision.
            return;
        }
    }

    /**
     * This returns the same condition that guards removal by distance in m_6043_.
     */
    @Override
    public boolean m_6785_(double dist) {
        // dist is ignored, so the answer is the same at any distance and depends only on
        // forcedPersist and m_21532_.
        return !this.forcedPersist && !this.m_21532_();
    }
}
