/*
 * Runs a server-side, per-player tick loop for a charge-and-release fist attack and three
 * triggered moves: a two-fist volley, a delayed meteor strike and a timed barrage. Each move
 * starts when its trigger string appears in the player's tag set, and the move removes that string
 * when it starts. Charge, cooldown and pending-second-fist counters live in static maps keyed by
 * the player's string id. Meteor and barrage countdowns live in the player's persistent NBT. Aura
 * is read and spent through the un_origin.aura scoreboard objective, and the hurt listener cancels
 * a charge in progress.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.PhantomHandEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Registered on the Forge bus, so both static handlers receive events without any instance being
 * created.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PhantomFistEvents {

    /**
     * Base RGB for the charge particles; AuraColor.dust receives it along with the player and
     * returns the colour actually drawn.
     */
    private static final Vector3f FIST_CYAN = new Vector3f(0.31f, 0.88f, 0.91f);

    /**
     * Charge ticks per player; a present key means a charge is in progress, and it is removed only
     * by release, fizzle or hurt.
     */
    private static final Map<String, Integer> pfCharge = new HashMap<>();
    /**
     * Cooldown ticks left after a charged release; a present key means the player is on cooldown,
     * and a value of 22 disappears 22 ticks after it is set.
     */
    private static final Map<String, Integer> pfCd = new HashMap<>();
    /**
     * Countdown to the second fist of a double trigger; set to 4, it fires four ticks after the
     * trigger tick, and a repeat trigger overwrites the pending count.
     */
    private static final Map<String, Integer> DOUBLE = new HashMap<>();
    /**
     * Charge cap in ticks; every power value scales with ct/55, so full power takes 55 ticks.
     */
    private static final int MAX_CHARGE = 55;

    /**
     * Adds amount to the player's score and clamps it at zero; it does nothing when the objective
     * does not exist.
     */
    private static void addScore(ServerPlayer player, String objective, int amount) {
        net.minecraft.server.ServerScoreboard sb = player.f_8924_.m_129896_();
        net.minecraft.world.scores.Objective o = sb.m_83477_(objective);
        if (o == null) return;
        net.minecraft.world.scores.Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        sc.m_83402_(Math.max(0, sc.m_83400_() + amount));
    }

    /**
     * A missing objective reads as 0, which callers treat as depleted aura, so charges fizzle and
     * barrages stop at once.
     */
    private static int score(ServerPlayer player, String objective) {
        net.minecraft.server.ServerScoreboard sb = player.f_8924_.m_129896_();
        net.minecraft.world.scores.Objective o = sb.m_83477_(objective);
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    /**
     * Velocity is dir scaled by speed, so with a unit dir and speed 1.4 the velocity has length
     * 1.4.
     */
    private static void spawnFist(ServerLevel level, ServerPlayer player, Vec3 dir, Vec3 offset,
                                   float dmg, float size, float kb, double speed, Vec3 aim, int life) {
        // Spawn point is 0.8 along dir from the point m_146892_ returns, 0.25 lower, plus the
        // optional side offset.
        Vec3 pos = player.m_146892_().m_82549_(dir.m_82490_(0.8)).m_82520_(0, -0.25, 0);
        if (offset != null) pos = pos.m_82549_(offset);
        PhantomHandEntity h = new PhantomHandEntity(ModEntities.PHANTOM_HAND.get(), level);
        h.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        h.configure(player.m_20148_(), 1, 0, dmg, size, kb, dir.m_82490_(speed), aim, life);
        level.m_7967_(h);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of server players in a ServerLevel is handled, so each player is
        // processed once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        String cid = player.m_20149_();
        CompoundTag pd = player.getPersistentData();

        // Cooldown counts down before the charge branch reads it, so a charge can start on the
        // same tick the key is removed.
        Integer left = pfCd.get(cid);
        if (left != null) {
            if (left <= 1) pfCd.remove(cid);
            else pfCd.put(cid, left - 1);
        }

        // Charge loop
        if (player.m_19880_().contains("un_origin.pf_charging")) {
            // Charging while on cooldown with no charge held drops the tag and adds 9 aura; with
            // 30 ticks left the message shows 1 + 30/20 = 2s.
            if (!pfCharge.containsKey(cid) && pfCd.containsKey(cid)) {
                player.m_20137_("un_origin.pf_charging");
                addScore(player, "un_origin.aura", 9);
                int secs = 1 + pfCd.getOrDefault(cid, 0) / 20;
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                        "§3✖ Phantom Fist recharging §7(" + secs + "s)"), true);
            } else {
                // Charge rises one per tick to 55, and ticks 10, 20, 30, 40 and 50 each cost 1
                // aura; ct then stays at 55, so a full charge costs 5 and holding longer costs
                // nothing.
                int ct = Math.min(MAX_CHARGE, pfCharge.getOrDefault(cid, 0) + 1);
                pfCharge.put(cid, ct);
                if (ct % 10 == 0) {
                    addScore(player, "un_origin.aura", -1);
                }
                // Checked after the drain, so the tick that spends the last aura cancels the
                // charge without firing.
                if (score(player, "un_origin.aura") <= 0) {
                    pfCharge.remove(cid);
                    player.m_20137_("un_origin.pf_charging");
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                            "§3✖ Charge fizzled §7- aura depleted."), true);
                } else if (player.f_19797_ % 2 == 0) {
                    double frac = ct / (double) MAX_CHARGE;
                    level.m_8767_(new DustParticleOptions(AuraColor.dust(player, FIST_CYAN), 0.4f + 0.5f * (float) frac),
                            player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(), 2 + (int) (5 * frac), 0.4, 0.4, 0.4, 0.0);
                }
            }
        }

        // Release
        if (player.m_19880_().contains("un_origin.pf_release")) {
            // The release tag is consumed even when no charge exists, and then nothing fires.
            player.m_20137_("un_origin.pf_release");
            Integer ct = pfCharge.remove(cid);
            if (ct != null) {
                // Example at ct 11 (frac 0.2): damage 8.2, size 1.06, speed 1.52, cooldown 25; at
                // ct 55: damage 13, size 1.7, knockback 1.0, speed 2.0, cooldown 40.
                double frac = Math.min(1.0, ct / (double) MAX_CHARGE);
                Vec3 look = player.m_20154_();
                spawnFist(level, player, look, null,
                        (float) (7.0 + 6.0 * frac), (float) (0.9 + 0.8 * frac),
                        (float) (0.6 + 0.4 * frac), 1.4 + 0.6 * frac, look, 40);
                pfCd.put(cid, 22 + (int) (18 * frac));
            }
        }

        // Double Trigger
        if (player.m_19880_().contains("un_origin.pf_double_trigger")) {
            player.m_20137_("un_origin.pf_double_trigger");
            Vec3 look = player.m_20154_();
            // Horizontal look direction; when the player looks nearly straight up or down (squared
            // length under 0.01), it falls back to +Z.
            Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
            flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
            // The horizontal direction turned 90 degrees; the first fist is offset +0.35 along it.
            Vec3 perp = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
            spawnFist(level, player, look, perp.m_82490_(0.35), 6.0f, 0.8f, 0.6f, 1.5, look, 36);
            DOUBLE.put(cid, 4);
        }
        Integer dbl = DOUBLE.get(cid);
        if (dbl != null) {
            if (dbl <= 0) {
                DOUBLE.remove(cid);
                // Look is read again here, so the second fist follows where the player faces four
                // ticks later, and it is offset -0.35 to the opposite side.
                Vec3 look = player.m_20154_();
                Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
                flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
                Vec3 perp = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
                spawnFist(level, player, look, perp.m_82490_(-0.35), 6.0f, 0.8f, 0.6f, 1.5, look, 36);
            } else {
                DOUBLE.put(cid, dbl - 1);
            }
        }

        // Meteor Trigger
        if (player.m_19880_().contains("un_origin.pf_meteor_trigger")) {
            player.m_20137_("un_origin.pf_meteor_trigger");
            // Launches the player with a vertical velocity of 1.3 and keeps the horizontal
            // velocity.
            player.m_20334_(player.m_20184_().f_82479_, 1.3, player.m_20184_().f_82481_);
            player.f_19864_ = true;
            player.f_19789_ = 0;
            Vec3 from = player.m_146892_();
            Vec3 look = player.m_20154_();
            // Casts 16 blocks along look against block colliders, ignoring fluids; a miss targets
            // the point 10 blocks along look.
            net.minecraft.world.phys.HitResult hit = level.m_45547_(new ClipContext(from, from.m_82549_(look.m_82490_(16)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            Vec3 at = (hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS)
                    ? from.m_82549_(look.m_82490_(10)) : hit.m_82450_();
            pd.m_128347_("un_origin_pf_mx", at.f_82479_);
            pd.m_128347_("un_origin_pf_my", at.f_82480_);
            pd.m_128347_("un_origin_pf_mz", at.f_82481_);
            pd.m_128405_("un_origin_pf_meteor", 40);
        }
        // The phase is chosen from the value before the decrement: 40 to 31 only reset f_19789_,
        // 30 to 14 hover, 13 drops the hand, and 1 applies the effect.
        int met = pd.m_128451_("un_origin_pf_meteor");
        if (met > 0) {
            // Losing both active tags zeroes the countdown, which cancels the meteor at whatever
            // phase it has reached.
            if (!(player.m_19880_().contains("un_origin.active.phantom_fist")
                    || player.m_19880_().contains("un_origin.active.phantom_fist_am"))) {
                pd.m_128405_("un_origin_pf_meteor", 0);
            } else {
                pd.m_128405_("un_origin_pf_meteor", met - 1);
                double mx = pd.m_128459_("un_origin_pf_mx"),
                        my = pd.m_128459_("un_origin_pf_my"),
                        mz = pd.m_128459_("un_origin_pf_mz");
                if (met > 30) {
                    player.f_19789_ = 0;
                } else if (met > 13) {
                    Vec3 v = player.m_20184_();
                    // Hover damps horizontal speed to 20% each tick and holds vertical speed at
                    // 0.015.
                    player.m_20334_(v.f_82479_ * 0.2, 0.015, v.f_82481_ * 0.2);
                    player.f_19864_ = true;
                    player.f_19789_ = 0;
                    // The orbit angle grows 0.55 rad per tick, with three particles 120 degrees
                    // apart at radius 1.3.
                    double sw = (30 - met) * 0.55;
                    for (int k = 0; k < 3; k++) {
                        double a = sw + k * (Math.PI * 2 / 3);
                        level.m_8767_(ParticleTypes.f_123771_,
                                player.m_20185_() + Math.cos(a) * 1.3, player.m_20186_() + 0.8 + Math.sin(sw * 0.5) * 0.4,
                                player.m_20189_() + Math.sin(a) * 1.3, 1, 0.05, 0.05, 0.05, 0.0);
                    }
                    // form runs from 0 at 30 to 16/17 at 14, so the cloud drops about 1.41 and its
                    // spread shrinks from 1.4 to about 0.46.
                    double form = (30 - met) / 17.0;
                    level.m_8767_(ParticleTypes.f_123810_, mx, my + 13.0 - form * 1.5, mz,
                            3, 1.4 - form, 0.8, 1.4 - form, 0.01);
                    level.m_8767_(ParticleTypes.f_123796_, mx, my + 12.0, mz, 2, 1.2, 0.6, 1.2, 0.005);
                } else if (met == 13) {
                    PhantomHandEntity h = new PhantomHandEntity(ModEntities.PHANTOM_HAND.get(), level);
                    h.m_6034_(mx, my + 13.0, mz);
                    // The hand starts 13 above the target and moves down 2.2 per tick, with 13
                    // damage and a life of 26.
                    h.configure(player.m_20148_(), 1, 2, 13.0f, 2.8f, 0.9f, new Vec3(0, -2.2, 0), null, 26);
                    level.m_7967_(h);
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12090_,
                            SoundSource.PLAYERS, 0.8f, 1.4f);
                } else if (met == 1) {
                    // Effect for 80 ticks at amplifier 0, with the last two flags false.
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 80, 0, false, false));
                }
            }
        }

        // Barrage Trigger
        if (player.m_19880_().contains("un_origin.pf_barrage_trigger")) {
            player.m_20137_("un_origin.pf_barrage_trigger");
            // Runs 60 ticks under the active tag; the loop only checks aura here and never spends
            // it.
            pd.m_128405_("un_origin_pf_barrage", 60);
            player.m_20049_("un_origin.active.pf_barrage");
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                    "§3Barrage! A flurry of phantom fists!"), true);
        }

        // Barrage Loop
        int barrage = pd.m_128451_("un_origin_pf_barrage");
        if (barrage > 0) {
            // Depleted aura ends the barrage early and removes the active tag.
            if (score(player, "un_origin.aura") <= 0) {
                pd.m_128405_("un_origin_pf_barrage", 0);
                player.m_20137_("un_origin.active.pf_barrage");
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§3Barrage fades - aura depleted."), true);
            } else {
                pd.m_128405_("un_origin_pf_barrage", barrage - 1);
                // Even counter values only, so a full barrage tries at most 30 hits.
                if (barrage % 2 == 0) {
                    Vec3 bl = player.m_20154_();
                    LivingEntity bt = null;
                    // Minimum alignment: a target's direction must have a dot product above 0.45
                    // with look, about 63 degrees off centre, and the best-aligned entity wins.
                    double bb = 0.45;
                    // Searches the player's box grown by 3.8 and excludes the player and any
                    // entity the filter lambda rejects.
                    for (LivingEntity e : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(3.8),
                            e -> e != player && e.m_6084_() && !e.m_7307_(player))) {
                        Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(player.m_146892_());
                        double dot = to.m_82541_().m_82526_(bl);
                        if (dot > bb) { bb = dot; bt = e; }
                    }
                    if (bt != null) {
                        bt.m_6469_(player.m_269291_().m_269075_(player), 1.6f);
                        // Alternates sides: counter 60 gives 30 (even) for +0.35, and 58 gives 29
                        // for -0.35.
                        double side = ((barrage / 2) % 2 == 0) ? 0.35 : -0.35;
                        Vec3 flat2 = new Vec3(bl.f_82479_, 0, bl.f_82481_);
                        flat2 = flat2.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat2.m_82541_();
                        Vec3 perp2 = new Vec3(-flat2.f_82481_, 0, flat2.f_82479_);
                        Vec3 c2 = bt.m_20182_().m_82520_(0, bt.m_20206_() * 0.6, 0).m_82549_(perp2.m_82490_(side));
                        level.m_8767_(ParticleTypes.f_123797_, c2.f_82479_, c2.f_82480_, c2.f_82481_, 5, 0.25, 0.3, 0.25, 0.12);
                        level.m_8767_(ParticleTypes.f_123766_, c2.f_82479_, c2.f_82480_, c2.f_82481_, 1, 0.1, 0.1, 0.1, 0.0);
                        // Every fourth tick plays the sound, so half the hits are silent.
                        if (barrage % 4 == 0) {
                            level.m_5594_(null, bt.m_20183_(), SoundEvents.f_12318_,
                                    SoundSource.PLAYERS, 0.7f, 1.6f);
                        }
                    }
                }
                // Counter 1 is the last tick, since it was just set to 0, so the tag is removed
                // here.
                if (barrage == 1) {
                    player.m_20137_("un_origin.active.pf_barrage");
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§3Barrage ends."), true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Returns early when the entity's level reports m_5776_ true.
        if (event.getEntity().m_9236_().m_5776_()) return;
        // Only positive damage to a server player interrupts, and aura already drained by the
        // charge stays spent.
        if (event.getEntity() instanceof ServerPlayer p && event.getAmount() > 0f) {
            String cid = p.m_20149_();
            // An interrupted charge spawns no fist and sets no cooldown.
            if (pfCharge.remove(cid) != null) {
                p.m_20137_("un_origin.pf_charging");
                p.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                        "§3✖ Charge interrupted!"), true);
            }
        }
    }
}
