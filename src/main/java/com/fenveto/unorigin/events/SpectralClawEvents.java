/*
 * Runs a grab-and-throw ability for players on the server. Each end-of-tick pass keeps a reach
 * bonus in step with an active tag and turns one-shot trigger tags into a grip or a throw. A
 * gripped target is dragged toward a point in front of the player every tick. A throw turns the
 * grip into a launch, and a horizontal collision during the throw window deals extra damage. GRIP
 * and THROWN, keyed by the player's id string, carry this state between ticks and are shared with
 * the hurt handler, which breaks a grip when the gripper takes damage.
 */
package com.fenveto.unorigin.events;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpectralClawEvents {

    /**
     * A fixed id lets setReach find, skip and remove exactly its own modifier, so the bonus never
     * stacks.
     */
    private static final UUID REACH_ID = UUID.fromString("d1c5a8e3-7b42-4f96-8a05-3e9c6b2d8f47");

    // cid -> [gripped entity id, ticks left]
    private static final Map<String, int[]> GRIP = new HashMap<>();
    // cid -> [thrown entity id, ticks left]
    private static final Map<String, int[]> THROWN = new HashMap<>();

    /**
     * Adds amount to the player's score in the un_origin.aura objective, floored at zero: score 5
     * with amount -8 gives 0. If the objective is absent the call does nothing, so refunds
     * silently vanish.
     */
    private static void auraAdd(ServerPlayer player, int amount) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        sc.m_83402_(Math.max(0, sc.m_83400_() + amount));
    }

    /**
     * Runs every tick but changes the attribute only when the modifier's presence differs from
     * active, so repeated calls neither stack the +1.5 nor try a second removal.
     */
    private static void setReach(ServerPlayer player, boolean active) {
        AttributeInstance attr = player.m_21051_(ForgeMod.ENTITY_REACH.get());
        if (attr == null) return;
        AttributeModifier existing = attr.m_22111_(REACH_ID);
        if (active && existing == null) {
            attr.m_22118_(new AttributeModifier(REACH_ID, "un_origin_claw_reach", 1.5, AttributeModifier.Operation.ADDITION));
        } else if (!active && existing != null) {
            attr.m_22120_(REACH_ID);
        }
    }

    /**
     * Bosses are excluded from targeting by nearestInCone, so they can never be gripped.
     */
    private static boolean isBoss(LivingEntity e) {
        if (e instanceof EnderDragon || e instanceof WitherBoss || e instanceof Warden) return true;
        return e.m_6095_().m_204039_(Tags.EntityTypes.BOSSES);
    }

    /**
     * Picks the closest candidate whose mid-height point lies within range of the eye and within
     * the look cone. The box query is only a coarse prefilter and the distance check makes it a
     * sphere. With minDot 0.5 the cone's half-angle is 60 degrees. Returns null if nothing
     * qualifies.
     */
    private static LivingEntity nearestInCone(ServerPlayer player, double range, double minDot) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : player.m_284548_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(range),
                en -> en != player && en.m_6084_() && !en.m_7307_(player) && !isBoss(en))) {
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            double dist = to.m_82553_();
            // Dotting the unit direction with the look vector gives the cosine of the angle
            // between them, so the cone test needs no trigonometry.
            if (dist > range || to.m_82541_().m_82526_(look) < minDot) continue;
            if (dist < bestDist) {
                bestDist = dist;
                best = e;
            }
        }
        return best;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Tick events fire in two phases, so this guard makes the ability run once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        String cid = player.m_20149_();
        boolean active = player.m_19880_().contains("un_origin.active.spectral_claw");

        setReach(player, active);

        // grip trigger (single press)
        if (player.m_19880_().contains("un_origin.sc_grip_trigger")) {
            // Removing the tag at once makes one press yield one attempt.
            player.m_20137_("un_origin.sc_grip_trigger");
            LivingEntity target = nearestInCone(player, 4.5, 0.5);
            if (target == null) {
                // A miss refunds 22 aura.
                auraAdd(player, 22);
                player.m_5661_(Component.m_237113_("§5✖ The claw closes on empty air §7- aura refunded."), true);
            } else {
                // A new grip replaces any earlier one for this player. It is decremented in this
                // same tick before first use.
                GRIP.put(cid, new int[]{target.m_19879_(), 160});
                target.m_6469_(level.m_269111_().m_269075_(player), 3.0F);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12057_, SoundSource.PLAYERS, 1.0F, 0.6F);
                level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                        target.m_20189_(), 10, 0.35, 0.4, 0.35, 0.1);
            }
        }

        // hold the grip: drag the entity toward a point in front of the player every tick
        int[] grip = GRIP.get(cid);
        if (grip != null) {
            Entity raw = level.m_6815_(grip[0]);
            // Decrementing before the checks means a 160 start holds for 159 ticks and releases on
            // the 160th.
            grip[1]--;
            if (!(raw instanceof LivingEntity target) || !target.m_6084_() || !active
                    || grip[1] <= 0 || target.m_20270_(player) > 8.0) {
                GRIP.remove(cid);
                // The message appears only when the target is still alive, so a release by death
                // or a missing entity stays silent.
                if (raw instanceof LivingEntity t2 && t2.m_6084_())
                    player.m_5661_(Component.m_237113_("§5The claw's grip releases."), true);
            } else {
                Vec3 look = player.m_20154_();
                Vec3 hold = player.m_146892_().m_82549_(look.m_82490_(2.6));
                Vec3 center = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                // The pull is 45% of the gap to the hold point 2.6 blocks ahead of the eye, capped
                // at length 1.2. A 4-block gap gives 1.8, capped to 1.2. A 2-block gap gives 0.9.
                Vec3 pull = hold.m_82546_(center).m_82490_(0.45);
                if (pull.m_82553_() > 1.2) pull = pull.m_82541_().m_82490_(1.2);
                target.m_20256_(pull);
                target.f_19864_ = true;
                target.f_19789_ = 0.0F;
                // Both 8-tick effects are renewed every tick, so they lapse within 8 ticks of
                // release.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 8, 128, false, false));
                if (target instanceof ServerPlayer sp) sp.m_6858_(false);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 0, false, false));
                // This fires at 140, 120 and so on down to 20, which is seven pulses of 1.5 over a
                // full grip.
                if (grip[1] % 20 == 0) {
                    target.m_6469_(level.m_269111_().m_269075_(player), 1.5F);
                    level.m_8767_(ParticleTypes.f_123797_, center.f_82479_, center.f_82480_, center.f_82481_,
                            6, 0.3, 0.3, 0.3, 0.08);
                    level.m_5594_(null, target.m_20183_(), SoundEvents.f_12199_, SoundSource.PLAYERS, 0.8F, 0.5F);
                }
            }
        }

        // throw trigger (single press)
        if (player.m_19880_().contains("un_origin.sc_throw_trigger")) {
            player.m_20137_("un_origin.sc_throw_trigger");
            // A throw consumes the grip. Without a held entity the else branch refunds instead.
            int[] held = GRIP.remove(cid);
            Entity raw = held == null ? null : level.m_6815_(held[0]);
            if (raw instanceof LivingEntity target && target.m_6084_()) {
                Vec3 look = player.m_20154_();
                target.m_6469_(level.m_269111_().m_269075_(player), 6.0F);
                // The vertical floor of 0.5 lifts the target even when the player looks down. A
                // look y of -0.5 gives -0.8, raised to 0.5.
                target.m_20334_(look.f_82479_ * 2.2, Math.max(0.5, look.f_82480_ * 2.2 + 0.3), look.f_82481_ * 2.2);
                target.f_19864_ = true;
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2, false, false));
                // The target has 24 ticks to hit something horizontally for the bonus.
                THROWN.put(cid, new int[]{target.m_19879_(), 24});
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 1.2F, 0.6F);
                level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 1.0,
                        target.m_20189_(), 3, 0.3, 0.3, 0.3, 0);
            } else {
                auraAdd(player, 16);
                player.m_5661_(Component.m_237113_("§5✖ Nothing in the claw's grip to throw §7- aura refunded."), true);
            }
        }

        // thrown body: extra damage and a stronger slow on the first horizontal collision
        int[] thrown = THROWN.get(cid);
        if (thrown != null) {
            Entity raw = level.m_6815_(thrown[0]);
            // As with grip, the decrement comes first, so the window checks the values 23 down to
            // 1.
            thrown[1]--;
            if (!(raw instanceof LivingEntity target) || !target.m_6084_() || thrown[1] <= 0) {
                THROWN.remove(cid);
            } else if (target.f_19862_) {
                // Removing the entry first makes the bonus apply only to the first collision.
                THROWN.remove(cid);
                target.f_19802_ = 0;
                target.m_6469_(level.m_269111_().m_269075_(player), 5.0F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 3, false, false));
                level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                        target.m_20189_(), 14, 0.4, 0.5, 0.4, 0.15);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6F, 1.2F);
            }
        }
    }

    @SubscribeEvent
    public static void onGripperHurt(LivingHurtEvent event) {
        // Client-side hurt events are ignored because the maps are only kept on the server.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getAmount() <= 0) return;
        String cid = player.m_20149_();
        // Any positive damage ends a grip. A throw already tracked in THROWN keeps running.
        if (GRIP.remove(cid) != null) {
            player.m_5661_(Component.m_237113_("§5Your grip is broken!"), true);
        }
    }
}
