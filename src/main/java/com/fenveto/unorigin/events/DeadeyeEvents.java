/*
 * Runs a set of combat abilities for server-side players on each tick, driven by tags on the
 * player. One-shot "do_" tags are removed and fire a beam, pulse, overload or snipe, while held
 * tags (sniper, barrage) act every few ticks. Per-player state sits in static UUID-keyed maps
 * shared by all players: gaze tracking, sniper charge start, Overload mark sets with their end
 * time, and beam-aim expiry. Targeting goes through pickTarget and allMarked, which prefer live
 * Overload marks and fall back to the PredatorEvents lock, and every projectile is built by
 * spawnBeam.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.HomingBeamEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Registered on the Forge event bus, so the static handlers below are called without any instance
 * being created.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DeadeyeEvents {

    /**
     * Default RGB beam colour, passed to every beam unless beamColor finds a usable saved setting.
     */
    private static final int BEAM_COLOR = 0x2E2E2E;
    /**
     * Dust colour as RGB floats in 0..1, used for the sniper charge particles and the pulse ring.
     */
    private static final Vector3f PULSE_VIOLET = new Vector3f(0.12F, 0.12F, 0.12F);

    /**
     * Entity id the player was looking at on the last gaze check; paired with GAZE_TICKS, and both
     * are dropped together whenever the gaze breaks.
     */
    private static final Map<UUID, Integer> GAZE_TARGET = new HashMap<>();
    /**
     * Ticks of unbroken gaze on GAZE_TARGET, counted in steps of 2 because the check runs every
     * other tick.
     */
    private static final Map<UUID, Integer> GAZE_TICKS = new HashMap<>();
    /**
     * Player tick at which the sniper tag was first seen; the difference to the fire tick gives
     * the charge.
     */
    private static final Map<UUID, Integer> SNIPE_START = new HashMap<>();
    /**
     * Game time after which the player's Overload ends; its presence is what pickTarget and
     * fireRailSniper treat as a running Overload.
     */
    private static final Map<UUID, Long> OVERLOAD_UNTIL = new HashMap<>();
    /**
     * Entity ids marked by the last Overload, replaced whole on each new Overload and removed once
     * it expires.
     */
    private static final Map<UUID, Set<Integer>> OVERLOAD_MARKS = new HashMap<>();
    // Tick until which the beam-aim tag is kept on the player after firing.
    private static final Map<UUID, Integer> BEAM_AIM = new HashMap<>();

    /**
     * True only with the deadeye active tag present and the power_disabled tag absent.
     */
    private static boolean active(ServerPlayer p) {
        return p.m_19880_().contains("un_origin.active.deadeye")
                && !p.m_19880_().contains("un_origin.power_disabled");
    }

    /** Beam colour uses the player's saved AuraColor setting unless they have the
     *  {@code aura_manipulation} tag; otherwise, or with no setting, it falls back to the default. */
    private static int beamColor(ServerPlayer p) {
        if (p.m_19880_().contains("un_origin.has.aura_manipulation")) return BEAM_COLOR;
        CompoundTag forge = p.getPersistentData();
        if (!forge.m_128441_("un_origin_settings")) return BEAM_COLOR;
        int c = forge.m_128469_("un_origin_settings").m_128451_("AuraColor");
        // A stored value of -1 means no chosen colour; a missing AuraColor key inside an existing
        // settings compound is passed through as whatever the getter returns.
        return c == -1 ? BEAM_COLOR : c;
    }

    /** The player's power level score. */
    private static int level(ServerPlayer p) {
        return EmberQuests.score(p, "power_level");
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts once per tick in the END phase and only for server players, so client copies never
        // touch the shared maps.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        UUID id = player.m_20148_();

        // While inactive, gaze and sniper state are cleared and nothing else runs, so a later
        // reactivation starts a fresh gaze and charge.
        if (!active(player)) {
            GAZE_TARGET.remove(id);
            GAZE_TICKS.remove(id);
            SNIPE_START.remove(id);
            return;
        }

        // Gaze-lock: sustained look at a target for 10 ticks marks them with Deadeye.
        if (player.f_19797_ % 2 == 0) {
            LivingEntity gaze = PredatorEvents.rayEntity(player, level, 50);
            if (gaze != null) {
                Integer prev = GAZE_TARGET.get(id);
                if (prev != null && prev == gaze.m_19879_()) {
                    // Example: first sight stores 0, then matching checks give 2, 4, 6, 8, 10, so
                    // the lock is applied on the fifth repeat, ten ticks after first sight.
                    int t = GAZE_TICKS.merge(id, 2, Integer::sum);
                    // Skips re-locking when the target is already locked, so the message and sound
                    // are not repeated every check while the gaze holds.
                    if (t >= 10 && PredatorEvents.getLockedId(player) != gaze.m_19879_()) {
                        PredatorEvents.setLock(player, gaze.m_19879_());
                        player.m_5661_(Component.m_237113_("§6[Deadeye] §fMarked: " + gaze.m_7755_().getString()), true);
                        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.6F, 1.4F);
                    }
                } else {
                    // A new or different target restarts the count from zero.
                    GAZE_TARGET.put(id, gaze.m_19879_());
                    GAZE_TICKS.put(id, 0);
                }
            } else {
                GAZE_TARGET.remove(id);
                GAZE_TICKS.remove(id);
            }
        }

        if (player.m_19880_().contains("un_origin.do_deadeye_beam")) {
            player.m_20137_("un_origin.do_deadeye_beam");
            firePredatorBeam(player, level);
            // The aim window is set in the same tick as the shot, so the block below adds the aim
            // tag straight away.
            BEAM_AIM.put(id, player.f_19797_ + 12);
        }

        // Hold the aim tag for 12 ticks after the beam is fired, then drop it.
        Integer aimUntil = BEAM_AIM.get(id);
        if (aimUntil != null) {
            // Example: fired at tick 100, the tag is re-added on ticks 100 to 111 and removed at
            // tick 112 with the map entry.
            if (player.f_19797_ >= aimUntil) {
                BEAM_AIM.remove(id);
                player.m_20137_("un_origin.deadeye_beam_aim");
            } else {
                player.m_20049_("un_origin.deadeye_beam_aim");
            }
        }
        if (player.m_19880_().contains("un_origin.do_deadeye_pulse")) {
            player.m_20137_("un_origin.do_deadeye_pulse");
            pulseBurst(player, level);
        }
        if (player.m_19880_().contains("un_origin.do_deadeye_overload")) {
            player.m_20137_("un_origin.do_deadeye_overload");
            targetOverload(player, level);
        }

        if (player.m_19880_().contains("un_origin.deadeye_sniper")) {
            // putIfAbsent keeps the first tick of the hold; later ticks with the tag held do not
            // move the start.
            SNIPE_START.putIfAbsent(id, player.f_19797_);
            // Charging particles while the sniper is held.
            if (player.f_19797_ % 4 == 0) {
                level.m_8767_(new DustParticleOptions(PULSE_VIOLET, 0.5F),
                        player.m_20185_(), player.m_20186_() + 1.3, player.m_20189_(), 1, 0.2, 0.1, 0.2, 0.0);
            }
        }
        if (player.m_19880_().contains("un_origin.do_deadeye_snipe")) {
            player.m_20137_("un_origin.do_deadeye_snipe");
            Integer start = SNIPE_START.remove(id);
            // Charge is the held duration clamped to 10..60 ticks; with no recorded start (snipe
            // tag without the sniper tag before it) the minimum of 10 is used.
            int charge = start == null ? 10 : Math.max(10, Math.min(60, player.f_19797_ - start));
            fireRailSniper(player, level, charge);
        }

        // Fires one volley every 5 ticks for as long as the barrage tag stays on the player; the
        // tag is not consumed here.
        if (player.m_19880_().contains("un_origin.deadeye_barrage") && player.f_19797_ % 5 == 0) {
            fireBarrageVolley(player, level);
        }

        // Overload marks expire at their end time; until then Glowing is refreshed once a second.
        Long until = OVERLOAD_UNTIL.get(id);
        if (until != null) {
            // Uses world game time rather than the player tick, matching how the end time was
            // stored in targetOverload.
            if (level.m_46467_() > until) {
                OVERLOAD_UNTIL.remove(id);
                OVERLOAD_MARKS.remove(id);
            } else if (player.f_19797_ % 20 == 9) {
                Set<Integer> marks = OVERLOAD_MARKS.getOrDefault(id, Set.of());
                for (int mid : marks) {
                    if (level.m_6815_(mid) instanceof LivingEntity le && le.m_6084_()) {
                        le.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 30, 0, false, false));
                    }
                }
            }
        }
    }

    /** Nearest live Overload mark when preferred and an Overload is running, otherwise the
     *  locked target. */
    private static LivingEntity pickTarget(ServerPlayer player, ServerLevel level, boolean preferOverload) {
        // Marks only count while an Overload end time is stored for the player.
        Set<Integer> marks = OVERLOAD_UNTIL.containsKey(player.m_20148_())
                ? OVERLOAD_MARKS.getOrDefault(player.m_20148_(), Set.of()) : Set.of();
        if (preferOverload && !marks.isEmpty()) {
            LivingEntity best = null;
            double bd = Double.MAX_VALUE;
            for (int mid : marks) {
                if (level.m_6815_(mid) instanceof LivingEntity le && le.m_6084_()) {
                    // Compares squared distances, which gives the same nearest entity without a
                    // square root.
                    double d = le.m_20280_(player);
                    if (d < bd) { bd = d; best = le; }
                }
            }
            if (best != null) return best;
        }
        return PredatorEvents.getLockedTarget(player);
    }

    /**
     * Returns every live Overload mark, or just the locked target when none are alive, or an empty
     * list when there is neither.
     */
    private static List<LivingEntity> allMarked(ServerPlayer player, ServerLevel level) {
        List<LivingEntity> out = new ArrayList<>();
        for (int mid : OVERLOAD_MARKS.getOrDefault(player.m_20148_(), Set.of())) {
            if (level.m_6815_(mid) instanceof LivingEntity le && le.m_6084_()) out.add(le);
        }
        if (out.isEmpty()) {
            LivingEntity lock = PredatorEvents.getLockedTarget(player);
            if (lock != null) out.add(lock);
        }
        return out;
    }

    private static void spawnBeam(ServerPlayer player, ServerLevel level, LivingEntity target,
                                  Vec3 dir, double speed, double turn, float dmg, int life,
                                  float width, int pierce, double lead) {
        // Creates the beam entity and quits quietly if creation yields null.
        HomingBeamEntity beam = (HomingBeamEntity) ((EntityType) ModEntities.HOMING_BEAM.get()).m_20615_(level);
        if (beam == null) return;
        // Spawns 0.8 blocks ahead of the eye along the firing direction and 0.10 lower, so the
        // beam starts clear of the player.
        Vec3 start = player.m_146892_().m_82549_(dir.m_82490_(0.8));
        beam.m_7678_(start.f_82479_, start.f_82480_ - 0.10, start.f_82481_, player.m_146908_(), player.m_146909_());
        // A target id of -1 stands for no target, which happens when target is null.
        beam.configure(player, target == null ? -1 : target.m_19879_(), dir,
                speed, turn, dmg, life, width, pierce, lead, beamColor(player));
        level.m_7967_(beam);
    }

    /** Predator Beam: a homing beam fired along the look direction that steers onto the
     *  picked target; turn rate, damage and width grow with power level. */
    private static void firePredatorBeam(ServerPlayer player, ServerLevel level) {
        LivingEntity target = pickTarget(player, level, true);
        // Example: at power level 100 the turn is 0.14, damage 21 and width 1.15, with one pierce
        // and a 140-tick life.
        double turn = 0.09 + level(player) * 0.0005;
        float dmg = 16.0F + level(player) * 0.05F;
        float width = 0.75F + level(player) * 0.004F;
        spawnBeam(player, level, target, player.m_20154_(), 1.15, turn, dmg, 140, width, 1, 1.2);

        // Light launch recoil.
        Vec3 back = player.m_20154_().m_82490_(-0.25);
        // Pushes the player back horizontally against the look vector with a small lift, then
        // flags the motion change for sending to the client.
        player.m_20256_(player.m_20184_().m_82520_(back.f_82479_, 0.02, back.f_82481_));
        player.f_19864_ = true;

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.8F, 1.1F);
        // Six particles spaced 0.6 blocks apart along the look line from eye height mark the shot.
        for (int i = 1; i <= 6; i++) {
            Vec3 look = player.m_20154_();
            level.m_8767_(ParticleTypes.f_235902_,
                    player.m_20185_() + look.f_82479_ * i * 0.6, player.m_20186_() + player.m_20192_() + look.f_82480_ * i * 0.6, player.m_20189_() + look.f_82481_ * i * 0.6,
                    1, 0, 0, 0, 0);
        }
    }

    /** Marked Barrage: a fan of weak homing beams spread over the marked targets, with
     *  1 + level / 25 beams per volley, up to 5. */
    private static void fireBarrageVolley(ServerPlayer player, ServerLevel level) {
        int lvl = level(player);
        // Example: level 0 gives 1 beam, level 50 gives 3, level 100 or more gives 5; negative
        // levels below -25 would give 0 or less and are raised to 1.
        int volley = Math.max(1, Math.min(5, 1 + lvl / 25));
        List<LivingEntity> targets = allMarked(player, level);
        Vec3 look = player.m_20154_();
        for (int i = 0; i < volley; i++) {
            // Each beam's direction is the look vector jittered by up to 0.25 horizontally and
            // 0.15 vertically per axis, then normalised.
            Vec3 dir = look.m_82520_((player.m_217043_().m_188500_() - 0.5) * 0.5,
                    (player.m_217043_().m_188500_() - 0.5) * 0.3,
                    (player.m_217043_().m_188500_() - 0.5) * 0.5).m_82541_();
            // Targets are shared out round-robin: with 2 targets and 5 beams the order is 0, 1, 0,
            // 1, 0; with none the beams fly unguided.
            LivingEntity t = targets.isEmpty() ? null : targets.get(i % targets.size());
            spawnBeam(player, level, t, dir, 2.2, 0.16, 2.5F, 50, 0.10F, 0, 0.8);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 0.35F, 1.9F);
    }

    /** Pulse: a 7-block radial shockwave that knocks back, damages and blinds everything around
     *  the player; marked targets are pushed harder and made to glow. */
    private static void pulseBurst(ServerPlayer player, ServerLevel level) {
        Set<Integer> marks = OVERLOAD_MARKS.getOrDefault(player.m_20148_(), Set.of());
        // A negative lock id means no lock and is held as null so the comparison below is skipped.
        Integer lockId = PredatorEvents.getLockedId(player) >= 0 ? PredatorEvents.getLockedId(player) : null;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(7.0), le -> le != player && le.m_6084_())) {
            boolean marked = marks.contains(e.m_19879_()) || (lockId != null && lockId == e.m_19879_());
            Vec3 away = e.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            // Velocity is replaced rather than added: horizontal push away from the player at 1.4,
            // or 1.9 for marked targets, with a fixed upward 0.45.
            double force = marked ? 1.9 : 1.4;
            e.m_20334_(away.f_82479_ * force, 0.45, away.f_82481_ * force);
            e.f_19864_ = true;
            e.m_6469_(level.m_269111_().m_269104_(player, player), 6.0F);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0, false, true));
            if (marked) e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, false, false));
        }
        // 24 points at 15 degree steps draw a ring of radius 3.5 at waist height.
        for (int i = 0; i < 24; i++) {
            double ang = i * Math.PI / 12.0;
            level.m_8767_(new DustParticleOptions(PULSE_VIOLET, 1.5F),
                    player.m_20185_() + Math.cos(ang) * 3.5, player.m_20186_() + 1.0, player.m_20189_() + Math.sin(ang) * 3.5,
                    2, 0.3, 0.4, 0.3, 0.02);
        }
        level.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 1, 0, 0, 0, 0);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.5F);
    }

    /** Rail sniper: damage, width and pierce scale with charge. Without a picked target during
     *  an Overload, the healthiest marked target is chosen. */
    private static void fireRailSniper(ServerPlayer player, ServerLevel level, int charge) {
        LivingEntity target = pickTarget(player, level, true);
        // Runs only when no target was found while an Overload is running; it then takes the
        // marked or locked entity with the most health.
        if (target == null && OVERLOAD_UNTIL.containsKey(player.m_20148_())) {
            double bestHp = -1;
            for (LivingEntity le : allMarked(player, level)) {
                if (le.m_21223_() > bestHp) { bestHp = le.m_21223_(); target = le; }
            }
        }
        // Example: a 35-tick charge gives damage 16.05, pierce 1 and width 0.42; the 60-tick cap
        // gives 21.8, 3 and 0.52; the 10-tick floor gives 10.3, 0 and 0.32.
        float dmg = 8.0F + charge * 0.23F;
        int pierce = charge / 20;
        float width = 0.28F + charge * 0.004F;
        spawnBeam(player, level, target, player.m_20154_(), 3.4, 0.05, dmg, 140, width, pierce, 1.6);

        // Heavy recoil.
        Vec3 back = player.m_20154_().m_82490_(-0.35);
        player.m_20256_(player.m_20184_().m_82520_(back.f_82479_, 0.05, back.f_82481_));
        player.f_19864_ = true;
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9F, 0.6F);
    }

    /** Overload: marks every living entity within 50 blocks for 240 ticks. */
    private static void targetOverload(ServerPlayer player, ServerLevel level) {
        // A fresh set replaces any earlier Overload's marks instead of adding to them.
        Set<Integer> marks = new HashSet<>();
        // The area is the player's bounding box grown by 50 on every side, excluding the player
        // and dead entities.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(50.0), le -> le != player && le.m_6084_())) {
            marks.add(e.m_19879_());
            e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 240, 0, false, false));
        }
        OVERLOAD_MARKS.put(player.m_20148_(), marks);
        // The end time uses world game time, so the 240-tick window matches the glow applied
        // above.
        OVERLOAD_UNTIL.put(player.m_20148_(), level.m_46467_() + 240L);
        player.m_5661_(Component.m_237113_("§6[Deadeye] §f" + marks.size() + " targets acquired."), true);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8F, 1.5F);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears every per-player entry so the static maps do not keep state for players who have
        // left.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.m_20148_();
        GAZE_TARGET.remove(id);
        GAZE_TICKS.remove(id);
        SNIPE_START.remove(id);
        OVERLOAD_UNTIL.remove(id);
        OVERLOAD_MARKS.remove(id);
        // Removes the aim tag only when an aim window was pending, so it is not stored on the
        // player while offline.
        if (BEAM_AIM.remove(id) != null) player.m_20137_("un_origin.deadeye_beam_aim");
    }
}
