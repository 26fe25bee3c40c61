/*
 * Runs the tempest-claws ability set on the server: each player tick reads marker strings on the
 * player to start one-shot abilities (claw dash, dive, predator strikes) or a held one (cyclone),
 * then advances every ability that has a live counter in the static maps. Ability hits use the
 * player as the damage source while abilityHit is raised, so the melee hook adds its bonus only to
 * the player's ordinary direct hits. Wind-blade projectiles and melee hits both feed the shared
 * bleed map, which the living-tick hook counts down into periodic damage. Damage values scale with
 * the player's "power_level" score through plScale and lerp, and flight and cyclone drain the aura
 * score.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * All ability state lives in the static maps below, keyed by UUID and shared across every level.
 * Player entries are dropped when an ability ends, on logout, or on any tick the claws marker is
 * missing. bleedTicks is keyed by any living entity and is emptied by its own countdown or when
 * the entity leaves its level.
 */
@Mod.EventBusSubscriber(modid = TempestClawsEvents.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TempestClawsEvents {

    /**
     * Prefix for every marker string, for the aura objective name and for the barrier block
     * registry names looked up here.
     */
    public static final String MOD_ID = "un_origin";

    /**
     * Dust colours; the "black" flag read from the am_black marker swaps the light wind colour for
     * WIND_DARK in every effect.
     */
    private static final Vector3f WIND_WHITE = new Vector3f(0.96f, 0.97f, 0.99f);
    private static final Vector3f WIND_GRAY  = new Vector3f(0.45f, 0.48f, 0.52f);
    private static final Vector3f WIND_DARK  = new Vector3f(0.12f, 0.12f, 0.14f);
    private static final Vector3f CLAW_CRIMSON = new Vector3f(0.78f, 0.06f, 0.18f);

    /**
     * Remaining dash ticks per player; the dash runs while an entry exists.
     */
    private static final Map<UUID, Integer> clawDashTicks = new HashMap<>();
    private static final Map<UUID, Integer> cycloneTicks  = new HashMap<>();
    /**
     * The two dive phases are never both present for one player: the rise entry is removed in the
     * same step that creates the fall entry.
     */
    private static final Map<UUID, Integer> diveRise      = new HashMap<>();
    private static final Map<UUID, Integer> diveFall      = new HashMap<>();
    /**
     * Predator state: the target's UUID, strikes still to land, and ticks to wait before the next
     * strike when in reach.
     */
    private static final Map<UUID, UUID> predatorTarget   = new HashMap<>();
    private static final Map<UUID, Integer> predatorStrikes = new HashMap<>();
    private static final Map<UUID, Integer> predatorCd    = new HashMap<>();
    private static final Map<UUID, Integer> bleedTicks    = new HashMap<>();
    // Set while the abilities below deal their own hits, so the claw strike bonus skips them.
    private static boolean abilityHit = false;

    // ══════════════════════════════════════════════════════════════════════════
    // TICK — запуск здібностей за тегами, політ і фонові ефекти
    // ══════════════════════════════════════════════════════════════════════════
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is used, so the logic runs once per tick, after the player's own
        // update.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) return;
        UUID id = player.m_20148_();

        // Without the claws marker, flight granted by this ability is undone once, and all
        // per-player ability counters are dropped.
        if (!player.m_19880_().contains(MOD_ID + ".has.tempest_claws")) {
            if (player.m_19880_().contains(MOD_ID + ".tempest_flight_active")) {
                player.m_20137_(MOD_ID + ".tempest_flight_active");
                // The flight reset is skipped while the player passes either of these two checks
                // or holds the whirlwind marker, so it does not strip flight that those other
                // states need.
                if (!player.m_7500_() && !player.m_5833_() && !player.m_19880_().contains(MOD_ID + ".active.whirlwind")) {
                    player.m_150110_().f_35936_ = false;
                    player.m_150110_().f_35935_ = false;
                    player.m_6885_();
                }
            }
            clearState(id);
            return;
        }
        // The flight marker is re-added each tick the claws marker is present, so the branch above
        // can tell there is flight to revoke.
        if (!player.m_19880_().contains(MOD_ID + ".tempest_flight_active"))
            player.m_20049_(MOD_ID + ".tempest_flight_active");

        boolean black = player.m_19880_().contains(MOD_ID + ".am_black");

        // Raised before any ability step and lowered after the last one, so every hit dealt inside
        // them bypasses onLivingHurt's bonus.
        abilityHit = true;
        // The trigger marker is removed at once, making it one-shot; the dash counter starts at 18
        // and its first step runs this same tick.
        if (player.m_19880_().contains(MOD_ID + ".tempest_whirlwind_claw")) {
            player.m_20137_(MOD_ID + ".tempest_whirlwind_claw");
            clawDashTicks.put(id, 18);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11886_, SoundSource.PLAYERS, 1.0f, 0.5f);
        }
        if (clawDashTicks.containsKey(id)) tickWhirlwindClaw(player, level, black);

        if (player.m_19880_().contains(MOD_ID + ".tempest_dive")) {
            player.m_20137_(MOD_ID + ".tempest_dive");
            // The initial upward velocity of 1.3 is applied here, and the rise step below then
            // runs in this same tick, using 8 rise ticks in total.
            diveRise.put(id, 8);
            player.m_20334_(player.m_20184_().f_82479_, 1.3, player.m_20184_().f_82481_);
            player.f_19864_ = true;
            player.f_19789_ = 0f;
        }
        if (diveRise.containsKey(id) || diveFall.containsKey(id)) tickTempestDive(player, level, black);

        // startPredator may find no target, in which case no predator entry exists and
        // tickPredator is not called.
        if (player.m_19880_().contains(MOD_ID + ".tempest_predator")) {
            player.m_20137_(MOD_ID + ".tempest_predator");
            startPredator(player, level);
        }
        if (predatorStrikes.containsKey(id)) tickPredator(player, level, black);

        // The cyclone marker is not removed; while held, the counter is reset to 4 every tick, and
        // after release the pull runs three more ticks (counter 2, 1, 0) before the entry goes.
        if (player.m_19880_().contains(MOD_ID + ".tempest_cyclone")) cycloneTicks.put(id, 4);
        if (cycloneTicks.containsKey(id)) tickCyclonePull(player, level, black);
        abilityHit = false;

        // While the ability flag read here is set and the player passes neither check, fall
        // distance is zeroed, 2 aura is drained every 10 ticks, and dust trails below the feet
        // every 3 ticks.
        if (player.m_150110_().f_35935_
                && !player.m_7500_() && !player.m_5833_()) {
            player.f_19789_ = 0f;
            if (player.f_19797_ % 10 == 0) drainAura(player, 2);
            if (player.f_19797_ % 3 == 0) {
                Vec3 fb = player.m_20182_();
                level.m_8767_(new DustParticleOptions(black ? WIND_DARK : WIND_WHITE, 1.0f),
                        fb.f_82479_, fb.f_82480_ + 0.2, fb.f_82481_, 4, 0.3, 0.1, 0.3, 0.02);
            }
        }

        // Ambient claw particles every fourth tick, whether or not any ability is running.
        if (player.f_19797_ % 4 == 0) ambientClaws(player, level, black);
    }

    // Вихровий кіготь: ривок уперед, що б'є й затягує ворогів довкола
    private static void tickWhirlwindClaw(ServerPlayer player, ServerLevel level, boolean black) {
        // Each call moves the player 1.5 blocks per tick along the look direction and hits
        // everything within 3 blocks of the hitbox.
        UUID id = player.m_20148_();
        int left = clawDashTicks.getOrDefault(id, 0);
        Vec3 look = player.m_20252_(1f).m_82541_();
        player.m_20256_(look.m_82490_(1.5));
        player.f_19864_ = true;
        player.f_19789_ = 0f;

        float t = plScale(player);
        // Example: a power_level of 56 gives t = 45/89 ≈ 0.506, so each dash tick deals about 12.0
        // damage.
        float dmg = lerp(8f, 16f, t);
        AABB box = player.m_20191_().m_82400_(3.0);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (e == player || !e.m_6084_()) continue;
            e.m_6469_(level.m_269111_().m_269075_(player), dmg);
            Vec3 toCenter = player.m_20182_().m_82546_(e.m_20182_());
            // Victims keep 60% of their motion plus a 0.15 nudge toward the player, so they are
            // dragged along with the dash.
            e.m_20256_(e.m_20184_().m_82490_(0.6).m_82549_(toCenter.m_82541_().m_82490_(0.15)));
            e.f_19864_ = true;
        }
        eraseBarrier(level, player.m_20183_(), 3, black);
        tornadoFx(player, level, 3.0, black);

        // The dash ends in the spiral explosion either on a collision flag or on the call that
        // finds one tick left; a full dash from 18 lasts 18 calls.
        if (player.f_19862_ || left - 1 <= 0) {
            spiralExplosion(player, level, black);
            clawDashTicks.remove(id);
        } else clawDashTicks.put(id, left - 1);
    }

    // Спіральний вибух: шкода й відкидання довкола
    private static void spiralExplosion(ServerPlayer player, ServerLevel level, boolean black) {
        float t = plScale(player);
        // Same 0–1 scale as the dash, giving 10 to 20 damage over a wider 5-block inflation.
        float dmg = lerp(10f, 20f, t);
        AABB box = player.m_20191_().m_82400_(5.0);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (e == player || !e.m_6084_()) continue;
            e.m_6469_(level.m_269111_().m_269075_(player), dmg);
            Vec3 away = e.m_20182_().m_82546_(player.m_20182_());
            // Guards normalisation of a near-zero vector when a victim stands at the player's
            // position; such a victim is thrown straight up instead.
            if (away.m_82556_() < 1e-4) away = new Vec3(0, 1, 0);
            away = away.m_82541_();
            // Horizontal push of 1.0 along the outward direction with a fixed upward 0.7,
            // regardless of distance.
            e.m_20334_(away.f_82479_ * 1.0, 0.7, away.f_82481_ * 1.0);
            e.f_19864_ = true;
        }
        eraseBarrier(level, player.m_20183_(), 5, black);
        Vec3 c = player.m_20182_().m_82520_(0, 1, 0);
        level.m_8767_(new DustParticleOptions(black ? WIND_DARK : WIND_WHITE, 1.8f),
                c.f_82479_, c.f_82480_, c.f_82481_, 60, 2.5, 1.5, 2.5, 0.1);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2f, 0.4f);
    }

    // Вихрове піке: спочатку вгору, потім пікірування й удар об землю
    private static void tickTempestDive(ServerPlayer player, ServerLevel level, boolean black) {
        UUID id = player.m_20148_();
        // During the rise the player's horizontal speed is halved and vertical speed held at 1.1;
        // when the counter runs out the 24-tick fall starts on the next call.
        if (diveRise.containsKey(id)) {
            int r = diveRise.get(id) - 1;
            player.m_20334_(player.m_20184_().f_82479_ * 0.5, 1.1, player.m_20184_().f_82481_ * 0.5);
            player.f_19864_ = true;
            player.f_19789_ = 0f;
            if (r <= 0) { diveRise.remove(id); diveFall.put(id, 24); }
            else diveRise.put(id, r);
            return;
        }
        int f = diveFall.getOrDefault(id, 0);
        Vec3 look = player.m_20252_(1f).m_82541_();
        // The look direction's vertical part is capped at -0.3 so the dive always heads downward;
        // looking level along x gives (1, -0.3, 0), normalised and scaled to about (1.63, -0.49,
        // 0).
        Vec3 dive = new Vec3(look.f_82479_, Math.min(look.f_82480_, -0.3), look.f_82481_)
                .m_82541_().m_82490_(1.7);
        player.m_20256_(dive);
        player.f_19864_ = true;
        player.f_19789_ = 0f;
        tornadoFx(player, level, 3.5, black);

        float t = plScale(player);
        // Every fall tick also hits everything within 3 blocks for 6 to 12 damage, before the
        // landing blast.
        float dmg = lerp(6f, 12f, t);
        AABB box = player.m_20191_().m_82400_(3.0);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (e == player || !e.m_6084_()) continue;
            e.m_6469_(level.m_269111_().m_269075_(player), dmg);
            e.f_19864_ = true;
        }

        // The impact fires on either of the two flags checked here or after the last fall tick,
        // whichever comes first.
        if (player.m_20096_() || player.f_19863_ || f - 1 <= 0) {
            diveImpact(player, level, black);
            diveFall.remove(id);
        } else diveFall.put(id, f - 1);
    }

    private static void diveImpact(ServerPlayer player, ServerLevel level, boolean black) {
        float t = plScale(player);
        // The box is inflated by 8 and then filtered by true distance, so only entities within 8
        // blocks of the player take 14 to 26 damage and the slowing effect.
        float dmg = lerp(14f, 26f, t);
        AABB box = player.m_20191_().m_82400_(8.0);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (e == player || !e.m_6084_()) continue;
            if (e.m_20270_(player) > 8) continue;
            e.m_6469_(level.m_269111_().m_269075_(player), dmg);
            Vec3 away = e.m_20182_().m_82546_(player.m_20182_());
            if (away.m_82556_() < 1e-4) away = new Vec3(0, 1, 0);
            away = away.m_82541_();
            e.m_20334_(away.f_82479_ * 0.9, 0.8, away.f_82481_ * 0.9);
            e.f_19864_ = true;
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true));
        }
        eraseBarrier(level, player.m_20183_(), 6, black);
        Vec3 c = player.m_20182_();
        level.m_8767_(new DustParticleOptions(black ? WIND_DARK : WIND_WHITE, 2.0f),
                c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 120, 4.0, 1.0, 4.0, 0.15);
        level.m_8767_(ParticleTypes.f_123813_,
                c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 6, 2.0, 0.5, 2.0, 0.0);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2f, 0.7f);
    }

    // Хижак: три удари по цілі під прицілом, між ударами кулдаун
    private static void startPredator(ServerPlayer player, ServerLevel level) {
        // The predator start needs a living entity within 18 blocks inside the look cone;
        // otherwise the player gets an action-bar message and nothing starts.
        LivingEntity target = findCrosshairTarget(player, level, 18.0);
        if (target == null) {
            player.m_5661_(Component.m_237113_("§7No target in range."), true);
            return;
        }
        UUID id = player.m_20148_();
        predatorTarget.put(id, target.m_20148_());
        // Three strikes, with the cooldown at 0 so the first strike can land as soon as the player
        // is within reach.
        predatorStrikes.put(id, 3);
        predatorCd.put(id, 0);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.9f);
    }

    private static void tickPredator(ServerPlayer player, ServerLevel level, boolean black) {
        UUID id = player.m_20148_();
        int strikes = predatorStrikes.getOrDefault(id, 0);
        if (strikes <= 0) { endPredator(id); return; }

        // The stored target is looked up only in the player's current level; if it is gone or
        // dead, the nearest living entity within 10 blocks replaces it, or the ability ends.
        LivingEntity target = resolveLiving(level, predatorTarget.get(id));
        if (target == null || !target.m_6084_()) {
            target = findNearest(player, level, 10.0);
            if (target == null) { endPredator(id); return; }
            predatorTarget.put(id, target.m_20148_());
        }

        int cd = predatorCd.getOrDefault(id, 0);
        // Distance is measured from the player's eye to the middle of the target's height.
        Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                .m_82546_(player.m_20299_(1f));
        double dist = to.m_82553_();

        // Beyond 2.6 blocks the player flies at 1.6 blocks per tick toward the target; on a
        // collision the vertical speed is raised to at least 0.42 to climb over obstacles.
        if (dist > 2.6) {
            Vec3 dir = to.m_82541_();
            player.m_20256_(dir.m_82490_(1.6));
            player.f_19864_ = true;
            player.f_19789_ = 0f;
            if (player.f_19862_) {
                Vec3 m = player.m_20184_();
                player.m_20334_(m.f_82479_, Math.max(m.f_82480_, 0.42), m.f_82481_);
            }
            level.m_8767_(new DustParticleOptions(black ? WIND_DARK : WIND_WHITE, 1.2f),
                    player.m_20185_(), player.m_20186_() + 0.6, player.m_20189_(),
                    6, 0.3, 0.4, 0.3, 0.0);
        } else if (cd <= 0) {
            float t = plScale(player);
            float dmg = lerp(7f, 14f, t);
            target.m_6469_(level.m_269111_().m_269075_(player), dmg);
            target.m_147240_(0.3,
                    player.m_20185_() - target.m_20185_(),
                    player.m_20189_() - target.m_20189_());
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 2, false, true));
            target.f_19864_ = true;
            slashFx(level, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(), black);
            predatorStrikes.put(id, strikes - 1);
            predatorCd.put(id, 4);
            if (strikes - 1 <= 0) endPredator(id);
            return;
        }
        // The cooldown also drops while dashing and may go below zero, which still counts as
        // ready.
        predatorCd.put(id, cd - 1);
    }

    private static void endPredator(UUID id) {
        predatorTarget.remove(id);
        predatorStrikes.remove(id);
        predatorCd.remove(id);
    }

    // Циклон: притягує ворогів у радіусі й поступово витрачає ауру
    private static void tickCyclonePull(ServerPlayer player, ServerLevel level, boolean black) {
        UUID id = player.m_20148_();
        // The counter is advanced before the depletion check, so a depleted player's cyclone still
        // expires on schedule.
        int left = cycloneTicks.getOrDefault(id, 0) - 1;
        if (left <= 0) cycloneTicks.remove(id); else cycloneTicks.put(id, left);

        boolean depleted = player.m_19880_().contains(MOD_ID + ".aura_depleted");
        if (depleted) return;

        Vec3 center = player.m_20182_().m_82520_(0, 1, 0);
        double radius = 15.0;
        float t = plScale(player);
        float dmg = lerp(2f, 5f, t);

        AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (e == player || !e.m_6084_()) continue;
            Vec3 toCenter = center.m_82546_(e.m_20182_());
            double dist = toCenter.m_82553_();
            // The cube query is trimmed to a 15-block sphere, and entities within 0.8 blocks of
            // the centre are skipped to avoid normalising a near-zero vector.
            if (dist > radius || dist < 0.8) continue;
            Vec3 pull = toCenter.m_82541_().m_82490_(0.22);
            // The vertical part of the pull is scaled by 0.3, so victims are drawn in mostly
            // sideways while keeping 70% of their motion.
            e.m_20256_(e.m_20184_().m_82490_(0.7).m_82520_(pull.f_82479_, pull.f_82480_ * 0.3, pull.f_82481_));
            e.f_19864_ = true;
            // Damage lands only on ticks where the player's tick count is a multiple of 6, so
            // roughly every 6 ticks while held.
            if (player.f_19797_ % 6 == 0) e.m_6469_(level.m_269111_().m_269075_(player), dmg);
        }

        if (player.f_19797_ % 10 == 0) drainAura(player, 3);

        // Fourteen dust points step by π/7 around the centre over radii 3, 5.5, 8 and 10.5 in
        // turn, rotating 0.35 radians per tick and bobbing 1.5 blocks up and down.
        for (int i = 0; i < 14; i++) {
            double ang = player.f_19797_ * 0.35 + (Math.PI * i / 7.0);
            double r = 3.0 + (i % 4) * 2.5;
            double px = center.f_82479_ + Math.cos(ang) * r;
            double pz = center.f_82481_ + Math.sin(ang) * r;
            double py = center.f_82480_ + Math.sin(player.f_19797_ * 0.2 + i) * 1.5;
            level.m_8767_(new DustParticleOptions(black ? WIND_DARK : WIND_GRAY, 1.1f),
                    px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    // Удар кігтями: додаткова шкода, кровотеча й швидкість для атакувальника
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // On the client side the level is not a ServerLevel, so this return also keeps the cast
        // below valid.
        if (event.getEntity().m_9236_().m_5776_()) return;
        ServerLevel level = (ServerLevel) event.getEntity().m_9236_();
        DamageSource source = event.getSource();
        Entity attackerE = source.m_7639_(), direct = source.m_7640_();
        // Requiring the direct entity to equal the attacker limits the bonus to hits the player
        // deals in person, not through projectiles.
        if (!(attackerE instanceof ServerPlayer attacker) || direct != attackerE) return;
        if (!attacker.m_19880_().contains(MOD_ID + ".has.tempest_claws")) return;
        if (abilityHit) return;
        LivingEntity target = event.getEntity();
        if (target == attacker) return;

        float t = plScale(attacker);
        // Adds 3 to 9 extra damage by power level, then applies 70 bleed ticks and a 60-tick
        // effect on the attacker.
        event.setAmount(event.getAmount() + lerp(3f, 9f, t));

        applyBleed(target, 70);
        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, false, true));
        boolean black = attacker.m_19880_().contains(MOD_ID + ".am_black");
        slashFx(level, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), black);
    }

    // Вітряне лезо: відкидання й кровотеча, ламає крихкі блоки
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (projectile == null || projectile.m_9236_().m_5776_()) return;
        // This marker is joined with an underscore, unlike the dot-separated player markers.
        if (!projectile.m_19880_().contains(MOD_ID + "_wind_blade")) return;
        ServerLevel level = (ServerLevel) projectile.m_9236_();
        HitResult hit = event.getRayTraceResult();
        if (hit.m_6662_() == HitResult.Type.ENTITY
                && hit instanceof EntityHitResult ehr
                && ehr.m_82443_() instanceof LivingEntity le) {
            applyBleed(le, 80);
            // Knockback of strength 0.5 is computed from the negated horizontal velocity of the
            // projectile.
            le.m_147240_(0.5,
                    -projectile.m_20184_().f_82479_, -projectile.m_20184_().f_82481_);
            le.f_19864_ = true;
        } else if (hit.m_6662_() == HitResult.Type.BLOCK) {
            // A block hit converts the exact hit location to a block position and clears fragile
            // blocks around it.
            sliceFragile(level, BlockPos.m_274446_(hit.m_82450_()));
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        UUID id = entity.m_20148_();
        // Entities without a bleed entry leave at once; an entry at zero is removed on the next
        // tick.
        Integer rem = bleedTicks.get(id);
        if (rem == null) return;
        if (rem <= 0) { bleedTicks.remove(id); return; }
        bleedTicks.put(id, rem - 1);
        // Damage is gated on the entity's own tick count, so 70 bleed ticks give about 7 hits of
        // 1.5 each, timed by that entity's counter.
        if (entity.f_19797_ % 10 == 0 && entity.m_6084_()) {
            entity.m_6469_(entity.m_9236_().m_269111_().m_269425_(), 1.5f);
            if (entity.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(new DustParticleOptions(CLAW_CRIMSON, 1.0f),
                        entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
                        5, 0.25, 0.3, 0.25, 0.0);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout clears ability counters only; bleed entries are keyed by entity and are not
        // touched here.
        if (event.getEntity() instanceof ServerPlayer player) clearState(player.m_20148_());
    }

    @SubscribeEvent
    public static void onLeaveLevel(EntityLeaveLevelEvent event) {
        // Leaving a level ends any bleed on that entity, so the map does not keep entries for
        // entities that are gone from it.
        if (!event.getLevel().m_5776_()) bleedTicks.remove(event.getEntity().m_20148_());
    }

    private static void clearState(UUID id) {
        clawDashTicks.remove(id);
        cycloneTicks.remove(id);
        diveRise.remove(id);
        diveFall.remove(id);
        endPredator(id);
    }

    /**
     * A new bleed never shortens an existing one: the entry takes the larger of the remaining and
     * the new tick count, so 30 left plus a new 80 gives 80.
     */
    public static void applyBleed(LivingEntity entity, int ticks) {
        UUID id = entity.m_20148_();
        bleedTicks.put(id, Math.max(bleedTicks.getOrDefault(id, 0), ticks));
    }

    private static void eraseBarrier(ServerLevel level, BlockPos center, int r, boolean black) {
        // Both barrier blocks are looked up on every call; the scan is skipped only if both
        // lookups return null.
        Block bb = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(MOD_ID, "barrier_block"));
        Block bbAm = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(MOD_ID, "barrier_block_am"));
        if (bb == null && bbAm == null) return;
        // Scans a cube of side 2r+1 around the player's block, so radius 3 checks 343 positions
        // and radius 6 checks 2197.
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            BlockPos p = center.m_7918_(x, y, z);
            BlockState st = level.m_8055_(p);
            Block b = st.m_60734_();
            if (b == bb || b == bbAm) {
                level.m_7471_(p, false);
                level.m_8767_(new DustParticleOptions(black ? WIND_DARK : WIND_WHITE, 1.2f),
                        p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5,
                        4, 0.3, 0.3, 0.3, 0.0);
            }
        }
    }

    private static void sliceFragile(ServerLevel level, BlockPos pos) {
        // Checks the 3×3×3 block around the hit position and destroys any block carrying one of
        // the four listed tags, passing false to the destroy call.
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
            BlockPos p = pos.m_7918_(x, y, z);
            BlockState st = level.m_8055_(p);
            if (st.m_204336_(BlockTags.f_13035_) || st.m_204336_(BlockTags.f_278394_)
                    || st.m_204336_(BlockTags.f_13041_) || st.m_204336_(BlockTags.f_13037_))
                level.m_46961_(p, false);
        }
    }

    private static void tornadoFx(ServerPlayer player, ServerLevel level, double radius, boolean black) {
        Vec3 base = player.m_20182_();
        for (int i = 0; i < 10; i++) {
            // Ten points rise up to 2.7 blocks, and their radius grows from 40% to 94% of the
            // given radius, forming a funnel.
            double h = (i / 10.0) * 3.0;
            double ang = player.f_19797_ * 0.6 + i * 0.9;
            double r = radius * (0.4 + (i / 10.0) * 0.6);
            double px = base.f_82479_ + Math.cos(ang) * r;
            double pz = base.f_82481_ + Math.sin(ang) * r;
            // Points 0, 3, 6 and 9 use the light or dark wind colour and the rest gray, each then
            // passed through AuraColor.dust.
            Vector3f col = (i % 3 == 0) ? (black ? WIND_DARK : WIND_WHITE) : WIND_GRAY;
            level.m_8767_(new DustParticleOptions(AuraColor.dust(player, col), 1.3f),
                    px, base.f_82480_ + h, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private static void ambientClaws(ServerPlayer player, ServerLevel level, boolean black) {
        Vec3 base = player.m_20182_().m_82520_(0, 1, 0);
        for (int i = 0; i < 2; i++) {
            // Two points half a turn apart circle the player at 0.6 blocks around chest height.
            double ang = player.f_19797_ * 0.5 + i * Math.PI;
            double px = base.f_82479_ + Math.cos(ang) * 0.6;
            double pz = base.f_82481_ + Math.sin(ang) * 0.6;
            level.m_8767_(new DustParticleOptions(black ? WIND_DARK : WIND_WHITE, 0.8f),
                    px, base.f_82480_, pz, 1, 0.05, 0.1, 0.05, 0.0);
        }
    }

    private static void slashFx(ServerLevel level, double x, double y, double z, boolean black) {
        level.m_8767_(ParticleTypes.f_123766_, x, y, z, 1, 0.1, 0.1, 0.1, 0.0);
        level.m_8767_(new DustParticleOptions(black ? WIND_DARK : WIND_WHITE, 1.2f),
                x, y, z, 8, 0.25, 0.3, 0.25, 0.01);
    }

    private static LivingEntity findCrosshairTarget(ServerPlayer player, ServerLevel level, double range) {
        Vec3 eye = player.m_20299_(1f);
        Vec3 look = player.m_20252_(1f).m_82541_();
        AABB box = player.m_20191_().m_82400_(range);
        LivingEntity best = null;
        // Candidates must lie within range and inside a cone where the dot product with the look
        // direction is at least 0.3; the score is that dot minus 1% of the distance, so a target
        // dead ahead at 10 blocks (0.90) loses to one at dot 0.95 and 2 blocks (0.93).
        double bestScore = -1;
        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (e == player || !e.m_6084_()) continue;
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            double dist = to.m_82553_();
            if (dist > range || dist < 0.001) continue;
            double dot = look.m_82526_(to.m_82541_());
            if (dot < 0.3) continue;
            double s = dot - (dist * 0.01);
            if (s > bestScore) { bestScore = s; best = e; }
        }
        return best;
    }

    private static LivingEntity findNearest(ServerPlayer player, ServerLevel level, double range) {
        AABB box = player.m_20191_().m_82400_(range);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (e == player || !e.m_6084_()) continue;
            // Compares squared distances, which keeps the same order without a square root.
            double d = e.m_20280_(player);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    private static LivingEntity resolveLiving(ServerLevel level, UUID uuid) {
        if (uuid == null) return null;
        Entity e = level.m_8791_(uuid);
        return e instanceof LivingEntity le ? le : null;
    }

    private static void drainAura(ServerPlayer player, int amount) {
        try {
            // The aura score is read by the player's name under MOD_ID + ".aura" and clamped at 0,
            // so a drain of 3 on a score of 2 leaves 0; a missing objective or any exception
            // leaves it unchanged.
            ServerScoreboard s = player.f_8924_.m_129896_();
            Objective o = s.m_83477_(MOD_ID + ".aura");
            if (o == null) return;
            Score sc = s.m_83471_(player.m_7755_().getString(), o);
            sc.m_83402_(Math.max(0, sc.m_83400_() - amount));
        } catch (Exception ignored) {}
    }

    private static float plScale(ServerPlayer player) {
        int lvl = score(player, "power_level");
        // Maps power_level 11 to 0 and 100 to 1, clamped outside that range; a missing score reads
        // as 0, so the minimum values apply.
        float t = (lvl - 11) / 89.0f;
        if (t < 0f) t = 0f; if (t > 1f) t = 1f;
        return t;
    }
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    /**
     * Returns 0 when the objective is absent or any exception is thrown, so callers never see an
     * error from a missing scoreboard entry.
     */
    private static int score(ServerPlayer p, String obj) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            return (o == null) ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }
}
