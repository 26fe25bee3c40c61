/*
 * Adds bonus damage to melee hits by players who carry the demon claw tag. It also runs two
 * tag-triggered abilities from the player tick: a six-tick dash that strikes the nearest entity
 * once, and a cone slash that hits every entity in the cone. Damage for all three scales with the
 * power_level scoreboard score, mapped to 0..1, and rises with the feral focus tag. Per-player
 * dash state lives in three UUID-keyed maps. A static flag keeps the melee bonus off ability hits,
 * which fire the hurt event again.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Demon Claw — direct melee hits deal bonus damage scaled by power level
 * (more with Feral Focus). Demon Lunge dashes along the look direction and
 * strikes the nearest foe met mid-dash once. Ripper Slash hits every foe in a
 * short arc ahead. AM black swaps the crimson claw particles for black.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DemonClawEvents {

    /**
     * Particle colours as RGB floats. Crimson goes through AuraColor.dust for the user. Black is
     * used as-is when the am_black tag is present.
     */
    private static final Vector3f CLAW_CRIMSON = new Vector3f(0.78f, 0.06f, 0.18f);
    private static final Vector3f CLAW_BLACK = new Vector3f(0.08f, 0.08f, 0.08f);

    // Mid-dash state, cleared on expiry/logout.
    private static final Map<UUID, Integer> lungeTicks = new HashMap<>();
    /**
     * All three maps share the same keys. startLunge writes all three together, and endLunge and
     * onLoggedOut remove all three together.
     */
    private static final Map<UUID, Vec3> lungeDir = new HashMap<>();
    private static final Map<UUID, Boolean> lungeUsed = new HashMap<>();

    /**
     * Request tags are removed in the same tick they are seen, so each request fires exactly once.
     */
    private static final String DO_LUNGE = "un_origin.do_demon_lunge";
    private static final String DO_RIPPER = "un_origin.do_ripper_slash";

    // Set while a Lunge or Ripper hit is being dealt, so the melee claw bonus skips it.
    private static boolean abilityHit = false;

    /** Deals a Lunge or Ripper hit as the player's attack, with the claw bonus skipped. */
    private static void hitWithoutClawBonus(ServerLevel level, ServerPlayer player, LivingEntity target, float dmg) {
        // The damage call below fires LivingHurtEvent synchronously, so onLivingHurt must already
        // see the flag set.
        abilityHit = true;
        try {
            target.m_6469_(level.m_269111_().m_269075_(player), dmg);
        } finally {
            // Resetting in finally means a throwing damage call cannot leave every later melee
            // bonus switched off.
            abilityHit = false;
        }
    }

    // === Claw strike: extra damage scaled by power level ===
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (abilityHit) return; // ability hits carry their own damage and effects
        ServerLevel level = (ServerLevel) event.getEntity().m_9236_();
        DamageSource source = event.getSource();
        // The causing entity and the direct entity differ for indirect damage such as projectiles.
        // Those hits get no bonus.
        Entity attackerE = source.m_7639_();
        Entity direct = source.m_7640_();

        if (!(attackerE instanceof ServerPlayer attacker)) return;
        if (direct != attackerE) return; // melee swings only
        if (!attacker.m_19880_().contains("un_origin.active.demon_claw")) return;

        LivingEntity target = event.getEntity();
        if (target == attacker) return;

        // Worked example: power level 55 gives t = 44/89 ≈ 0.494. The bonus is then 2 + 5·0.494 ≈
        // 4.47, or with feral focus 4 + 7·0.494 ≈ 7.46.
        float t = plScale(attacker);
        boolean feral = attacker.m_19880_().contains("un_origin.feral_focus");
        float bonus = feral ? lerp(4f, 11f, t) : lerp(2f, 7f, t);
        event.setAmount(event.getAmount() + bonus);

        boolean black = attacker.m_19880_().contains("un_origin.am_black");
        slashFx(level, attacker, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), black);
    }

    // === Drive the Lunge / Ripper cast requests ===
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        UUID id = player.m_20148_();
        // Losing the tag cancels a dash in progress.
        if (!player.m_19880_().contains("un_origin.active.demon_claw")) {
            if (lungeTicks.containsKey(id)) endLunge(id);
            return;
        }

        boolean black = player.m_19880_().contains("un_origin.am_black");
        boolean feral = player.m_19880_().contains("un_origin.feral_focus");

        if (player.m_19880_().contains(DO_LUNGE)) {
            player.m_20137_(DO_LUNGE);
            startLunge(player, level);
        }
        // The dash is ticked in the same tick it starts, so its first movement happens
        // immediately. Ripper is handled after it.
        if (lungeTicks.containsKey(id)) tickLunge(player, level, black, feral);

        if (player.m_19880_().contains(DO_RIPPER)) {
            player.m_20137_(DO_RIPPER);
            ripperSlash(player, level, black, feral);
        }
    }

    private static void startLunge(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.m_20252_(1.0f);
        Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_);
        // A straight-up or straight-down look leaves a near-zero horizontal vector. Falling back
        // to +Z avoids normalizing zero.
        if (dir.m_82556_() < 1.0e-4) dir = new Vec3(0, 0, 1);
        dir = dir.m_82541_();
        UUID id = player.m_20148_();
        lungeDir.put(id, dir);
        // Six ticks of movement. tickLunge decrements from 6 and ends the dash when the count
        // reaches 0.
        lungeTicks.put(id, 6);
        lungeUsed.put(id, false);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 1f, 0.7f);
    }

    private static void tickLunge(ServerPlayer player, ServerLevel level, boolean black, boolean feral) {
        UUID id = player.m_20148_();
        int left = lungeTicks.getOrDefault(id, 0);
        Vec3 dir = lungeDir.get(id);
        if (left <= 0 || dir == null) { endLunge(id); return; }

        // Keeps the current vertical speed but caps falling at -0.2 per tick, while the horizontal
        // speed is forced to 1.2 along the dash.
        double dy = Math.max(player.m_20184_().f_82480_, -0.2);
        player.m_20334_(dir.f_82479_ * 1.2, dy, dir.f_82481_ * 1.2);
        player.f_19864_ = true;
        // Fall distance is reset every dash tick, so a dash off a ledge does not build fall
        // damage.
        player.f_19789_ = 0;

        // Only the first foe reached during a dash is struck.
        if (!lungeUsed.getOrDefault(id, false)) {
            float t = plScale(player);
            float dmg = lerp(7f, 15f, t) + (feral ? 2f : 0f);
            // Nearest is measured by squared distance inside the player box grown by 1.5 blocks.
            // After one hit, lungeUsed stops any further search for the rest of the dash.
            AABB area = player.m_20191_().m_82400_(1.5);
            LivingEntity best = null;
            double bestD = Double.MAX_VALUE;
            for (LivingEntity e : level.m_45976_(LivingEntity.class, area)) {
                if (e == player || !e.m_6084_()) continue;
                double d = e.m_20280_(player);
                if (d < bestD) { bestD = d; best = e; }
            }
            if (best != null) {
                hitWithoutClawBonus(level, player, best, dmg);
                // The knockback call takes the direction reversed, so passing the negated dash
                // vector pushes the target along the dash.
                best.m_147240_(0.6, -dir.f_82479_, -dir.f_82481_);
                best.m_20256_(best.m_20184_().m_82520_(0, 0.25, 0));
                best.f_19864_ = true;
                lungeUsed.put(id, true);
                slashFx(level, player, best.m_20185_(), best.m_20186_() + best.m_20206_() * 0.5, best.m_20189_(), black);
            }
        }

        double cx = player.m_20185_(), cy = player.m_20186_() + 0.6, cz = player.m_20189_();
        level.m_8767_(new DustParticleOptions(black ? CLAW_BLACK : AuraColor.dust(player, CLAW_CRIMSON), 1.4f),
                cx, cy, cz, 8, 0.3, 0.4, 0.3, 0.0);

        // Running into a wall ends the dash early. Otherwise, after the tick with left = 1, the
        // count becomes 0 and the state is cleared.
        if (player.f_19862_) { endLunge(id); return; }
        lungeTicks.put(id, left - 1);
        if (left - 1 <= 0) endLunge(id);
    }

    private static void endLunge(UUID id) {
        lungeTicks.remove(id);
        lungeDir.remove(id);
        lungeUsed.remove(id);
    }

    private static void ripperSlash(ServerPlayer player, ServerLevel level, boolean black, boolean feral) {
        float t = plScale(player);
        // At full power the slash deals 18, or 21 with feral focus. At power 11 or below it deals
        // 9, or 12 with feral focus.
        float dmg = lerp(9f, 18f, t) + (feral ? 3f : 0f);
        Vec3 look = player.m_20252_(1.0f);
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (flat.m_82556_() < 1.0e-4) flat = new Vec3(0, 0, 1);
        flat = flat.m_82541_();

        Vec3 eye = player.m_20299_(1.0f);
        // The box is only a coarse prefilter. The exact test is distance from the eye to the
        // target's mid-height, at most 4.5. A near-zero distance is skipped so the vector is never
        // normalized at zero.
        AABB area = player.m_20191_().m_82400_(4.5);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, area)) {
            if (e == player || !e.m_6084_()) continue;
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            double dist = to.m_82553_();
            if (dist > 4.5 || dist < 1.0e-3) continue;
            // Horizontal cone of roughly 45 degrees each side of the look direction.
            Vec3 toFlat = new Vec3(to.f_82479_, 0, to.f_82481_);
            // 0.707 is about cos 45°. Entities almost directly above or below have no usable
            // horizontal direction and are skipped.
            if (toFlat.m_82556_() < 1.0e-4 || flat.m_82526_(toFlat.m_82541_()) < 0.707) continue;
            hitWithoutClawBonus(level, player, e, dmg);
            e.m_147240_(0.4, -flat.f_82479_, -flat.f_82481_);
            e.f_19864_ = true;
            slashFx(level, player, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), black);
        }

        // Arc effects are centred 2 blocks ahead of the eye along the flattened look, whether or
        // not anything was hit.
        Vec3 arc = eye.m_82549_(flat.m_82490_(2.0));
        level.m_8767_(ParticleTypes.f_123766_, arc.f_82479_, arc.f_82480_, arc.f_82481_, 3, 0.6, 0.3, 0.6, 0);
        level.m_8767_(new DustParticleOptions(black ? CLAW_BLACK : AuraColor.dust(player, CLAW_CRIMSON), 1.7f),
                arc.f_82479_, arc.f_82480_, arc.f_82481_, 20, 0.7, 0.4, 0.7, 0.02);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 1f, 0.5f);
    }

    /**
     * Shared hit effect, used by melee, dash and slash at the target's mid-height.
     */
    private static void slashFx(ServerLevel level, Entity user, double x, double y, double z, boolean black) {
        level.m_8767_(ParticleTypes.f_123766_, x, y, z, 1, 0.1, 0.1, 0.1, 0);
        level.m_8767_(new DustParticleOptions(black ? CLAW_BLACK : AuraColor.dust(user, CLAW_CRIMSON), 1.3f),
                x, y, z, 8, 0.25, 0.3, 0.25, 0.01);
    }

    // Power level 11..100 mapped to 0..1.
    private static float plScale(ServerPlayer p) {
        int level = score(p, "power_level");
        // Worked example: 11 or less gives 0, 100 gives 1, and 200 is clamped to 1.
        float t = (level - 11) / 89f;
        if (t < 0f) t = 0f; if (t > 1f) t = 1f;
        return t;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static int score(ServerPlayer p, String obj) {
        try {
            // Looks up the score by the player's name. A missing objective or any exception gives
            // 0, so the ability still works at minimum scale.
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception ignored) { return 0; }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Same cleanup as endLunge, so a dash cut off by logout leaves no state behind.
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            lungeTicks.remove(id);
            lungeDir.remove(id);
            lungeUsed.remove(id);
        }
    }
}
