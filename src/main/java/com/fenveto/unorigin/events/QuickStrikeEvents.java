package com.fenveto.unorigin.events;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Quick Strike power.
 * <ul>
 *     <li>Sprinting: a small attack-knockback bonus (applied as a transient
 *         AttributeModifier while {@code un_origin.active.quick_strike} and
 *         sprinting).</li>
 *     <li>Assault Stance (20 sec, needs aura above 0): extra attack speed,
 *         movement speed and knockback, and faster combo jabs.</li>
 *     <li>Blitz: a forward lunge that hits the first target in front.</li>
 *     <li>Combo: a timed burst of jabs ending in a knockback finisher.</li>
 *     <li>Pursuit: a dash at the nearest target in view with an automatic
 *         attack once close.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class QuickStrikeEvents {

    /**
     * A fixed UUID lets ensureAttr find and remove the same modifier on later ticks.
     */
    private static final java.util.UUID SPRINT_KB = java.util.UUID.fromString("b53f7e29-8a14-4c96-bd67-3e0a92c5f841");
    // Assault Stance attribute boosts. Removed once the stance ends.
    private static final java.util.UUID STANCE_ATKSPEED = java.util.UUID.fromString("2c9a61f4-e7d3-48b5-9126-f8a4b0d73e52");
    private static final java.util.UUID STANCE_SPEED    = java.util.UUID.fromString("7f14d8b6-52c9-4ae3-8b70-1d6e39c4a285");
    private static final java.util.UUID STANCE_KB       = java.util.UUID.fromString("e08b3a57-46f2-4d19-a5c3-92e7d16f4b30");

    /**
     * Score is floored at 0, e.g. 3 plus -5 gives 0. Does nothing if the objective doesn't exist.
     */
    private static void auraAdd(ServerPlayer player, int amount) {
        var sb = player.f_8924_.m_129896_();
        var o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        var sc = sb.m_83471_(player.m_7755_().getString(), o);
        sc.m_83402_(Math.max(0, sc.m_83400_() + amount));
    }

    /**
     * Returns 0 without the objective, which ends any running stance.
     */
    private static int aura(ServerPlayer player) {
        var sb = player.f_8924_.m_129896_();
        var o = sb.m_83477_("un_origin.aura");
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    /**
     * Runs every tick and changes nothing once in the wanted state. The amount only applies when
     * adding, so a running modifier keeps its old value. Transient modifiers aren't saved.
     */
    private static void ensureAttr(ServerPlayer player,
                                   net.minecraft.world.entity.ai.attributes.Attribute attribute,
                                   java.util.UUID id, String name, double amount, boolean active) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance attr = player.m_21051_(attribute);
        if (attr == null) return;
        net.minecraft.world.entity.ai.attributes.AttributeModifier existing = attr.m_22111_(id);
        if (active && existing == null) {
            attr.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    id, name, amount, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION));
        } else if (!active && existing != null) {
            attr.m_22120_(id);
        }
    }

    /**
     * The box is only a prefilter; distance and angle are measured from the eyes to the target's
     * mid-height. minDot is a cosine: 0.5 is about 60 degrees off the look line, 0.25 about 75.5.
     */
    private static LivingEntity nearestInCone(ServerPlayer player, double range, double minDot) {
        Vec3 look = player.m_20154_();
        List<LivingEntity> list = player.m_284548_().m_6443_(
                LivingEntity.class, player.m_20191_().m_82400_(range),
                e -> e != player && e.m_6084_() && !e.m_7307_(player));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : list) {
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(player.m_146892_());
            double dist = to.m_82553_();
            if (dist > range) continue;
            double dot = to.m_82541_().m_82526_(look);
            if (dot < minDot) continue;
            if (dist < bestDist) { bestDist = dist; best = e; }
        }
        return best;
    }

    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        // Only server players are handled.
        if (!(event.player instanceof net.minecraft.server.level.ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        var pd = player.getPersistentData();
        // Gates both the sprint knockback bonus and the stance.
        boolean act = player.m_19880_().contains("un_origin.active.quick_strike");

        // --- 1) Sprint attack knockback boost ---
        ensureAttr(player, Attributes.f_22282_, SPRINT_KB, "quick_strike_sprint_kb",
                0.15, act && player.m_20142_());

        // --- 2) Assault Stance ---
        if (player.m_19880_().contains("un_origin.qs_stance_trigger")) {
            player.m_20137_("un_origin.qs_stance_trigger");
            // 400 ticks, i.e. 20 seconds at 20 TPS.
            pd.m_128405_("un_origin_qs_stance", 8 * 50);
            player.m_20049_("un_origin.active.qs_stance");
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§6Assault Stance engaged!"), true);
        }
        int stance = pd.m_128451_("un_origin_qs_stance");
        // Read before the countdown, so the final tick (stance == 1) still counts as on.
        // Attributes drop the tick after.
        boolean stanceOn = stance > 0 && act;
        if (stance > 0) {
            // Counts down only while the power is active and aura is above 0. Otherwise the stance
            // ends at once.
            if (act && aura(player) > 0) {
                pd.m_128405_("un_origin_qs_stance", stance - 1);
                // Stance attributes are applied/removed via the generic block
                // below.
                if (stance == 1) {
                    player.m_20137_("un_origin.active.qs_stance");
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§6Assault Stance ends."), true);
                } else if (stance % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123797_,
                            player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 2, 0.3, 0.4, 0.3, 0.02);
                }
            } else {
                pd.m_128405_("un_origin_qs_stance", 0);
                stanceOn = false;
                player.m_20137_("un_origin.active.qs_stance");
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§6Assault Stance fades."), true);
            }
        }
        // Generic stance apply/remove.
        ensureAttr(player, Attributes.f_22283_, STANCE_ATKSPEED, "qs_stance_atkspeed", 1.2, stanceOn);
        ensureAttr(player, Attributes.f_22279_, STANCE_SPEED, "qs_stance_speed", 0.03, stanceOn);
        ensureAttr(player, Attributes.f_22282_, STANCE_KB, "qs_stance_kb", 0.3, stanceOn);

        // --- 3) Blitz lunge ---
        if (player.m_19880_().contains("un_origin.qs_blitz_trigger")) {
            player.m_20137_("un_origin.qs_blitz_trigger");
            Vec3 look = player.m_20154_();
            Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
            // Vertical push is at least 0.1 so the lunge lifts off slightly.
            player.m_20334_(flat.f_82479_ * 1.5, Math.max(0.1, look.f_82480_ * 0.3), flat.f_82481_ * 1.5);
            player.f_19864_ = true;
            // An 8-tick window to connect.
            pd.m_128405_("un_origin_qs_blitz", 8);
        }
        int blitz = pd.m_128451_("un_origin_qs_blitz");
        if (blitz > 0) {
            pd.m_128405_("un_origin_qs_blitz", blitz - 1);
            LivingEntity target = nearestInCone(player, 2.4, 0.25);
            if (target != null) {
                // Zeroing the counter makes the blitz hit only once.
                pd.m_128405_("un_origin_qs_blitz", 0);
                target.m_6469_(player.m_269291_().m_269075_(player), 7);
                // 20 ticks of Slowness III.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 2, false, true));
                // Cuts speed to 20% so the lunge stops at the target.
                player.m_20256_(player.m_20184_().m_82490_(0.2));
                player.f_19864_ = true;
                // Animate our own fist (server-side swing triggers client
                // visuals).
                player.m_21011_(InteractionHand.MAIN_HAND, true);
                level.m_8767_(ParticleTypes.f_123797_,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                        10, 0.3, 0.4, 0.3, 0.15);
            }
        }

        // --- 4) Combo — a burst of swings at a target ---
        // The trigger queues ten swings in quick succession; the last one is
        // a knockback finisher.
        if (player.m_19880_().contains("un_origin.qs_combo_trigger")) {
            player.m_20137_("un_origin.qs_combo_trigger");
            LivingEntity target = nearestInCone(player, 3.5, 0.3);
            // Combo state: remaining swings, delay until the next swing,
            // and the target's entity id (-1 if none).
            COMBO.put(player.m_20148_(), new int[]{10, 0, target == null ? -1 : target.m_19879_()});
        }
        int[] combo = COMBO.get(player.m_20148_());
        if (combo != null) {
            if (combo[1] > 0) {
                combo[1]--;
            } else {
                // Keep the stored target while it is alive, close and in
                // front; otherwise pick the nearest in-cone enemy.
                Vec3 look = player.m_20154_();
                Entity raw = combo[2] >= 0
                        ? level.m_6815_(combo[2])
                        : null;
                LivingEntity target;
                // Keeping a target is looser (4.5 blocks, dot 0.2) than picking one (3.5, 0.3), so
                // it isn't dropped at the cone's edge.
                if (raw instanceof LivingEntity le && le.m_6084_()
                        && le.m_20270_(player) < 4.5
                        && le.m_20182_().m_82520_(0, le.m_20206_() * 0.5, 0)
                            .m_82546_(player.m_146892_()).m_82541_().m_82526_(look) > 0.2) {
                    target = le; // keep the stored one if it's still valid
                } else {
                    // Stored one dropped out — grab the nearest in-cone alive enemy
                    target = nearestInCone(player, 3.5, 0.3);
                    combo[2] = target == null ? -1 : target.m_19879_();
                }
                // Swings count down even with no target.
                combo[0]--;
                player.m_21011_(InteractionHand.MAIN_HAND, true);
                if (target != null) {
                    target.f_19802_ = 0; // bypass i-frames for the combo
                    target.f_20916_ = 0;
                    // The tenth swing is the finisher: 9 jabs of 1.6 plus 5 gives 19.4 damage in
                    // total.
                    if (combo[0] <= 0) {
                        // Finisher — knockback and a bigger hit.
                        target.m_6469_(player.m_269291_().m_269075_(player), 5);
                        Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
                        Vec3 dir = new Vec3(away.f_82479_, 0, away.f_82481_).m_82541_();
                        target.m_20334_(dir.f_82479_ * 1.1, 0.4, dir.f_82481_ * 1.1);
                        target.f_19812_ = true;
                        level.m_8767_(ParticleTypes.f_123813_,
                                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                                1, 0, 0, 0, 0);
                    } else {
                        // Jab — moderate damage, brief stagger (a short,
                        // strong slow).
                        target.m_6469_(player.m_269291_().m_269075_(player), 1.6f);
                        // 6 ticks of Slowness IV.
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 6, 3, false, false));
                        level.m_8767_(ParticleTypes.f_123797_,
                                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                                4, 0.25, 0.35, 0.25, 0.1);
                    }
                } else {
                    // No target — still show the punch landing in the air so
                    // the player knows the combo progressed.
                    Vec3 tip = player.m_146892_().m_82549_(look.m_82490_(2.2));
                    level.m_8767_(ParticleTypes.f_123766_,
                            tip.f_82479_, tip.f_82480_, tip.f_82481_, 1, 0.2, 0.2, 0.2, 0);
                }
                if (combo[0] <= 0) {
                    COMBO.remove(player.m_20148_());
                } else {
                    // Assault Stance halves the gap between jabs.
                    combo[1] = stanceOn ? 1 : 2;
                }
            }
        }

        // --- 5) Pursuit Dash (dash-to-nearest + auto follow-up hit) ---
        // Dashes at the nearest target in view within 12 blocks. Once in
        // range (<2.6 from target) the player attacks automatically.
        if (player.m_19880_().contains("un_origin.qs_pursuit_trigger")) {
            player.m_20137_("un_origin.qs_pursuit_trigger");
            LivingEntity target = nearestInCone(player, 12.0, 0.5);
            if (target != null) {
                Vec3 to = target.m_20182_().m_82546_(player.m_20182_());
                double dist = to.m_82553_();
                Vec3 dir = to.m_82541_();
                // Speed scales with distance, capped at 1.6.
                double speed = Math.min(1.6, 0.4 + dist * 0.25);
                // Vertical speed is at least 0.08 so the dash lifts slightly.
                player.m_20334_(dir.f_82479_ * speed, Math.max(0.08, dir.f_82480_ * speed * 0.5), dir.f_82481_ * speed);
                player.f_19864_ = true;
                pd.m_128405_("un_origin_qs_pursuit", 12); // 12 tick window to connect
                pd.m_128405_("un_origin_qs_pursuit_id", target.m_19879_());
            } else {
                // No target — forward dash anyway so the ability always does
                // something.
                Vec3 look = player.m_20154_();
                Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
                player.m_20334_(flat.f_82479_ * 1.3, 0.12, flat.f_82481_ * 1.3);
                player.f_19864_ = true;
            }
        }
        int pursuit = pd.m_128451_("un_origin_qs_pursuit");
        if (pursuit > 0) {
            pd.m_128405_("un_origin_qs_pursuit", pursuit - 1);
            Entity raw = level.m_6815_(pd.m_128451_("un_origin_qs_pursuit_id"));
            if (raw instanceof LivingEntity target && target.m_6084_()) {
                // The first tick within 2.6 blocks attacks and ends the window.
                if (target.m_20270_(player) < 2.6) {
                    pd.m_128405_("un_origin_qs_pursuit", 0);
                    player.m_5706_(target); // vanilla attack → respects crit, enchant, etc.
                    player.m_21011_(InteractionHand.MAIN_HAND, true);
                }
            } else {
                // A missing or dead target ends the window.
                pd.m_128405_("un_origin_qs_pursuit", 0);
            }
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            // Only the combo map is cleared. The stance, blitz and pursuit counters stay in
            // persistent data.
            COMBO.remove(id);
        }
    }

    // Transient per-player combo state: remaining swings, delay until the
    // next swing, target entity id.
    private static final java.util.Map<java.util.UUID, int[]> COMBO = new java.util.HashMap<>();

}
