/*
 * Runs three blizzard abilities from the server-side player tick, each started by an un_origin
 * marker string on the player: a toggled whiteout storm around the caster, a ground-hugging
 * cyclone that travels away from it, and a one-shot Absolute Zero burst. Each tick handles, in
 * order, the whiteout toggle and its upkeep, then spawning and advancing the cyclone, then the
 * burst. Aura is the player's score on the un_origin.aura objective. Cyclone state lives in the
 * static CYCLONES map keyed by player UUID; it is written on trigger, changed in place each tick,
 * and dropped when its timer ends or the player logs out.
 */
package com.fenveto.unorigin.events;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin")
public class BlizzardEvents {

    /**
     * One cyclone per player UUID, because put replaces any running one. Array layout: [0..2] x,
     * y, z of the funnel base, [3..4] per-tick x and z step, [5] remaining ticks starting at 60.
     * Only this class's two handlers touch it.
     */
    private static final Map<UUID, double[]> CYCLONES = new HashMap<>();

    /**
     * Returns 0 when the objective does not exist, so every aura check then behaves as if the
     * player were empty.
     */
    private static int aura(ServerPlayer player) {
        ServerScoreboard sb = player.m_284548_().m_6188_();
        Objective obj = sb.m_83477_("un_origin.aura");
        if (obj == null) return 0;
        return sb.m_83471_(player.m_6302_(), obj).m_83400_();
    }

    /**
     * Clamps the result at 0, so a player with 10 aura who spends 14 ends at 0, not -4. Does
     * nothing if the objective is missing.
     */
    private static void auraAdd(ServerPlayer player, int amount) {
        ServerScoreboard sb = player.m_284548_().m_6188_();
        Objective obj = sb.m_83477_("un_origin.aura");
        if (obj == null) return;
        Score sc = sb.m_83471_(player.m_6302_(), obj);
        sc.m_83402_(Math.max(0, sc.m_83400_() + amount));
    }

    /**
     * Adds amount to the m_146888_ value but never writes more than cap: 296 + 6 with cap 300
     * gives 300. A value already above cap is pulled down to cap.
     */
    private static void freeze(LivingEntity e, int amount, int cap) {
        e.m_146917_(Math.min(cap, e.m_146888_() + amount));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // A player tick event fires in both phases; keeping only END runs each ability once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side player objects fail this match, so all ability logic runs on the server.
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();

        // Either blizzard marker counts as active; the upkeep below ends the storm when neither is
        // present.
        boolean active = player.m_19880_().contains("un_origin.active.blizzard")
                    || player.m_19880_().contains("un_origin.active.blizzard_am");

        // ── Whiteout toggle (costs 14 aura to start) ──
        if (player.m_19880_().contains("un_origin.bz_storm_trigger")) {
            // The trigger is cleared before branching, so one trigger gives exactly one toggle:
            // off with a message if the storm is running, otherwise a paid start.
            player.m_20137_("un_origin.bz_storm_trigger");
            if (player.m_19880_().contains("un_origin.bz_storm_on")) {
                player.m_20137_("un_origin.bz_storm_on");
                player.m_5661_(Component.m_237113_("§bThe blizzard subsides."), true);
            } else {
                // The balance is not checked first. With 9 aura this sets aura to 0, and the
                // upkeep block then sees aura <= 0 on this same tick and collapses the storm at
                // once.
                auraAdd(player, -14);
                player.m_20049_("un_origin.bz_storm_on");
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11886_, SoundSource.PLAYERS, 0.55f, 0.7f);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_144200_, SoundSource.PLAYERS, 1.0f, 0.6f);
            }
        }

        // ── Whiteout upkeep ──
        if (player.m_19880_().contains("un_origin.bz_storm_on")) {
            // The message tells the two stop causes apart: the aura-depleted text appears only
            // while the form is still active.
            if (!active || aura(player) <= 0) {
                player.m_20137_("un_origin.bz_storm_on");
                player.m_5661_(Component.m_237113_(active ? "§bThe whiteout collapses §7- aura depleted." : "§bThe blizzard subsides."), true);
            } else {
                // The radius drives the target box, both ring radii (3.85 and 6.44) and the snow
                // spread.
                double radius = 7.0;
                player.m_146917_(0);
                // A 12-tick effect renewed every tick, so it lapses within a second of the storm
                // ending.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 12, 0, false, false));

                // Targets are taken from the caster's bounding box inflated by radius, excluding
                // the caster, entities failing m_6084_ and those m_7307_ matches against the
                // caster.
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(radius),
                        en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                    double d = e.m_20270_(player);
                    // The amplifier falls with distance. A target 4 blocks away is under 5.0 but
                    // not under 2.8, so it gets 2. Box corners lie farther than 7 blocks away and
                    // get 1.
                    int amp = d < 2.8 ? 3 : (d < 5.0 ? 2 : 1);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, amp, false, false));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false));
                    // Adding 6 per tick up to 300 takes a target from 0 to the cap in 50 ticks
                    // inside the storm.
                    freeze(e, 6, 300);
                    e.m_7311_(0);
                }

                // two counter-rotating particle rings
                double spin = player.f_19797_ * 0.35;
                // Inner ring turns with spin and the outer ring against it. Each ring places four
                // particles a quarter turn apart, and spin grows by 0.35 rad for each step of
                // f_19797_.
                for (int ring = 0; ring < 2; ring++) {
                    double r = ring == 0 ? radius * 0.55 : radius * 0.92;
                    double dir = ring == 0 ? 1.0 : -1.0;
                    for (int k = 0; k < 4; k++) {
                        double a = spin * dir + k * (Math.PI / 2);
                        level.m_8767_(ParticleTypes.f_175821_,
                                player.m_20185_() + Math.cos(a) * r, player.m_20186_() + 0.4 + ring * 1.1 + Math.sin(spin + k) * 0.3,
                                player.m_20189_() + Math.sin(a) * r, 1, 0.1, 0.15, 0.1, 0.01);
                    }
                }
                // swirling snow
                if (player.f_19797_ % 4 == 0) {
                    // Every fourth f_19797_ value this adds spread snow, plus a ground burst at a
                    // random angle and a random distance between 1.5 and radius.
                    level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 1.6, player.m_20189_(),
                            2, radius * 0.4, 0.8, radius * 0.4, 0.01);
                    double ga = player.m_217043_().m_188500_() * Math.PI * 2;
                    double gr = 1.5 + player.m_217043_().m_188500_() * (radius - 1.5);
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50127_.m_49966_()),
                            player.m_20185_() + Math.cos(ga) * gr, player.m_20186_() + 0.1, player.m_20189_() + Math.sin(ga) * gr,
                            3, 0.25, 0.15, 0.25, 0.05);
                }
                // Every 18th value it plays ambient sounds, with pitch randomised between 0.55 and
                // 0.75.
                if (player.f_19797_ % 18 == 0) {
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_144200_, SoundSource.PLAYERS,
                            0.8f, 0.55f + player.m_217043_().m_188501_() * 0.2f);
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_11886_, SoundSource.PLAYERS, 0.3f, 0.65f);
                }
                // gentle chill quake
                if (player.f_19797_ % 20 == 0) {
                    // Every 20th value it calls quakeShake with 14.0 and 2, milder than the 24.0
                    // and 4 of Absolute Zero.
                    TremorEvents.quakeShake(level, player.m_20182_(), 14.0, 2, player);
                }
            }
        }

        // ── Ground-Roll Cyclone ──
        if (player.m_19880_().contains("un_origin.bz_cyclone_trigger")) {
            player.m_20137_("un_origin.bz_cyclone_trigger");
            Vec3 look = player.m_20154_();
            // Looking nearly straight up or down leaves a squared horizontal length under 0.01, so
            // +Z is used rather than normalising a near-zero vector.
            Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
            flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
            // The cyclone starts 1.5 blocks ahead and moves 0.45 per tick for 60 ticks, so it
            // travels 27 blocks.
            CYCLONES.put(player.m_20148_(), new double[] {
                player.m_20185_() + flat.f_82479_ * 1.5, player.m_20186_(), player.m_20189_() + flat.f_82481_ * 1.5,
                flat.f_82479_ * 0.45, flat.f_82481_ * 0.45, 60.0 });
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11886_, SoundSource.PLAYERS, 0.7f, 0.55f);
        }

        // Cyclones advance only inside their owner's tick, so each moves once per tick of that
        // player.
        double[] cy = CYCLONES.get(player.m_20148_());
        if (cy != null) {
            cy[0] += cy[3];
            cy[2] += cy[4];
            // Each tick Y is reset to the motion-blocking heightmap at the new column plus 0.1, so
            // the funnel follows terrain up and down.
            int gy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                    (int) Math.floor(cy[0]), (int) Math.floor(cy[2]));
            cy[1] = gy + 0.1;
            // The timer drops before the damage check, so the first tick sees 59.
            cy[5] -= 1.0;

            Vec3 center = new Vec3(cy[0], cy[1], cy[2]);
            // The box reaches 3.5 blocks horizontally each way, from 1 below to 4 above the base.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(center.m_82520_(-3.5, -1, -3.5), center.m_82520_(3.5, 4, 3.5)),
                    en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                // suck in
                Vec3 pull = center.m_82520_(0, 1.2, 0).m_82546_(e.m_20182_());
                Vec3 flatPull = new Vec3(pull.f_82479_, 0, pull.f_82481_);
                // The pull points toward 1.2 above the base. Only its horizontal part is used,
                // scaled to 0.35 and added with 0.12 upward to 60% of current motion. Targets
                // within 0.2 blocks (squared 0.04) are skipped to avoid normalising a tiny vector.
                if (flatPull.m_82556_() > 0.04) {
                    flatPull = flatPull.m_82541_().m_82490_(0.35);
                    e.m_20256_(e.m_20184_().m_82490_(0.6).m_82520_(flatPull.f_82479_, 0.12, flatPull.f_82481_));
                    e.f_19864_ = true;
                }
                freeze(e, 8, 300);
                // Hits land at remaining values 56, 48, down to 8 and 0: eight hits of 2 over the
                // cyclone's life.
                if ((int) cy[5] % 8 == 0) {
                    e.m_6469_(level.m_269111_().m_269075_(player), 2.0f);
                    e.f_19802_ = 0;
                }
            }

            // animate funnel
            double a0 = (60.0 - cy[5]) * 0.55;
            // Three levels widen by 0.45 and rise by 1.1 each, turning in alternate directions.
            // Each level has three particles a third of a turn apart, and a0 grows 0.55 rad per
            // elapsed tick.
            for (int lvl = 0; lvl < 3; lvl++) {
                double r = 1.2 + lvl * 0.45;
                double h = 0.4 + lvl * 1.1;
                for (int k = 0; k < 3; k++) {
                    double a = a0 * (lvl % 2 == 0 ? 1 : -1) + k * (Math.PI * 2 / 3);
                    level.m_8767_(ParticleTypes.f_175821_, cy[0] + Math.cos(a) * r, cy[1] + h, cy[2] + Math.sin(a) * r,
                            1, 0.08, 0.1, 0.08, 0.02);
                }
            }
            if ((int) cy[5] % 3 == 0) level.m_8767_(ParticleTypes.f_123796_, cy[0], cy[1] + 2.6, cy[2], 1, 0.4, 0.3, 0.4, 0.01);

            // The local cy reference stays usable after removal, so the final burst still reads
            // its position.
            if (cy[5] <= 0) {
                CYCLONES.remove(player.m_20148_());
                level.m_8767_(ParticleTypes.f_175821_, cy[0], cy[1] + 1.2, cy[2], 30, 1.4, 1.2, 1.4, 0.12);
                level.m_5594_(null, BlockPos.m_274561_(cy[0], cy[1], cy[2]), SoundEvents.f_144205_, SoundSource.PLAYERS, 1.0f, 0.7f);
            }
        }

        // ── Absolute Zero ──
        if (player.m_19880_().contains("un_origin.bz_zero_trigger")) {
            player.m_20137_("un_origin.bz_zero_trigger");
            double radius = 9.0;
            int shattered = 0;
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(radius),
                    en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                // The frozen check must come before the value is overwritten with 400. A target at
                // 140 or more takes 20 damage instead of 12 and counts as shattered.
                boolean wasFrozen = e.m_146888_() >= 140;
                e.m_146917_(400);
                float dmg = 12.0f + (wasFrozen ? 8.0f : 0.0f);
                if (wasFrozen) shattered++;
                e.f_19802_ = 0;
                e.m_6469_(level.m_269111_().m_269075_(player), dmg);
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 4, false, false));
                if (wasFrozen) {
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_()),
                            e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 24, 0.4, 0.5, 0.4, 0.15);
                }
            }
            // outward freeze wave
            for (int wave = 0; wave < 3; wave++) {
                // Rings at 3, 6 and 9 blocks, the last matching the burst radius, with 20 points
                // each spaced 18 degrees apart.
                double r = 3.0 + wave * 3.0;
                for (int i = 0; i < 20; i++) {
                    double a = Math.PI * 2 * i / 20.0;
                    level.m_8767_(ParticleTypes.f_175821_, player.m_20185_() + Math.cos(a) * r, player.m_20186_() + 0.5,
                            player.m_20189_() + Math.sin(a) * r, 2, 0.15, 0.3, 0.15, 0.04);
                }
            }
            level.m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 1, 0, 0, 0, 0);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 1, false, true));
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2f, 0.55f);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9f, 0.45f);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144205_, SoundSource.PLAYERS, 1.2f, 0.5f);
            TremorEvents.quakeShake(level, player.m_20182_(), 24.0, 4, player);
            // Reported only when at least one target was already frozen; hitting only unfrozen
            // targets shows no message.
            if (shattered > 0) player.m_5661_(Component.m_237113_("§bAbsolute Zero! §7Shattered §b" + shattered + "§7 frozen targets."), true);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the leaving player's cyclone so its entry does not linger; otherwise a cyclone is
        // removed only when its timer ends.
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            CYCLONES.remove(id);
            return;
        }
    }
}
