/*
 * Runs a melee shred ability through Forge event handlers that share static maps keyed by entity
 * UUID. A qualifying player hit, an 8-tick forward rake and a cone-picked grip each put a mark on
 * a target. The server tick counts marks down, grows grip charge, draws a ring and calls rupture
 * for a final strike when a timer ends or the owner stops qualifying. applyingShred is held around
 * every strike this class deals itself, so onLivingHurt ignores those hits. Damage and timers
 * scale with sf, which is read from the power_level score.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ContactShredEvents {

    /**
     * Types are ordered by strength: applyMark compares them as numbers, so a higher value
     * replaces or blocks a lower one.
     */
    private static final int MINOR = 0;
    private static final int RAKE  = 1;
    private static final int GRIP  = 2;

    /**
     * RGB parts in 0..1 for dust particles; black is used when the owner carries
     * un_origin.has.aura_manipulation, red otherwise.
     */
    private static final Vector3f SHRED_RED   = new Vector3f(0.53f, 0.07f, 0.07f);
    private static final Vector3f SHRED_BLACK = new Vector3f(0.06f, 0.06f, 0.06f);

    /** A live shock mark riding on a target. */
    private static class Mark {
        ServerPlayer owner;
        LivingEntity target;
        ServerLevel level;
        int type;
        int charge;      // detonation-damage multiplier
        /**
         * Ticks left, decremented once per server tick; the mark ruptures on the tick it reaches
         * 0.
         */
        int timer;
        /**
         * Counts grip ticks; every tenth tick adds 1 to charge.
         */
        int chargeCounter;
        boolean grip;    // only the strong variety grows + keeps charging
    }

    /**
     * One mark per target UUID whatever its owner, so another player's mark of equal or higher
     * type overwrites it.
     */
    private static final Map<UUID, Mark> marks = new HashMap<>();
    /**
     * Keyed by target UUID and holding ticks left, so a target gets at most one minor mark per 40
     * ticks from all players together.
     */
    private static final Map<UUID, Integer> minorCooldown = new HashMap<>();
    /**
     * rakeTicks and rakeHit are keyed by the raking player's UUID.
     */
    private static final Map<UUID, Integer> rakeTicks = new HashMap<>();
    private static final Map<UUID, Set<UUID>> rakeHit = new HashMap<>();

    /** Players whose melee must not re-trigger the minor shred while we apply our
     *  own controlled strike. */
    private static final Set<UUID> applyingShred = new HashSet<>();

    // ----- 1) minor shred: a basic melee swing grazes and shocks the target -----
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        // LOWEST priority lets this run after other listeners on the same hurt event.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        if (!attacker.m_19880_().contains("un_origin.active.contact_shred")) return;
        if (!event.getSource().m_269415_().f_268677_().equals("player")) return;
        // Skips hits this class deals itself (rake, grip, rupture), so they neither add a minor
        // mark nor start the cooldown.
        if (applyingShred.contains(attacker.m_20148_())) return;
        LivingEntity target = event.getEntity();
        if (target == attacker) return;
        if (minorCooldown.containsKey(target.m_20148_())) return;
        if (!(attacker.m_9236_() instanceof ServerLevel level)) return;
        applyMark(attacker, target, level, MINOR);
        // The cooldown is set even when applyMark returned early because a stronger mark was
        // present.
        minorCooldown.put(target.m_20148_(), 40);
    }

    // ----- 2) player tick: GRIP trigger, rake motion, RAKE hits -----
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase acts, so each player is processed once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        UUID id = player.m_20148_();

        // GRIP: one-shot trigger.
        if (player.m_19880_().contains("un_origin.contact_shred_grip")) {
            shredGrip(player, level);
            // The trigger is cleared after one use, so each time it is set gives exactly one grip.
            player.m_20137_("un_origin.contact_shred_grip");
        }

        // RAKE trigger: an 8-tick forward lunge that grazes everything it passes.
        if (player.m_19880_().contains("un_origin.contact_shred_rake")) {
            Vec3 look = player.m_20252_(1f).m_82541_();
            // Horizontal speed becomes 1.15 times the look direction, and vertical speed is raised
            // to at least 0.18, giving a slight lift.
            player.m_20334_(look.f_82479_ * 1.15, Math.max(player.m_20184_().f_82480_, 0.18), look.f_82481_ * 1.15);
            player.f_19864_ = true;
            rakeTicks.put(id, 8);
            // A new rake starts with an empty hit set, so entities grazed by an earlier rake can
            // be hit again.
            rakeHit.put(id, new HashSet<>());
            player.m_20137_("un_origin.contact_shred_rake");
        }

        // RAKE in progress: scour nearby entities each tick.
        Integer rt = rakeTicks.get(id);
        // Runs in the same tick the rake starts, on counts 8 down to 1, which gives eight scouring
        // ticks.
        if (rt != null && rt > 0) {
            rakeTicks.put(id, rt - 1);
            Set<UUID> hit = rakeHit.computeIfAbsent(id, k -> new HashSet<>());
            AABB box = player.m_20191_().m_82400_(2.5);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box, le -> le.m_6084_() && le != player)) {
                // Each entity is grazed at most once per rake even though the box is scanned every
                // tick.
                if (hit.contains(e.m_20148_())) continue;
                hit.add(e.m_20148_());
                // Graze damage is 3 at sf 0 and 5.5 at sf 1; at sf 0.5 it is 3 + 2.5 × 0.5 = 4.25.
                float dmg = lerp(3f, 5.5f, sf(player));
                applyingShred.add(id);
                e.m_6469_(level.m_269111_().m_269075_(player), dmg);
                applyingShred.remove(id);
                // The mark is applied after the hit, so a RAKE mark replaces any MINOR mark on the
                // entity.
                applyMark(player, e, level, RAKE);
            }
            // The last tick clears both maps, so the player ends with no rake state.
            if (rt - 1 <= 0) { rakeTicks.remove(id); rakeHit.remove(id); }
        }
    }

    // ----- 3) global tick: cooldowns, mark charge growth, timers, expiry rupture -----
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // A cooldown of N lasts N server ticks: entries at 1 or less are dropped, and all others
        // lose one.
        Iterator<Map.Entry<UUID, Integer>> ci = minorCooldown.entrySet().iterator();
        while (ci.hasNext()) {
            Map.Entry<UUID, Integer> e = ci.next();
            if (e.getValue() <= 1) ci.remove(); else e.setValue(e.getValue() - 1);
        }

        Iterator<Map.Entry<UUID, Mark>> mi = marks.entrySet().iterator();
        while (mi.hasNext()) {
            Mark m = mi.next().getValue();
            // The owner qualifies only while alive, not removed and still flagged with
            // un_origin.active.contact_shred.
            boolean ownerOk = m.owner != null && m.owner.m_6084_() && !m.owner.m_213877_()
                    && m.owner.m_19880_().contains("un_origin.active.contact_shred");
            boolean targetOk = m.target != null && m.target.m_6084_() && !m.target.m_213877_();
            if (!targetOk) { mi.remove(); continue; }          // target gone, drop quietly
            if (!ownerOk) { rupture(m); mi.remove(); continue; } // owner gone/suppressed: still detonate

            // Grip example: a timer of 50 gives counter values 10 through 50 before expiry, so
            // charge rises from 1 to 6. A timer of 30 gives 4.
            if (m.grip && m.timer > 0) {
                m.chargeCounter++;
                if (m.chargeCounter % 10 == 0) m.charge++;     // detonation charge grows
            }
            m.timer--;
            // The ring is drawn before the expiry check, so the last tick also shows it.
            ringParticles(m);
            if (m.timer <= 0) { rupture(m); mi.remove(); }
        }
    }

    // ----- GRIP: expansive point blank shock grab -----
    private static void shredGrip(ServerPlayer player, ServerLevel level) {
        // Range is 3 blocks, and the target must lie within about 20 degrees of the look
        // direction, since dot ≥ 0.94.
        LivingEntity target = coneTarget(player, level, 3.0, 0.94);
        if (target == null) {
            player.m_5661_(Component.m_237113_("§c[Shred] §7No target in reach."), true);
            return;
        }
        // The grab hit deals 2 at sf 0 and 4 at sf 1, before the mark's own rupture.
        float dmg = lerp(2f, 4f, sf(player));
        applyingShred.add(player.m_20148_());
        target.m_6469_(level.m_269111_().m_269075_(player), dmg);
        applyingShred.remove(player.m_20148_());
        applyMark(player, target, level, GRIP);
    }

    // ----- mark application (strongest variety wins, refreshes timer) -----
    private static void applyMark(ServerPlayer owner, LivingEntity target, ServerLevel level, int type) {
        Mark existing = marks.get(target.m_20148_());
        // Equal or weaker marks are replaced with a fresh timer and charge, so a new grip resets
        // an earlier grip's built-up charge. A minor hit cannot touch a rake or grip mark.
        if (existing != null && existing.type > type) return; // a stronger mark is active
        Mark m = new Mark();
        m.owner = owner; m.target = target; m.level = level; m.type = type;
        m.grip = type == GRIP;
        float sf = sf(owner);
        // The grip timer runs from 30 to 50 ticks and is truncated; sf 0.5 gives 40.
        if (type == GRIP) { m.charge = 1; m.timer = (int) lerp(30f, 50f, sf); }
        else if (type == RAKE) { m.charge = 2; m.timer = 30; }
        else { m.charge = 1; m.timer = 20; }
        marks.put(target.m_20148_(), m);
    }

    // ----- detonation -----
    private static void rupture(Mark m) {
        if (m.target == null) return;
        ServerLevel level = m.level;
        // With no owner, sf is 0 and the minimum values apply.
        float sf = m.owner != null ? sf(m.owner) : 0f;
        float dmg;
        if (m.type == GRIP) {
            // Grip example: at sf 0 with charge 4, the damage is 4 + 4 × 1.25 = 9. At sf 1 with
            // charge 6, it is 7 + 6 × 1.75 = 17.5.
            dmg = lerp(4f, 7f, sf) + m.charge * lerp(1.25f, 1.75f, sf);
        } else if (m.type == RAKE) {
            // Rake marks always hold charge 2, so the damage runs from 3.5 + 2 = 5.5 to 5.5 + 3 =
            // 8.5.
            dmg = lerp(3.5f, 5.5f, sf) + m.charge * lerp(1f, 1.5f, sf);
        } else {
            dmg = lerp(2.5f, 4f, sf);
        }
        // A live owner is credited with the hit under applyingShred, even when the mark ruptured
        // because the owner lost the active flag. Otherwise a source with no player is used.
        if (m.owner != null && m.owner.m_6084_()) {
            applyingShred.add(m.owner.m_20148_());
            m.target.m_6469_(level.m_269111_().m_269075_(m.owner), dmg);
            applyingShred.remove(m.owner.m_20148_());
        } else {
            m.target.m_6469_(level.m_269111_().m_269264_(), dmg);
        }

        // Strong terminal shred slows the target.
        if (m.type == GRIP) {
            // Applies the effect for 40 ticks at amplifier 0.
            m.target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, true));
        }

        Vector3f scol = (m.owner != null && m.owner.m_19880_().contains("un_origin.has.aura_manipulation")) ? SHRED_BLACK : SHRED_RED;
        // Particles are centred at half the target's height.
        Vec3 c = m.target.m_20182_().m_82520_(0, m.target.m_20206_() * 0.5, 0);
        level.m_8767_(new DustParticleOptions(AuraColor.dust(m.owner, scol), 1.6f), c.f_82479_, c.f_82480_, c.f_82481_, 24, 0.35, 0.45, 0.35, 0.12);
        level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 18, 0.3, 0.4, 0.3, 0.25);
        level.m_6263_(null, m.target.m_20185_(), m.target.m_20186_(), m.target.m_20189_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1f, 0.6f);
    }

    // ----- visuals: a spinning jagged ring that gets denser as the mark charges -----
    private static void ringParticles(Mark m) {
        if (m.target == null) return;
        Vector3f scol = (m.owner != null && m.owner.m_19880_().contains("un_origin.has.aura_manipulation")) ? SHRED_BLACK : SHRED_RED;
        Vec3 c = m.target.m_20182_().m_82520_(0, m.target.m_20206_() * 0.55, 0);
        // The ring has 4 + charge points: 5 for a minor mark, and up to 10 for a grip mark with
        // charge 6.
        int points = 4 + m.charge;
        double radius = 0.55;
        // The ring angle follows the target's tick count mod 40, so it makes one full turn every
        // 40 ticks.
        double spin = (m.target.f_19797_ % 40) / 40.0 * Math.PI * 2;
        for (int i = 0; i < points; i++) {
            double a = spin + (Math.PI * 2) * ((double) i / points);
            double px = c.f_82479_ + Math.cos(a) * radius;
            double pz = c.f_82481_ + Math.sin(a) * radius;
            // One particle per point with zero spread and speed keeps the ring shape exact.
            m.level.m_8767_(new DustParticleOptions(AuraColor.dust(m.owner, scol), 1.0f), px, c.f_82480_, pz, 1, 0, 0, 0, 0);
        }
    }

    // ----- helpers -----
    private static LivingEntity coneTarget(ServerPlayer player, ServerLevel level, double range, double minDot) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1f).m_82541_();
        // Searches a cube of side 2 × range around the eyes; the exact distance check follows.
        AABB box = new AABB(eye.m_82492_(range, range, range), eye.m_82520_(range, range, range));
        // Starting at range² means only entities inside range can be chosen.
        double best = range * range;
        LivingEntity hit = null;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, le -> le.m_6084_() && le != player)) {
            // Measures from the eyes to the entity's mid-height.
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            if (to.m_82553_() > range) continue;
            if (to.m_82541_().m_82526_(look) < minDot) continue;
            // Of all entities in the cone, the nearest by squared distance wins.
            double d = to.m_82556_();
            if (d < best) { best = d; hit = e; }
        }
        return hit;
    }

    // ----- tunables -----
    /** 0..1 spell-factor from "power_level" (11 -> 100). */
    private static float sf(ServerPlayer player) {
        int lvl = score(player, "power_level");
        // Level 11 maps to 0 and level 100 to 1, with values outside clamped; level 55.5 would
        // give 0.5.
        float t = (lvl - 11) / 89.0f;
        if (t < 0) t = 0; if (t > 1) t = 1; return t;
    }
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    /**
     * A missing objective or any exception gives 0, so sf falls back to 0.
     */
    private static int score(ServerPlayer p, String obj) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj); if (o == null) return 0;
            return s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        UUID id = p.m_20148_();
        // Clears only entries keyed by this player's UUID: a mark on the player as target, its
        // cooldown, its rake state and its flag. Marks this player owns on others stay.
        marks.remove(id); minorCooldown.remove(id); rakeTicks.remove(id);
        rakeHit.remove(id); applyingShred.remove(id);
    }
}
