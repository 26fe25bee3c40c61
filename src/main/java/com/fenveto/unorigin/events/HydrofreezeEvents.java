/*
 * Server-side handlers for a water/ice ability set, driven by marker strings in m_19880_ and by
 * the un_origin.aura scoreboard. On each END tick a player's handler toggles stance markers, keeps
 * a stance set while hydrofreeze is active, runs or releases water envelopment, consumes a
 * one-shot freeze-bind marker, and lays and ages puddles; only the level's first player counts
 * down frozen targets. Static maps carry state across ticks: caster UUIDs in envelopTargets and
 * envelopTicks, target UUIDs in frozenAnchors and frozenTimers, and packed block positions in
 * waterPuddles and puddleLevels. onLivingHurt halves melee-like damage in water form and adds an
 * effect to ice-blade hits, and onLoggedOut drops the leaving player's entries.
 */
package com.fenveto.unorigin.events;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class HydrofreezeEvents {

    /**
     * Maps a caster UUID to the enveloped entity's UUID. The entry lives from the first successful
     * targeting until release.
     */
    private static final Map<UUID, UUID> envelopTargets = new HashMap<>();
    private static final Map<UUID, Vec3> frozenAnchors = new HashMap<>();
    /**
     * Remaining ticks per frozen target. Each starts at FREEZE_DURATION (200) and loses one per
     * tickFrozenTargets pass.
     */
    private static final Map<UUID, Integer> frozenTimers = new HashMap<>();
    /**
     * Ticks elapsed per caster since envelopment began, which drives the drain every 10 ticks.
     */
    private static final Map<UUID, Integer> envelopTicks = new HashMap<>();
    private static final int FREEZE_DURATION = 200;

    /**
     * Maps a packed block position to its remaining puddle ticks. Standing over the block resets
     * it to PUDDLE_LIFETIME.
     */
    private static final Map<Long, Integer> waterPuddles = new HashMap<>();
    // Packed block pos → level the puddle was made in.
    private static final Map<Long, ServerLevel> puddleLevels = new HashMap<>();
    private static final int PUDDLE_LIFETIME = 100;
    /**
     * Multiplier applied each tick to the x and z velocity of other players standing on a puddle.
     */
    private static final double PUDDLE_SLIP = 1.6;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) { return; }
        if (!(event.player instanceof ServerPlayer player)) { return; }
        if (!(player.m_9236_() instanceof ServerLevel level)) { return; }

        // The switch marker is one-shot. It turns ice into water, and anything else, including no
        // stance at all, into ice.
        if (player.m_19880_().contains("un_origin.hydro_stance_switch")) {
            player.m_20137_("un_origin.hydro_stance_switch");
            if (player.m_19880_().contains("un_origin.ice_mode")) {
                player.m_20137_("un_origin.ice_mode"); player.m_20049_("un_origin.water_mode");
                actionbar(player, "Water Stance", "aqua");
            } else {
                player.m_20137_("un_origin.water_mode"); player.m_20049_("un_origin.ice_mode");
                actionbar(player, "Ice Stance", "white");
            }
        }
        // While hydrofreeze is active, water is the default stance. When it is inactive both
        // stance markers are removed, so no stance outlasts the ability.
        if (player.m_19880_().contains("un_origin.active.hydrofreeze")) {
            if (!player.m_19880_().contains("un_origin.water_mode") && !player.m_19880_().contains("un_origin.ice_mode")) { player.m_20049_("un_origin.water_mode"); }
        } else {
            if (player.m_19880_().contains("un_origin.water_mode")) player.m_20137_("un_origin.water_mode");
            if (player.m_19880_().contains("un_origin.ice_mode")) player.m_20137_("un_origin.ice_mode");
        }

        // Release runs only when an entry exists, which avoids map removals on every tick for
        // players who never enveloped.
        if (player.m_19880_().contains("un_origin.water_envelop_active")) {
            tickEnvelopment(player, level);
        } else if (envelopTargets.containsKey(player.m_20148_())) {
            releaseEnvelopment(player);
        }
        if (player.m_19880_().contains("un_origin.freeze_bind_cast")) { player.m_20137_("un_origin.freeze_bind_cast"); castFreezeBind(player, level); }

        if (player.m_19880_().contains("un_origin.water_form_active")) tickWaterPuddle(player, level);
        // Only the level's first player runs the frozen timers, so they count once per tick.
        if (level.m_6907_().get(0) == player) tickFrozenTargets(level);
    }

    /**
     * On the first active tick with nothing stored, it raytraces 8 blocks and records the hit;
     * later ticks resolve the stored UUID in this level. Release happens if the target is missing
     * or fails m_6084_, if m_20270_ exceeds 10, or if aura is below 10 at a drain tick. Example:
     * aura 25 pays at tick 10 (to 15) and tick 20 (to 5), then releases at tick 30. A miss stores
     * nothing, so the next tick raytraces again while the marker remains.
     */
    private static void tickEnvelopment(ServerPlayer player, ServerLevel level) {
        UUID pid = player.m_20148_();
        UUID targetId = envelopTargets.get(pid);
        LivingEntity target = null;
        if (targetId == null) {
            target = raytraceLiving(player, level, 8.0);
            if (target == null) { actionbar(player, "No target", "red"); return; }
            envelopTargets.put(pid, target.m_20148_());
            envelopTicks.put(pid, 0);
        } else {
            Entity e = level.m_8791_(targetId);
            if (e instanceof LivingEntity le) { target = le; }
        }
        if (target == null || !target.m_6084_()) { releaseEnvelopment(player); return; }
        if (player.m_20270_(target) > 10.0) {
            releaseEnvelopment(player);
            actionbar(player, "Target escaped", "red"); return;
        }
        int t = envelopTicks.getOrDefault(pid, 0) + 1;
        envelopTicks.put(pid, t);
        // The 10-tick effect is reapplied every tick and stops being renewed once the caster
        // releases.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 3, false, false));
        level.m_8767_(ParticleTypes.f_123795_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 12, 0.3, 0.6, 0.3, 0.02);
        level.m_8767_(ParticleTypes.f_123804_, target.m_20185_(), target.m_20186_() + 1.5, target.m_20189_(), 8, 0.3, 0.3, 0.3, 0.0);
        // Every 10 ticks: drain aura and damage the target, or release when aura runs out
        if (t % 10 == 0) {
            if (score(player, "un_origin.aura") >= 10) {
                addScore(player, "un_origin.aura", -10);
                target.m_6469_(level.m_269111_().m_269063_(), 2.0F);
            } else { releaseEnvelopment(player); }
        }
    }

    /**
     * Envelopment leaves no marker on the target, so removing these two caster entries is the
     * whole release.
     */
    private static void releaseEnvelopment(ServerPlayer player) {
        envelopTargets.remove(player.m_20148_());
        envelopTicks.remove(player.m_20148_());
    }

    /**
     * Checks for a target within 18 before checking aura, so a miss costs nothing. It then needs
     * at least 100 aura, spends it, records the target's m_20182_ as the anchor, sets 200 ticks
     * and adds frozen_bound. Casting on a target that is already frozen gives it a new anchor and
     * a full timer.
     */
    private static void castFreezeBind(ServerPlayer player, ServerLevel level) {
        LivingEntity target = raytraceLiving(player, level, 18.0);
        if (target == null) { actionbar(player, "No target in sight", "red"); return; }
        int aura = score(player, "un_origin.aura");
        if (aura < 100) { actionbar(player, "Not enough aura", "red"); return; }
        addScore(player, "un_origin.aura", -100);
        UUID tid = target.m_20148_();
        frozenAnchors.put(tid, target.m_20182_());
        frozenTimers.put(tid, FREEZE_DURATION);
        target.m_20049_("un_origin.frozen_bound");
        actionbar(player, "Target Frozen!", "aqua");
        level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 40, 0.4, 0.8, 0.4, 0.05);
    }

    /**
     * While m_20096_ holds, the block position just below the caster (y − 0.1, floored) is packed
     * and set to 100 ticks, with this level recorded. Each call then ages every puddle by one
     * whatever its level, so puddles age only while some water-form player is ticking, and they
     * age once per such player per tick.
     */
    private static void tickWaterPuddle(ServerPlayer player, ServerLevel level) {
        if (player.m_20096_()) {
            long key = BlockPos.m_121882_(Mth.m_14107_(player.m_20185_()), Mth.m_14107_(player.m_20186_() - 0.1), Mth.m_14107_(player.m_20189_()));
            waterPuddles.put(key, PUDDLE_LIFETIME);
            puddleLevels.put(key, level);
            level.m_8767_(ParticleTypes.f_123769_, player.m_20185_(), player.m_20186_() + 0.05, player.m_20189_(), 6, 0.25, 0.02, 0.25, 0.01);
            level.m_8767_(ParticleTypes.f_123804_, player.m_20185_(), player.m_20186_() + 0.05, player.m_20189_(), 3, 0.25, 0.0, 0.25, 0.0);
        }
        if (waterPuddles.isEmpty()) return;
        Iterator<Map.Entry<Long, Integer>> it = waterPuddles.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Integer> e = it.next();
            int remaining = e.getValue() - 1;
            if (remaining <= 0) { it.remove(); puddleLevels.remove(e.getKey()); } else e.setValue(remaining);
        }
        // Other players standing on a puddle slide further
        for (ServerPlayer other : level.m_6907_()) {
            // Other players on the ground whose packed position below them matches a puddle in
            // this level get x and z velocity multiplied by 1.6 each tick, so 0.2 becomes 0.32.
            if (other == player || !other.m_20096_()) continue;
            long okey = BlockPos.m_121882_(Mth.m_14107_(other.m_20185_()), Mth.m_14107_(other.m_20186_() - 0.1), Mth.m_14107_(other.m_20189_()));
            // The level check keeps a puddle made in one level from matching the same packed
            // position in another.
            if (waterPuddles.containsKey(okey) && puddleLevels.get(okey) == level) {
                Vec3 m = other.m_20184_();
                other.m_20334_(m.f_82479_ * PUDDLE_SLIP, m.f_82480_, m.f_82481_ * PUDDLE_SLIP);
                other.f_19864_ = true;
            }
        }
    }

    /**
     * Each pass counts down every frozen entry, whatever its level. An entry whose UUID resolves
     * in another level is skipped without counting down, leaving it to that level's own pass.
     * While an entry lasts, the target is put back at its anchor with zero velocity and given
     * three 4-tick effects that are renewed each tick.
     */
    private static void tickFrozenTargets(ServerLevel level) {
        if (frozenTimers.isEmpty()) return;
        Iterator<Map.Entry<UUID, Integer>> it = frozenTimers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            UUID tid = entry.getKey();
            int remaining = entry.getValue() - 1;
            Entity e = level.m_8791_(tid);
            if (e == null && inOtherLevel(level, tid)) continue;
            // An entry ends when time runs out or the UUID no longer resolves to a living entity
            // in any level; the tag is cleared only if the entity can still be reached.
            if (remaining <= 0 || !(e instanceof LivingEntity target) || !target.m_6084_()) {
                if (e instanceof LivingEntity le) le.m_20137_("un_origin.frozen_bound");
                frozenAnchors.remove(tid);
                it.remove();
                continue;
            }
            entry.setValue(remaining);
            Vec3 anchor = frozenAnchors.get(tid);
            if (anchor != null) {
                target.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
                target.m_20334_(0, 0, 0);
                target.f_19864_ = true;
            }
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 4, 255, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 4, 128, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 4, 4, false, false));
            // Particles appear when the remaining count is a multiple of 5; from 200 that is 195,
            // 190 and so on down to 5.
            if (remaining % 5 == 0) level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 6, 0.3, 0.5, 0.3, 0.0);
        }
    }

    /**
     * Returns true when any server level other than the given one resolves the UUID to an entity.
     */
    private static boolean inOtherLevel(ServerLevel level, UUID tid) {
        for (ServerLevel other : level.m_7654_().m_129785_()) {
            if (other != level && other.m_8791_(tid) != null) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) { return; }
        if (event.getEntity() instanceof ServerPlayer p && p.m_19880_().contains("un_origin.water_form_active")) {
            String msg = event.getSource().m_269415_().f_268677_();
            // Any damage type id containing one of these substrings counts as melee and is halved,
            // so 8 becomes 4.
            boolean melee = msg.contains("mob") || msg.contains("player") || msg.contains("attack")
                    || msg.contains("sting") || msg.contains("sweet");
            if (melee) event.setAmount(event.getAmount() * 0.5F);
        }
        // This check is independent of the water-form check, so both can apply to the same event.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            if (attacker.m_19880_().contains("un_origin.ice_blades_active")) {
                // Lasts 60 ticks at amplifier 1, with the final argument true.
                event.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true));
            }
        }
    }

    /**
     * Searches m_20191_ swept along the look vector by maxDist and grown by 1, keeping
     * LivingEntity instances that pass m_6084_ and fail m_5833_. It clips the eye-to-end segment
     * against each one's box grown by 0.3, and the clip point nearest the eye by squared distance
     * wins. Returns null when nothing is clipped.
     */
    private static LivingEntity raytraceLiving(ServerPlayer player, ServerLevel level, double maxDist) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1);
        Vec3 end = eye.m_82549_(look.m_82490_(maxDist));
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(maxDist)).m_82400_(1);
        LivingEntity best = null;
        double closest = maxDist * maxDist;
        for (Entity e : level.m_6249_(player, searchBox, ent -> ent instanceof LivingEntity && ent.m_6084_() && !ent.m_5833_())) {
            AABB box = e.m_20191_().m_82400_(0.3);
            Optional<Vec3> clip = box.m_82371_(eye, end);
            if (clip.isPresent()) { double d = eye.m_82557_(clip.get()); if (d < closest) { closest = d; best = (LivingEntity) e; } }
        }
        return best;
    }

    private static void actionbar(ServerPlayer player, String text, String color) {
        // Only "white" and "red" are matched. Any other string, "aqua" included, falls to AQUA.
        ChatFormatting fmt = switch (color) {
            case "white" -> ChatFormatting.WHITE;
            case "red" -> ChatFormatting.RED;
            default -> ChatFormatting.AQUA;
        };
        player.m_5661_(Component.m_237113_(text).m_130944_(fmt, ChatFormatting.BOLD), true);
    }

    /**
     * Same lookup as in the heat-palm handlers: the score is read by name, and an absent objective
     * or an exception gives 0.
     */
    private static int score(ServerPlayer p, String obj) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }

    /**
     * Adds delta with no clamp and ignores a missing objective or any exception. Both spending
     * callers check the score first, so their subtractions do not take aura below zero.
     */
    private static void addScore(ServerPlayer p, String obj, int delta) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            if (o != null) {
                Score ps = s.m_83471_(p.m_7755_().getString(), o);
                ps.m_83402_(ps.m_83400_() + delta);
            }
        } catch (Exception e) {}
    }

    /**
     * Removes the leaving player's UUID from both the caster maps and the frozen-target maps, and
     * clears frozen_bound only when a freeze entry existed. Puddles are keyed by position rather
     * than by player, so they stay until they age out.
     */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            envelopTargets.remove(id); frozenAnchors.remove(id); envelopTicks.remove(id);
            if (frozenTimers.remove(id) != null) p.m_20137_("un_origin.frozen_bound");
        }
    }
}
