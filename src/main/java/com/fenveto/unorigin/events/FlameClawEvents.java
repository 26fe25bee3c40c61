/*
 * Applies Flame Claw effects driven by player tags. onLivingHurt halves fire damage taken by
 * players who have the active tag, then adds bonus damage and burn time to direct hits from such
 * players, scaled by plScale from the power_level score. onPlayerTick, while the tag is active,
 * consumes the fire-ring and blazing-rush trigger tags, advances dashes whose state lives in three
 * UUID-keyed maps, and counts down the primed focus tag. The static abilityHit flag is set around
 * the ability calls so that their damage, which comes back through onLivingHurt, gets no claw
 * bonus.
 */
package com.fenveto.unorigin.events;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Flame Claw abilities.
 *
 *   - Melee hits while Flame Claw is active deal bonus damage and set the
 *     target on fire; Flame Surge raises both, a primed Claw Focus adds more.
 *   - Fire damage taken while Flame Claw is active is halved.
 *   - Fire Ring: damages, ignites and knocks back entities within 5 blocks.
 *   - Blazing Rush: an 8-tick horizontal dash that damages and ignites
 *     entities in its path and stops on wall contact.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class FlameClawEvents {

    /**
     * Base color passed to AuraColor.dust for the black particle style.
     */
    private static final org.joml.Vector3f CLAW_BLACK = new org.joml.Vector3f(0.08F, 0.08F, 0.08F);

    // ── Blazing Rush dash state ───────────────────────────────────────
    private static final Map<UUID, Integer> blazingTicks = new HashMap<>();
    /**
     * Horizontal unit direction of each active dash.
     */
    private static final Map<UUID, Vec3> blazingDir = new HashMap<>();
    /**
     * UUIDs of entities already hit during the current dash.
     */
    private static final Map<UUID, Set<UUID>> blazingHit = new HashMap<>();

    // ── Ticks left on the primed "Claw Focus" tag ─────────────────────
    // While the tag is present, the next attack hits hard.
    private static final Map<UUID, Integer> focusTimer = new HashMap<>();

    // Set while Fire Ring and Blazing Rush deal their own hits, so the claw bonus skips them.
    private static boolean abilityHit = false;

    // ── Hurt hook: fire resistance + damage bonuses from surge / focus tags ──
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Returns on the client, so the ServerLevel cast below runs only on the server.
        if (event.getEntity().m_9236_().m_5776_()) return;
        ServerLevel level = (ServerLevel) event.getEntity().m_9236_();
        DamageSource source = event.getSource();

        // The fire-damage halving comes before the abilityHit check, so it applies during ability
        // hits as well.
        if (event.getEntity() instanceof ServerPlayer victim
                && victim.m_19880_().contains("un_origin.active.flame_claw")
                && source.m_269533_(DamageTypeTags.f_268745_)) {
            event.setAmount(event.getAmount() * 0.5f);
        }
        if (abilityHit) return;

        Entity attackerE = source.m_7639_();
        Entity direct = source.m_7640_();
        if (!(attackerE instanceof ServerPlayer attacker)) return;
        // Only damage dealt directly by the player counts.
        if (direct != attackerE) return;
        if (!attacker.m_19880_().contains("un_origin.active.flame_claw")) return;

        LivingEntity target = event.getEntity();
        if (target == attacker) return;

        // t runs from 0 to 1. At t = 0.5 without surge, bonus = lerp(2, 8, 0.5) = 5 and burn =
        // 4.5.
        float t = plScale(attacker);
        boolean surge = attacker.m_19880_().contains("un_origin.flame_surge");
        float bonus = surge ? lerp(4.0f, 12.0f, t) : lerp(2.0f, 8.0f, t);
        float burn = surge ? lerp(6.0f, 10.0f, t) : lerp(3.0f, 6.0f, t);

        // The focus consumes its tag and timer; it adds to the bonus but replaces the burn value.
        // At t = 0 with surge, the bonus is 4 + 8 = 12 and the burn is 8.
        if (attacker.m_19880_().contains("un_origin.claw_focus_primed")) {
            attacker.m_20137_("un_origin.claw_focus_primed");
            focusTimer.remove(attacker.m_20148_());
            bonus += lerp(8.0f, 20.0f, t);
            burn = lerp(8.0f, 12.0f, t);
        }

        event.setAmount(event.getAmount() + bonus);
        // Burn is cast to int, which truncates, so 4.5 becomes 4.
        target.m_20254_((int)burn);

        boolean black = attacker.m_19880_().contains("un_origin.am_black");
        double tx = target.m_20185_(), ty = target.m_20186_() + target.m_20206_() * 0.5, tz = target.m_20189_();
        if (black) {
            level.m_8767_(new net.minecraft.core.particles.DustParticleOptions(
                            com.fenveto.unorigin.settings.AuraColor.dust(attacker, CLAW_BLACK), 1.3f),
                    tx, ty, tz, 12, 0.3, 0.4, 0.3, 0.01);
        } else {
            level.m_8767_(ParticleTypes.f_123744_, tx, ty, tz, 12, 0.3, 0.4, 0.3, 0.02);
            level.m_8767_(ParticleTypes.f_123756_, tx, ty, tz, 2, 0.2, 0.3, 0.2, 0.0);
        }
    }

    // ── Per-tick: trigger kinds + dashes + focus timer ───────────────
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        boolean active = player.m_19880_().contains("un_origin.active.flame_claw");
        UUID id = player.m_20148_();

        // Losing the active tag ends any dash and drops the focus countdown.
        if (!active) {
            if (blazingTicks.containsKey(id)) endDash(id);
            focusTimer.remove(id);
            return;
        }

        boolean black = player.m_19880_().contains("un_origin.am_black");
        player.m_19880_().contains("un_origin.flame_surge");

        // Any hurt event raised while the ring or dash applies damage sees this flag and returns
        // before the claw bonus; the flag is cleared right after.
        abilityHit = true;
        // ── Fire Ring ─────────────────────────────────────────────────
        if (player.m_19880_().contains("un_origin.do_fire_ring")) {
            player.m_20137_("un_origin.do_fire_ring");
            fireRing(player, level, black);
        }

        // ── Blazing Rush activate ─────────────────────────────────────
        if (player.m_19880_().contains("un_origin.do_blazing_rush")) {
            player.m_20137_("un_origin.do_blazing_rush");
            startDash(player, level);
        }

        // ── Dash continuation ─────────────────────────────────────────
        if (blazingTicks.containsKey(id)) {
            tickDash(player, level, black);
        }
        abilityHit = false;

        // ── Claw Focus timer ──────────────────────────────────────────
        if (player.m_19880_().contains("un_origin.claw_focus_primed")) {
            // On the first tick there is no entry, so the count starts from 100 and stores 99; the
            // primed tag is removed after about 100 ticks unless an attack uses it first.
            int left = focusTimer.getOrDefault(id, 100) - 1;
            if (left <= 0) {
                player.m_20137_("un_origin.claw_focus_primed");
                focusTimer.remove(id);
            } else {
                focusTimer.put(id, left);
            }
        }
    }

    // ── Fire Ring AoE ─────────────────────────────────────────────────
    private static void fireRing(ServerPlayer player, ServerLevel level, boolean black) {
        float t = plScale(player);
        // Ring damage scales from 6 at t = 0 to 14 at t = 1.
        float dmg = lerp(6.0f, 14.0f, t);

        double px = player.m_20185_(), py = player.m_20186_(), pz = player.m_20189_();
        // Hits within 5 blocks; vertical depth: ±2 blocks.
        AABB area = player.m_20191_().m_82377_(5.0, 2.0, 5.0);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, area)) {
            if (e == player || !e.m_6084_()) continue;
            // The box reaches 5 blocks horizontally beyond the player's bounds; this
            // squared-distance check (25 = 5²) also counts height and trims the corners.
            if (e.m_20275_(px, py, pz) > 25.0) continue;

            e.m_6469_(level.m_269111_().m_269075_(player), dmg);
            e.m_20254_(5);
            // Outward shove
            e.m_147240_(0.9, px - e.m_20185_(), pz - e.m_20189_());
            e.f_19864_ = true;
        }

        // Ring particles around the user at radius 2.5
        for (int i = 0; i < 60; i++) {
            // 60 points spaced 6 degrees apart.
            double ang = (Math.PI * 2) * (i / 60.0);
            double rx = px + Math.cos(ang) * 2.5;
            double rz = pz + Math.sin(ang) * 2.5;
            if (black) {
                level.m_8767_(new net.minecraft.core.particles.DustParticleOptions(
                                com.fenveto.unorigin.settings.AuraColor.dust(player, CLAW_BLACK), 1.6f),
                        rx, py + 0.4, rz, 2, 0.2, 0.3, 0.2, 0.0);
            } else {
                level.m_8767_(ParticleTypes.f_123744_, rx, py + 0.4, rz, 2, 0.15, 0.25, 0.15, 0.02);
            }
        }
        level.m_6263_(null, px, py, pz, SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0f, 0.7f);
    }

    // ── Blazing Rush dash triggering / continuation / ending ─────────
    private static void startDash(ServerPlayer player, ServerLevel level) {
        // Keeps only the horizontal part of the look vector; looking straight up or down leaves
        // almost nothing, so the dash falls back to +z.
        Vec3 look = player.m_20252_(1.0f);
        Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (dir.m_82556_() < 1.0E-4) dir = new Vec3(0, 0, 1);
        dir = dir.m_82541_();

        blazingDir.put(player.m_20148_(), dir);
        // Dash lasts up to 8 ticks.
        blazingTicks.put(player.m_20148_(), 8);
        blazingHit.put(player.m_20148_(), new HashSet<>());

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0f, 1.3f);
    }

    private static void tickDash(ServerPlayer player, ServerLevel level, boolean black) {
        UUID id = player.m_20148_();
        int left = blazingTicks.getOrDefault(id, 0);
        Vec3 dir = blazingDir.get(id);
        if (left <= 0 || dir == null) {
            endDash(id);
            return;
        }

        // Horizontal speed is fixed at 1.25 per tick; downward speed is capped at 0.2 so the dash
        // does not drop fast.
        double dy = Math.max(player.m_20184_().f_82480_, -0.2);
        // The collision check below cancels the dash on wall contact.
        player.m_20334_(dir.f_82479_ * 1.25, dy, dir.f_82481_ * 1.25);
        player.f_19864_ = true;
        player.f_19789_ = 0.0f;

        float t = plScale(player);
        float dmg = lerp(8.0f, 16.0f, t);

        // Each entity is hit at most once per dash.
        Set<UUID> hitSet = blazingHit.computeIfAbsent(id, k -> new HashSet<>());
        AABB area = player.m_20191_().m_82400_(1.75);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, area)) {
            if (e == player || !e.m_6084_()) continue;
            if (hitSet.contains(e.m_20148_())) continue;
            hitSet.add(e.m_20148_());

            e.m_6469_(level.m_269111_().m_269075_(player), dmg);
            e.m_20254_(6);
            // Passing the negated direction pushes the entity along the dash direction.
            e.m_147240_(0.7, -dir.f_82479_, -dir.f_82481_);
            e.f_19864_ = true;
        }

        // Dash trail around the player.
        double cx = player.m_20185_(), cy = player.m_20186_() + 0.6, cz = player.m_20189_();
        if (black) {
            level.m_8767_(new net.minecraft.core.particles.DustParticleOptions(
                            com.fenveto.unorigin.settings.AuraColor.dust(player, CLAW_BLACK), 1.5f),
                    cx, cy, cz, 10, 0.3, 0.4, 0.3, 0.0);
        } else {
            level.m_8767_(ParticleTypes.f_123744_, cx, cy, cz, 12, 0.3, 0.4, 0.3, 0.01);
            level.m_8767_(ParticleTypes.f_123756_, cx, cy, cz, 2, 0.2, 0.3, 0.2, 0.0);
        }

        // Stop dashing the moment we run into a wall.
        if (player.f_19862_) {
            endDash(id);
            return;
        }

        // Starting from 8, the count reaches 0 after eight tick calls, and the dash ends on that
        // call.
        blazingTicks.put(id, left - 1);
        if (left - 1 <= 0) endDash(id);
    }

    private static void endDash(UUID id) {
        blazingTicks.remove(id);
        blazingDir.remove(id);
        blazingHit.remove(id);
    }

    private static float plScale(ServerPlayer player) {
        // Maps power_level 11 to 0 and 100 to 1, with clamping; for example, 55.5 gives 0.5. A
        // missing score gives 0.
        int lvl = score(player, "power_level");
        float t = (lvl - 11) / 89.0f;
        if (t < 0) t = 0;
        if (t > 1) t = 1;
        return t;
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /**
     * Looks up the score by the player's name string; a missing objective or any exception yields
     * 0.
     */
    private static int score(ServerPlayer p, String obj) {
        try {
            net.minecraft.server.ServerScoreboard s = p.f_8924_.m_129896_();
            net.minecraft.world.scores.Objective o = s.m_83477_(obj);
            if (o == null) return 0;
            return s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }

    @SubscribeEvent
    public static void onLoggedOut(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            // Drops every per-player map entry, since none of them is cleared elsewhere for a
            // player who leaves mid-dash.
            blazingTicks.remove(id); blazingDir.remove(id); blazingHit.remove(id);
            focusTimer.remove(id);
        }
    }
}
