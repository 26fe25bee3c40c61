/*
 * Runs a server-side "shred" ability: hits, radial sweeps, detach and latch add stacks to a
 * per-target Shred record, and the server tick counts each record down and detonates it into
 * damage and stored aura. onPlayerTick reads request tags each tick and routes them, in a fixed
 * order, to mode switching, sweeps, locking, the three redemption spenders, detach and latch.
 * Shared static maps hold shred, detach, latch and temporary-level state, and onLogout clears a
 * player's entries. Scoreboard objectives carry stored aura, temp_level and the HUD flag between
 * this class and the rest of the mod.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.network.ScopePacket;
import com.fenveto.unorigin.network.UnOriginNetwork;
import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AuraShredEvents {

    // -------- Tuning --------
    private static final double SHRED_RADIUS = 3.0;
    /**
     * Sneaking sweeps use this wider radius with one base stack instead of the two used at
     * SHRED_RADIUS.
     */
    private static final double RADIAL_RADIUS = 8.0;
    /**
     * Unlocked shreds detonate this many server ticks after their latest application, because each
     * applyShred resets the timer.
     */
    private static final int SHRED_TIMER = 50;       // 2.5s detonation timer
    /**
     * Radial sweeps fire only on player ticks divisible by this, which is about 2.5 sweeps per
     * second.
     */
    private static final int APPLY_INTERVAL = 8;
    private static final double DMG_PER_STACK = 0.6;
    /**
     * Detonation aura equals damage times this, rounded: 10 stacks give 6.0 damage and round(6.0 *
     * 17.5) = 105 aura.
     */
    private static final double AURA_PER_DAMAGE = 17.5; // ~35 aura for a full 2.0 detonation

    /**
     * Dust colour used when the owner has no un_origin.am_black tag; it is passed through
     * AuraColor.dust first.
     */
    private static final Vector3f SHRED_RED = new Vector3f(0.6f, 0.05f, 0.09f);
    private static final Vector3f SHRED_BLACK = new Vector3f(0.06f, 0.06f, 0.07f);

    /**
     * One pending detonation on one target, with stacks gathered from any number of applications.
     */
    private static class Shred {
        /**
         * Stacks scale detonation damage, ring count and ring particle size, and keep rising by
         * one per tick while locked.
         */
        int stacks;
        int timer;
        /**
         * Locked records ignore timer and count down lockTimer, which lockShred sets.
         */
        boolean locked;
        int lockTimer;
        /**
         * The most recent applier; a later applier takes over credit for the whole stack.
         */
        ServerPlayer owner;
        LivingEntity target;
    }

    /**
     * Keyed by target UUID, so each target has at most one Shred no matter how many players shred
     * it.
     */
    private static final Map<UUID, Shred> shreds = new HashMap<>();
    /**
     * Owner UUIDs whose damage is being dealt by this class right now; onLivingHurt skips them so
     * this damage does not add stacks.
     */
    private static final Set<UUID> bursting = new HashSet<>();
    /**
     * Ticks left before a player's un_origin.temp_level is reset to 0; written by both redemption
     * spenders.
     */
    private static final Map<UUID, Integer> tempTimer = new HashMap<>();

    // active detach state per player
    private static class Detach {
        LivingEntity target;
        int ticks;
    }
    private static final Map<UUID, Detach> detaches = new HashMap<>();
    /**
     * Caster UUID to the entity being latched, kept while the latch tag stays on the caster.
     */
    private static final Map<UUID, LivingEntity> latches = new HashMap<>();

    /**
     * A fixed UUID lets shredFists find and replace its own attack modifier instead of stacking
     * copies.
     */
    private static final UUID FISTS_ATTACK_UUID = UUID.fromString("b3f1c0a2-7d4e-4a6b-9c8d-aef012345678");

    // Player tick
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Works once per tick at END and only for server players, so client copies never touch the
        // shared maps.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        UUID id = player.m_20148_();

        // expire temp level
        Integer temp = tempTimer.get(id);
        // Counts down even for players without the ability, because deamplified targets also get
        // an entry here.
        if (temp != null) {
            // A value of 1 or less ends the effect: temp_level goes back to 0 and
            // un_origin.scaling_applied is passed to m_20137_.
            if (temp <= 1) {
                setScore(player, "un_origin.temp_level", 0);
                player.m_20137_("un_origin.scaling_applied");
                tempTimer.remove(id);
            } else tempTimer.put(id, temp - 1);
        }

        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        // HUD flag
        if (player.f_19797_ % 20 == 0) {
            // The HUD objective is refreshed once a second, so it may lag up to 20 ticks behind
            // gaining or losing the ability.
            setScore(player, "un_origin.shred_hud", player.m_19880_().contains("un_origin.has.aura_shred") ? 1 : 0);
        }

        // Without the ability the fists modifier, any open detach (with a scope-off packet) and
        // any latch are cleared before returning.
        if (!player.m_19880_().contains("un_origin.has.aura_shred")) {
            AttributeInstance attr = player.m_21051_(Attributes.f_22283_);
            if (attr != null && attr.m_22111_(FISTS_ATTACK_UUID) != null) attr.m_22120_(FISTS_ATTACK_UUID);
            if (detaches.remove(id) != null)
                UnOriginNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new ScopePacket(false, false, "", "", 0));
            latches.remove(id);
            return;
        }

        // mode switch
        if (player.m_19880_().contains("un_origin.aura_shred_mode_switch")) {
            player.m_20137_("un_origin.aura_shred_mode_switch");
            flipMode(player);
        }

        // radial apply; sneak = wider weaker sweep
        if (player.m_19880_().contains("un_origin.aura_shred_shred") && player.f_19797_ % APPLY_INTERVAL == 0) {
            boolean sneak = player.m_6144_();
            double radius = sneak ? RADIAL_RADIUS : SHRED_RADIUS;
            int baseStacks = sneak ? 1 : 2;
            // The box is inflated by the radius and then trimmed by real distance, so entities in
            // the box corners are skipped.
            AABB box = player.m_20191_().m_82400_(radius);
            for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
                if (e == player || !e.m_6084_()) continue;
                if (e.m_20270_(player) > radius) continue;
                applyShred(player, e, baseStacks);
            }
        }

        // lock
        if (player.m_19880_().contains("un_origin.aura_shred_lock")) {
            player.m_20137_("un_origin.aura_shred_lock");
            lockShred(player);
        }

        // -------- redemption kit --------
        if (player.m_19880_().contains("un_origin.aura_shred_redeem_aura")) {
            player.m_20137_("un_origin.aura_shred_redeem_aura");
            redeemAura(player);
        }
        if (player.m_19880_().contains("un_origin.aura_shred_redeem_amp")) {
            player.m_20137_("un_origin.aura_shred_redeem_amp");
            redeemAmplifier(player);
        }
        if (player.m_19880_().contains("un_origin.aura_shred_redeem_deamp")) {
            player.m_20137_("un_origin.aura_shred_redeem_deamp");
            redeemDeamplifier(player, level);
        }
        // Starting a detach comes before ticking it, so a new detach gets its first tick in the
        // same player tick.
        if (player.m_19880_().contains("un_origin.aura_shred_detach")) {
            player.m_20137_("un_origin.aura_shred_detach");
            startDetach(player, level);
        }

        // detach timer
        if (detaches.containsKey(id)) tickDetach(player, level);

        // latch
        if (player.m_19880_().contains("un_origin.aura_shred_latch")) {
            tickLatch(player, level);
        } else if (latches.containsKey(id)) {
            latches.remove(id);
        }

        // shred fists
        if (player.f_19797_ % 20 == 0) shredFists(player);
    }

    // shred on my hits while empty-handed
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        // Runs at the lowest priority so other handlers have already acted on the event before
        // shred is added.
        if (event.getEntity().m_9236_().m_5776_()) return;
        // Direct player melee only: the attacker must also be the direct source.
        net.minecraft.world.entity.Entity attacker = event.getSource().m_7639_();
        net.minecraft.world.entity.Entity direct = event.getSource().m_7640_();
        if (!(attacker instanceof ServerPlayer player)) return;
        // Projectiles and other indirect sources have a direct entity other than the attacker and
        // add no stacks.
        if (direct != attacker) return;                 // not the player's own physical blow
        // Damage dealt by detonate or lock pulses is itself a hurt event; this guard stops it
        // adding stacks to its own target.
        if (bursting.contains(player.m_20148_())) return;
        if (!player.m_19880_().contains("un_origin.has.aura_shred")) return;
        // Only hits made with an empty main hand count.
        if (!player.m_21205_().m_41619_()) return;
        LivingEntity target = event.getEntity();
        if (target == player) return;
        applyShred(player, target, 1);
    }

    // tick shred state
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Iterator<Map.Entry<UUID, Shred>> it = shreds.entrySet().iterator();
        while (it.hasNext()) {
            Shred s = it.next().getValue();
            // A dead target, missing owner, or owner who lost the ability drops the record with no
            // detonation.
            if (s.target == null || !s.target.m_6084_() || s.owner == null
                    || !s.owner.m_19880_().contains("un_origin.has.aura_shred")) {
                it.remove();
                continue;
            }
            if (!(s.target.m_9236_() instanceof ServerLevel level)) {
                it.remove();
                continue;
            }

            // Rings draw every third target tick whatever the state, so they show up as soon as a
            // record exists.
            rings(level, s);

            // Locked records gain a stack each tick, so a 70-tick lock adds 70 stacks before
            // detonating; every tenth target tick they also deal 1.0 damage.
            if (s.locked) {
                s.lockTimer--;
                s.stacks++;
                if (s.target.f_19797_ % 10 == 0) {
                    bursting.add(s.owner.m_20148_());
                    // The owner is in bursting around this call so the pulse does not feed back
                    // into onLivingHurt.
                    s.target.m_6469_(level.m_269111_().m_269425_(), 1.0f);
                    bursting.remove(s.owner.m_20148_());
                }
                if (s.lockTimer <= 0) {
                    detonate(s, level);
                    it.remove();
                }
            } else {
                // Because applyShred resets timer to SHRED_TIMER, steady hits keep the shred
                // waiting and stacks keep growing.
                s.timer--;
                if (s.timer <= 0) {
                    detonate(s, level);
                    it.remove();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.m_20148_();
        // Shreds this player owns are dropped without detonating; shreds on them as a target stay
        // until the server tick finds them invalid.
        shreds.values().removeIf(s -> s.owner != null && s.owner.m_20148_().equals(id));
        bursting.remove(id);
        detaches.remove(id);
        latches.remove(id);
        // A live temporary level is reset on logout, since its countdown only runs during player
        // ticks.
        if (tempTimer.remove(id) != null) setScore(player, "un_origin.temp_level", 0);
    }

    // ---------------- shred core ----------------

    public static void applyShred(ServerPlayer owner, LivingEntity target, int baseStacks) {
        // potential + trickery: stronger user / weaker target applies more shred
        double userTrick = PowerScalingEvents.effectiveStat(owner, "un_origin.pot_trick", "un_origin.mult_trick");
        // Non-player targets count as zero Trickery.
        double targetTrick = 0.0;
        if (target instanceof ServerPlayer tp)
            targetTrick = PowerScalingEvents.effectiveStat(tp, "un_origin.pot_trick", "un_origin.mult_trick");
        // The Trickery gap scales the stacks: user 5 against target 0 adds round(2.0) = 2, so a
        // base of 2 gives 4; user 1 against target 10 gives round(-3.6) = -4, which the floor
        // below raises to 1.
        int add = baseStacks + (int) Math.round((userTrick - targetTrick) * 0.4);
        if (add < 1) add = 1;

        Shred s = shreds.get(target.m_20148_());
        if (s == null) {
            s = new Shred();
            s.target = target;
            shreds.put(target.m_20148_(), s);
        }
        // Owner is overwritten on every application, so the last player to hit gets the
        // detonation's credit and aura.
        s.owner = owner;
        s.stacks += add;
        // Locked records keep their lock countdown; only unlocked ones restart the 50-tick fuse.
        if (!s.locked) s.timer = SHRED_TIMER;
    }

    private static void detonate(Shred s, ServerLevel level) {
        // A zero-stack record does nothing; the caller still removes it.
        if (s.stacks <= 0) return;
        double dmg = s.stacks * DMG_PER_STACK;
        bursting.add(s.owner.m_20148_());
        s.target.m_6469_(level.m_269111_().m_269075_(s.owner), (float) dmg);
        bursting.remove(s.owner.m_20148_());

        // Aura credit — only real power-holders generate Aura
        boolean powered = s.target instanceof Player || s.target.m_19880_().contains("un_origin.has_power");
        if (powered) {
            int gained = (int) Math.round(dmg * AURA_PER_DAMAGE);
            addStoredAura(s.owner, gained);
        }

        // The burst is centred at half the target's height.
        Vec3 c = s.target.m_20182_().m_82520_(0, s.target.m_20206_() * 0.5, 0);
        boolean black = s.owner.m_19880_().contains("un_origin.am_black");
        // Particle count grows 3 per stack, capped at 90 extra: 10 stacks give 60 and 30 or more
        // stacks give 120.
        level.m_8767_(new DustParticleOptions(black ? SHRED_BLACK : AuraColor.dust(s.owner, SHRED_RED), 1.6f),
                c.f_82479_, c.f_82480_, c.f_82481_, 30 + Math.min(s.stacks * 3, 90), 0.5, 0.6, 0.5, 0.02);
    }

    private static void rings(ServerLevel level, Shred s) {
        if (s.target.f_19797_ % 3 != 0) return;
        boolean black = s.owner != null && s.owner.m_19880_().contains("un_origin.am_black");
        // One ring per five stacks, capped: 12 stacks give 1 + min(2, 4) = 3 rings, spaced at 1/4,
        // 2/4 and 3/4 of the target's height.
        int ringCount = 1 + Math.min(s.stacks / 5, 4);
        Vec3 base = s.target.m_20182_();
        double h = s.target.m_20206_();
        // Particle size grows 0.03 per stack up to +0.7: 12 stacks give 0.8 + 0.36 = 1.16.
        float scale = 0.8f + Math.min(s.stacks * 0.03f, 0.7f);
        for (int r = 0; r < ringCount; r++) {
            double y = base.f_82480_ + (h * (r + 1) / (ringCount + 1));
            double radius = s.target.m_20205_() * 0.7 + 0.2;
            for (int i = 0; i < 6; i++) {
                // Six points are spaced pi/3 apart, turn with the target's tick counter, and each
                // ring is offset by its index so rings do not line up.
                double ang = (s.target.f_19797_ * 0.25) + (i * Math.PI / 3.0) + r;
                double px = base.f_82479_ + Math.cos(ang) * radius;
                double pz = base.f_82481_ + Math.sin(ang) * radius;
                level.m_8767_(new DustParticleOptions(black ? SHRED_BLACK : AuraColor.dust(s.owner, SHRED_RED), scale),
                        px, y, pz, 1, 0, 0, 0, 0);
            }
        }
    }

    private static void flipMode(ServerPlayer player) {
        // Any state other than redemption, including neither tag, switches to redemption; only
        // redemption switches back to combat.
        if (player.m_19880_().contains("un_origin.aura_shred_redemption")) {
            player.m_20137_("un_origin.aura_shred_redemption");
            player.m_20049_("un_origin.aura_shred_combat");
            player.m_5661_(Component.m_237113_("§c[Aura Shred] §fCombat Mode"), true);
        } else {
            player.m_20137_("un_origin.aura_shred_combat");
            player.m_20049_("un_origin.aura_shred_redemption");
            player.m_5661_(Component.m_237113_("§d[Aura Shred] §fRedemption Mode"), true);
        }
    }

    // ---------------- detach / latch ----------------

    private static void startDetach(ServerPlayer player, ServerLevel level) {
        // A miss creates no detach, so the earlier detach, if any, is kept.
        LivingEntity target = rayTarget(player, level, 10.0);
        if (target == null) {
            player.m_5661_(Component.m_237113_("§c[Aura Shred] §7No target to detach onto"), true);
            return;
        }
        Detach d = new Detach();
        d.target = target;
        // stronger Trickery = longer-lasting detach
        d.ticks = 100 + (int) Math.round(effTrick(player) * 20.0);
        detaches.put(player.m_20148_(), d);
        player.m_5661_(Component.m_237113_("§c[Aura Shred] §fDetached onto §c" + targetName(target)), true);
    }

    private static void tickDetach(ServerPlayer player, ServerLevel level) {
        Detach d = detaches.get(player.m_20148_());
        if (d == null) return;
        // The end check comes before the decrement, so the detach closes one tick after ticks
        // reaches zero, sending a scope-off packet to the caster.
        if (d.target == null || !d.target.m_6084_() || d.ticks <= 0) {
            detaches.remove(player.m_20148_());
            UnOriginNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new ScopePacket(false, false, "", "", 0));
            return;
        }
        d.ticks--;
        // keep the target shredded
        if (player.f_19797_ % 10 == 0) applyShred(player, d.target, 1);

        // resolve readout: the TARGET's power/stage, not the caster's
        String powerShort = powerShortOf(d.target);
        int levelTimesTen = levelOf(level, d.target);
        // The scope packet is sent every tick the detach lasts, with "Unknown" when the target has
        // no power tag.
        UnOriginNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ScopePacket(true, true, targetName(d.target),
                        powerShort == null ? "Unknown" : prettify(powerShort), levelTimesTen));
    }

    private static void tickLatch(ServerPlayer player, ServerLevel level) {
        LivingEntity target = latches.get(player.m_20148_());
        // A dead or missing latch target is replaced with a new ray pick each tick, so holding the
        // latch tag keeps searching.
        if (target == null || !target.m_6084_()) {
            target = rayTarget(player, level, 12.0);
            if (target == null) return;
            latches.put(player.m_20148_(), target);
        }
        // pull the caster toward the target until in melee range, then stick + weaken
        double dist = player.m_20270_(target);
        // The latch breaks past 22 blocks or if the target is in another level, and the caster is
        // told.
        if (dist > 22.0 || target.m_9236_() != level) {
            latches.remove(player.m_20148_());
            player.m_5661_(Component.m_237113_("§c[Aura Shred] §7Latch broken"), true);
            return;
        }
        // Beyond 3 blocks the caster's velocity is set to 0.9 along the line to 40% of the
        // target's height; f_19789_ is zeroed each such tick.
        if (dist > 3.0) {
            Vec3 dir = target.m_20182_().m_82520_(0, target.m_20206_() * 0.4, 0)
                    .m_82546_(player.m_20182_()).m_82541_();
            player.m_20256_(dir.m_82490_(0.9));
            player.f_19864_ = true;
            player.f_19789_ = 0;
        }
        // slowness + shred while latched
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 15, 1, false, true));
        // Stacks are added every 6 ticks, which also keeps the unlocked fuse from running out
        // while latched.
        if (player.f_19797_ % 6 == 0) applyShred(player, target, 1);
    }

    // ---------------- fists ----------------

    private static void shredFists(ServerPlayer player) {
        // Runs once a second; the modifier is removed and re-added so its size follows Trickery
        // changes.
        double trick = effTrick(player);
        AttributeInstance attr = player.m_21051_(Attributes.f_22283_);
        if (attr != null) {
            // Attack bonus is 0.15 per Trickery point, e.g. Trickery 4 gives +0.6; zero or
            // negative Trickery leaves no modifier.
            double desired = trick * 0.15;
            if (attr.m_22111_(FISTS_ATTACK_UUID) != null) attr.m_22120_(FISTS_ATTACK_UUID);
            if (desired > 0) {
                attr.m_22118_(new AttributeModifier(FISTS_ATTACK_UUID,
                        "aura_shred_fists", desired, AttributeModifier.Operation.ADDITION));
            }
        }
        // One effect level per 4 Trickery: Trickery 4 to 7.9 gives amplifier 0; the 40-tick
        // duration outlasts the 20-tick refresh gap.
        int haste = (int) Math.floor(trick / 4.0);
        if (haste > 0)
            player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 40, haste - 1, false, false));
    }

    // ---------------- shared helpers ----------------

    /** Look-based entity ray: pick the nearest LivingEntity whose bbox intersects the view ray. */
    private static LivingEntity rayTarget(ServerPlayer player, ServerLevel level, double range) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        Vec3 end = start.m_82549_(look.m_82490_(range));
        // The search box is the player's box swept along the look vector and inflated by 1, so
        // every entity the ray can reach is a candidate.
        AABB search = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);
        List<Entity> candidates = level.m_6249_(player, search,
                e -> e instanceof LivingEntity && e.m_6084_() && e != player);
        // Starting at range squared rejects clip points past the ray's end and keeps the nearest
        // hit found so far.
        double best = range * range;
        LivingEntity hit = null;
        for (Entity e : candidates) {
            // Each box grows by 0.35 so thin or small entities are easier to pick.
            AABB eb = e.m_20191_().m_82400_(0.35);
            Optional<Vec3> clip = eb.m_82371_(start, end);
            if (clip.isPresent()) {
                double dsq = start.m_82557_(clip.get());
                if (dsq < best) {
                    best = dsq;
                    hit = (LivingEntity) e;
                }
            }
        }
        return hit;
    }

    /** The target's power short-name, taken from its power or has tags. */
    private static String powerShortOf(LivingEntity e) {
        // Tags are read in the set's iteration order, so which tag wins depends on that order.
        String first = null;
        for (String t : e.m_19880_()) {
            // The first un_origin.power. tag met is returned at once, even if a has. tag was
            // stored earlier.
            if (t.startsWith("un_origin.power.")) {
                String s = t.substring("un_origin.power.".length());
                if (s.equals("aura_manipulation")) return s;
                return s;
            }
            // A has. tag named aura_manipulation wins right away; otherwise the first has. tag is
            // kept as a fallback.
            if (t.startsWith("un_origin.has.")) {
                String s = t.substring("un_origin.has.".length());
                if (s.equals("aura_manipulation")) return s;
                if (first == null) first = s;
            }
        }
        return first;
    }

    /** Power level from the power_level score, falling back to an un_origin.pl.&lt;n&gt; tag; 0 if neither. */
    private static int levelOf(ServerLevel level, LivingEntity e) {
        // A positive score wins; zero or a missing objective falls through to tags.
        int s = score(level, e, "power_level");
        if (s > 0) return s;
        for (String t : e.m_19880_()) {
            if (t.startsWith("un_origin.pl.")) {
                // Tags whose suffix is not an integer are skipped and the search goes on.
                try { return Integer.parseInt(t.substring("un_origin.pl.".length())); }
                catch (NumberFormatException ignored) {}
            }
        }
        return 0;
    }

    private static String targetName(LivingEntity e) {
        return e.m_7755_().getString();
    }

    /**
     * "aura_manipulation" becomes "Aura Manipulation"; empty parts from double underscores are
     * skipped, though the space after the part before them stays.
     */
    private static String prettify(String shortName) {
        String[] parts = shortName.split("_");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty()) continue;
            sb.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
            if (i < parts.length - 1) sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Any failure or missing objective reads as 0, so callers cannot tell it from a real zero.
     */
    private static int score(ServerLevel level, LivingEntity e, String obj) {
        try {
            ServerScoreboard s = level.m_7654_().m_129896_();
            Objective o = s.m_83477_(obj);
            if (o == null) return 0;
            return s.m_83471_(e.m_6302_(), o).m_83400_();
        } catch (Exception ex) {
            return 0;
        }
    }

    private static double effTrick(ServerPlayer p) {
        return PowerScalingEvents.effectiveStat(p, "un_origin.pot_trick", "un_origin.mult_trick");
    }

    // ---------------- redemption ----------------

    private static void lockShred(ServerPlayer player) {
        // Lock length is 40 ticks plus 10 per Trickery point: Trickery 3 gives 70 ticks.
        int dur = 40 + (int) Math.round(effTrick(player) * 10.0); // control duration scales with Trickery
        int n = 0;
        for (Shred s : shreds.values()) {
            if (s.owner == null || !s.owner.m_20148_().equals(player.m_20148_())) continue;
            // Already-locked or empty shreds are skipped, so repeating a lock never extends a
            // countdown.
            if (s.locked || s.stacks <= 0) continue;
            s.locked = true;
            s.lockTimer = dur;
            n++;
        }
        player.m_5661_(Component.m_237113_(n > 0
                ? "§c[Aura Shred] §fLocked §c" + n + "§f target(s)"
                : "§c[Aura Shred] §7No shredded targets"), true);
    }

    private static void redeemAura(ServerPlayer player) {
        // Stored aura is spent in full by every redemption path below, and each is refused when
        // nothing is stored.
        int stored = score(player, "un_origin.stored_aura");
        if (stored <= 0) {
            player.m_5661_(Component.m_237113_("§d[Aura Shred] §7No stored aura"), true);
            return;
        }
        int max = score(player, "un_origin.aura_max");
        // With no positive un_origin.aura_max the cap is 1000; e.g. aura 900 plus 200 stored sets
        // 1000, yet all 200 are cleared and the message reports 200.
        if (max <= 0) max = 1000;
        int next = Math.min(max, score(player, "un_origin.aura") + stored);
        setScore(player, "un_origin.aura", next);
        setScore(player, "un_origin.stored_aura", 0);
        player.m_5661_(Component.m_237113_("§d[Aura Shred] §fRestored §b" + stored + "§f aura"), true);
    }

    private static void redeemAmplifier(ServerPlayer player) {
        int stored = score(player, "un_origin.stored_aura");
        if (stored <= 0) {
            player.m_5661_(Component.m_237113_("§d[Aura Shred] §7No stored aura"), true);
            return;
        }
        // One level per 20 stored aura, from 1 to 50: 10 stored gives round(0.5) = 1, 300 gives
        // 15, 1200 is capped at 50.
        int add = Math.min(50, Math.round(stored / 20.0f));
        if (add < 1) add = 1;
        setScore(player, "un_origin.temp_level", add);
        player.m_20137_("un_origin.scaling_applied");
        // Duration is 100 ticks plus one per 10 stored: 300 stored lasts 130 ticks, counted down
        // in onPlayerTick.
        tempTimer.put(player.m_20148_(), 100 + stored / 10);
        setScore(player, "un_origin.stored_aura", 0);
        player.m_5661_(Component.m_237113_("§d[Aura Shred] §fPower amplified §a+" + add), true);
    }

    /** De-amplify everything near the caster. Players: a percentage cut of their power level,
     *  reset on expiry. Other power holders: Weakness + Slowness. */
    private static void redeemDeamplifier(ServerPlayer player, ServerLevel level) {
        int stored = score(player, "un_origin.stored_aura");
        if (stored <= 0) {
            player.m_5661_(Component.m_237113_("§d[Aura Shred] §7No stored aura"), true);
            return;
        }
        // % reduction keyed to Trickery skill, clamped 15%..85%. Trickery 1.0 -> 15%, 10.0 -> 85%.
        double deampPct = 15.0 + (effTrick(player) - 1.0) * (70.0 / 9.0);
        if (deampPct < 15.0) deampPct = 15.0;
        if (deampPct > 85.0) deampPct = 85.0;

        int dur = 100 + stored / 10; // drives the temp_level expiry for players
        AABB box = player.m_20191_().m_82400_(12.0);
        int n = 0;
        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (e == player || !e.m_6084_()) continue;
            if (e instanceof ServerPlayer tp) {
                int their = score(tp, "power_level");
                // Players with no positive power_level are skipped and not counted.
                if (their <= 0) continue;
                // A 50% cut of power_level 40 writes temp_level -20 until their timer runs out.
                int cut = (int) Math.round(their * deampPct / 100.0);
                setScore(tp, "un_origin.temp_level", -cut); // NEGATIVE effective level
                tp.m_20137_("un_origin.scaling_applied");
                tempTimer.put(tp.m_20148_(), dur);
                n++;
            } else if (e.m_19880_().contains("un_origin.has_power")) {
                // 15% gives round(0.6) = 1 and 85% gives round(3.4) = 3, so the amplifier ranges
                // from 1 to 3.
                int amp = (int) Math.round(deampPct / 25.0); // 1..3
                if (amp < 0) amp = 0;
                e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, amp, false, true));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 0, false, true));
                n++;
            }
        }
        // Stored aura is cleared even when no entity in the 12-block box was affected.
        setScore(player, "un_origin.stored_aura", 0);
        player.m_5661_(Component.m_237113_("§d[Aura Shred] §fDeamplified §c" + n
                + "§f by §c" + (int) Math.round(deampPct) + "%"), true);
    }

    // ---------------- scoreboard helpers ----------------

    public static void addStoredAura(ServerPlayer player, int amount) {
        // Stored aura is kept between 0 and the aura cap, with 1000 used when the cap is not
        // positive, so a negative amount can drain but never go below zero.
        int max = score(player, "un_origin.aura_max");
        if (max <= 0) max = 1000;
        int cur = score(player, "un_origin.stored_aura");
        int next = cur + amount;
        if (next > max) next = max;
        if (next < 0) next = 0;
        setScore(player, "un_origin.stored_aura", next);
    }

    private static int score(ServerPlayer p, String obj) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            // The score holder is the text from m_7755_().getString(), the same text targetName
            // shows, while the level variant above uses m_6302_.
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }

    private static void setScore(ServerPlayer p, String obj, int val) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            // A missing objective or any exception leaves the score unchanged without reporting
            // it.
            if (o == null) return;
            s.m_83471_(p.m_7755_().getString(), o).m_83402_(val);
        } catch (Exception ignored) {}
    }
}
