/*
 * Runs the Arachnid abilities once per server player tick, plus a hurt handler that scales
 * incoming damage. Other code requests an ability by adding a one-shot trigger tag to the player;
 * onPlayerTick consumes that tag, starts the ability's state, and then advances that state in the
 * same call. The state is kept in three places: the two static maps keyed by the player's UUID
 * string, the player's persistent data for the leap, and an "un_origin.aura" scoreboard score.
 * Ongoing effects stop early once the "un_origin.active.arachnid" tag is gone.
 */
package com.fenveto.unorigin.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives the Arachnid guardian.
 *
 * <p><b>Passive:</b> a periodically refreshed effect and a boosted wall climb
 * while pressing against a wall in the air.</p>
 * <ul>
 *   <li><b>Arachnid Leg Assault:</b> three waves that strike everything in a
 *       forward cone, knocking it away.</li>
 *   <li><b>Guardian Legs:</b> toggled shield that reduces incoming damage and
 *       deflects nearby projectiles while aura lasts.</li>
 *   <li><b>Spider Leap:</b> a long arcing leap that shockwaves everything
 *       around the landing spot.</li>
 *   <li><b>Ouroboros Rush:</b> a forward charge that strikes and flings
 *       anything in the way.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ArachnidEvents {

    // ---- server state (not persisted) ----
    private static final Map<String, Integer> ASSAULT = new HashMap<>();   // remaining lash waves
    /**
     * Holds {dirX, dirZ, ticksLeft}; the tick loop decrements index 2 in place, so the stored
     * array itself is the countdown.
     */
    private static final Map<String, double[]> RUSH    = new HashMap<>();   // dirXZ + ticks left

    // ---------- aura helpers ----------

    private static void auraAdd(ServerPlayer player, int amount) {
        // Aura is a scoreboard score keyed by the player's name, not by UUID, under the objective
        // "un_origin.aura".
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        // Without the objective, aura changes are silently dropped, and aura() below reads 0.
        if (o == null) return;
        Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        // Clamped at zero: a score of 3 with amount -5 becomes 0, not -2, so spending more than
        // the player has just empties it.
        sc.m_83402_(Math.max(0, sc.m_83400_() + amount));
    }

    private static int aura(ServerPlayer player) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    // ---------- shared combat helpers ----------

    /** Living entities inside a forward cone; {@code minDot} = 1 is a needle. */
    private static List<LivingEntity> enemiesInCone(ServerPlayer player, double range, double minDot) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        List<LivingEntity> out = new ArrayList<>();
        // The box query is an axis-aligned cube, so its corners reach past range; the distance
        // check below trims the result to a sphere. Allies and the player are excluded here.
        for (LivingEntity e : player.m_284548_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(range),
                en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
            // Aims at the target's vertical midpoint measured from the player's eye, so tall and
            // short mobs are judged by their centre.
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            if (to.m_82553_() > range) continue;
            // Cosine cut-off: 0.35 keeps targets within about 69.5 degrees of the look direction,
            // a wide cone; 1 would need an exact line.
            if (to.m_82541_().m_82526_(look) < minDot) continue;
            out.add(e);
        }
        return out;
    }

    /** A particle lash from just behind the player to the target. */
    private static void legLash(ServerLevel level, ServerPlayer player, LivingEntity target) {
        // Starts 1.4 up and 0.4 behind the player, so the lash appears to come over the shoulder.
        Vec3 back = player.m_20182_().m_82520_(0, 1.4, 0).m_82549_(player.m_20154_().m_82490_(-0.4));
        Vec3 hit = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
        // A fifth of the span per step, so i = 1..5 places particles at 20%, 40% ... 100%, with
        // the last one exactly on the hit point.
        Vec3 step = hit.m_82546_(back).m_82490_(0.2);
        for (int i = 1; i <= 5; i++) {
            Vec3 p = back.m_82549_(step.m_82490_(i));
            level.m_8767_(ParticleTypes.f_123762_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.04, 0.04, 0.04, 0);
        }
        level.m_8767_(ParticleTypes.f_123766_, hit.f_82479_, hit.f_82480_, hit.f_82481_, 1, 0.1, 0.1, 0.1, 0);
        level.m_8767_(ParticleTypes.f_123797_, hit.f_82479_, hit.f_82480_, hit.f_82481_, 5, 0.25, 0.3, 0.25, 0.08d);
    }

    // ---------- per-tick drive ----------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in two phases; returning on all but END runs the logic once per tick,
        // and only for server players.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        String cid = player.m_20149_();
        CompoundTag pd = player.getPersistentData();
        boolean active = player.m_19880_().contains("un_origin.active.arachnid");

        // ===== passive: refreshed effect + wall climbing =====
        if (active) {
            // A 40-tick effect refreshed every 30 ticks overlaps by 10, so the effect stays on
            // continuously while active.
            if (player.f_19797_ % 30 == 0)
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 40, 1, true, false));
            // pressing into a wall while airborne pushes the player upward
            if (player.f_19862_ && !player.m_20096_() && !player.m_6144_() &&
                    (Math.abs(player.m_20184_().f_82479_) > 0.01 || Math.abs(player.m_20184_().f_82481_) > 0.01
                            || player.m_20184_().f_82480_ < 0.1)) {
                Vec3 v = player.m_20184_();
                // Only lifts when slower than 0.15 upward, so a jump or other stronger upward
                // motion is never cut down.
                if (v.f_82480_ < 0.15) {
                    player.m_20334_(v.f_82479_, 0.15, v.f_82481_);
                    // Resetting fall distance keeps a long climb from turning into fall damage on
                    // landing.
                    player.f_19789_ = 0;
                    // Marks the velocity for sending to the client; without it the client would
                    // not see the lift.
                    player.f_19864_ = true;
                    if (player.f_19797_ % 4 == 0)
                        level.m_8767_(ParticleTypes.f_123762_,
                                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                                2, 0.3, 0.4, 0.3, 0.01);
                }
            }
        }

        // ===== Arachnid Leg Assault — waves of leg lashes =====
        if (player.m_19880_().contains("un_origin.ar_assault_trigger")) {
            player.m_20137_("un_origin.ar_assault_trigger");
            // Six-step countdown; the block below runs in this same tick, so the first wave lands
            // at once.
            ASSAULT.put(cid, 6);
            player.m_20049_("un_origin.ar_attacking");
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12432_, SoundSource.PLAYERS, 1.0F, 0.6F);
        }
        Integer asl = ASSAULT.get(cid);
        if (asl != null) {
            // Trace: waves strike at counts 6, 4 and 2, that is on the trigger tick and two and
            // four ticks later. At count 0, or once the active tag is gone, the entry and the
            // attacking tag are cleared.
            if (asl > 0 && active) {
                if (asl == 6 || asl == 4 || asl == 2) {
                    // forward cone sweep: knockback + damage
                    List<LivingEntity> wave = enemiesInCone(player, 3.8, 0.35);
                    if (wave.isEmpty()) {
                        // empty swing still throws dirt
                        Vec3 wl = player.m_20154_();
                        Vec3 tip = player.m_146892_().m_82549_(wl.m_82490_(3.0));
                        level.m_8767_(ParticleTypes.f_123766_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                                2, 0.6, 0.4, 0.6, 0);
                        level.m_8767_(ParticleTypes.f_123797_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                                6, 0.7, 0.5, 0.7, 0.08d);
                    }
                    for (LivingEntity e : wave) {
                        e.m_6469_(level.m_269111_().m_269075_(player), 5.0f);
                        Vec3 away = e.m_20182_().m_82546_(player.m_20182_());
                        Vec3 dir = new Vec3(away.f_82479_, 0, away.f_82481_);
                        // A target straight above or below has no horizontal offset, so it is
                        // pushed along the player's look direction instead.
                        dir = dir.m_82556_() < 0.01 ? player.m_20154_() : dir.m_82541_();
                        // Added to the target's current motion: 0.8 outward and 0.2 up per wave.
                        e.m_20256_(e.m_20184_().m_82520_(dir.f_82479_ * 0.8, 0.2, dir.f_82481_ * 0.8));
                        e.f_19864_ = true;
                        legLash(level, player, e);
                    }
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9F, 0.75F);
                }
                // The countdown also drops on the ticks without a wave, which is what spaces the
                // waves two ticks apart.
                ASSAULT.put(cid, asl - 1);
            } else {
                ASSAULT.remove(cid);
                player.m_20137_("un_origin.ar_attacking");
            }
        }

        // ===== Guardian Legs — damage shield + projectile deflect =====
        if (player.m_19880_().contains("un_origin.ar_guard_trigger")) {
            player.m_20137_("un_origin.ar_guard_trigger");
            // The trigger toggles the shield; only raising it costs aura, and lowering it is free.
            if (player.m_19880_().contains("un_origin.ar_guard_on")) {
                player.m_20137_("un_origin.ar_guard_on");
                player.m_5661_(Component.m_237113_("\u00A74The legs relax their guard."), true);
            } else {
                // With 5 or less aura the score drops to 0, and the upkeep check below collapses
                // the guard in this same tick, replacing the raised message.
                auraAdd(player, -5);
                player.m_20049_("un_origin.ar_guard_on");
                player.m_5661_(Component.m_237113_("\u00A74Guardian Legs raised \u00A77- the legs now shield you."), true);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12435_, SoundSource.PLAYERS, 1.0F, 0.6F);
            }
        }
        if (player.m_19880_().contains("un_origin.ar_guard_on")) {
            // Upkeep is checked every tick; losing aura or the active tag drops the guard.
            if (aura(player) > 0 && active) {
                // A 10-tick effect renewed every tick, so it ends soon after the guard does.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 3, false, false));
                // deflect incoming projectiles near the player
                for (Entity pr : level.m_6249_(player, player.m_20191_().m_82400_(2.5),
                        en -> en instanceof Projectile proj && proj.m_19749_() != player
                                && en.m_6084_() && en.m_20184_().m_82556_() > 0.05)) {
                    // Each projectile is reversed at most once; without the tag it would flip back
                    // and forth on every tick while it stays within range.
                    if (pr.m_19880_().contains("un_origin_deflected")) continue;
                    pr.m_20049_("un_origin_deflected");
                    // Reverses the projectile at half speed. The filter above skips the player's
                    // own projectiles and any moving slower than about 0.22 blocks per tick.
                    pr.m_20256_(pr.m_20184_().m_82490_(-0.5));
                    pr.f_19864_ = true;
                    Vec3 pp = pr.m_20182_();
                    level.m_8767_(ParticleTypes.f_123797_, pp.f_82479_, pp.f_82480_, pp.f_82481_,
                            4, 0.15, 0.15, 0.15, 0.05);
                    level.m_5594_(null, pr.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.6F, 1.3F);
                }
            } else {
                player.m_20137_("un_origin.ar_guard_on");
                player.m_5661_(Component.m_237113_("\u00A74Guardian Legs collapse \u00A77- aura depleted."), true);
            }
        }

        // ===== Spider Leap — coiled arcing leap with landing shockwave =====
        if (player.m_19880_().contains("un_origin.ar_leap_trigger")) {
            player.m_20137_("un_origin.ar_leap_trigger");
            // No launch from the air; 18 aura is added back to the score instead.
            if (!player.m_20096_()) {
                auraAdd(player, 18);
                player.m_5661_(Component.m_237113_("\u00A74\u2716 The legs need ground to compress against."), true);
            } else {
                Vec3 look = player.m_20154_();
                // Launches 0.9 along the look direction horizontally and 1.05 upward.
                player.m_20334_(look.f_82479_ * 0.9, 1.05, look.f_82481_ * 0.9);
                player.f_19864_ = true;
                pd.m_128379_("un_origin_ar_leap", true);
                pd.m_128405_("un_origin_ar_air", 0);
                player.m_20049_("un_origin.ar_leaping");
                level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        10, 0.4, 0.1, 0.4, 0.05);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12435_, SoundSource.PLAYERS, 1.2F, 0.5F);
            }
        }
        // Leap state machine: the air counter goes up on each airborne tick, and touching the
        // ground decides the outcome. On the launch tick the player still counts as grounded with
        // 0 air ticks, so neither branch runs and the flag survives.
        if (pd.m_128471_("un_origin_ar_leap")) {
            int air = pd.m_128451_("un_origin_ar_air");
            if (!player.m_20096_()) {
                pd.m_128405_("un_origin_ar_air", air + 1);
            } else if (air > 4) {
                pd.m_128379_("un_origin_ar_leap", false);
                player.m_20137_("un_origin.ar_leaping");
                for (LivingEntity e : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(3.0),
                        en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                    // Trims the cube query to a 3-block radius measured between the two entities.
                    if (e.m_20270_(player) > 3.0) continue;
                    e.m_6469_(level.m_269111_().m_269075_(player), 1.0f);
                    Vec3 away = e.m_20182_().m_82546_(player.m_20182_());
                    Vec3 dir = new Vec3(away.f_82479_, 0, away.f_82481_);
                    // A target exactly above or below is pushed toward +X, so the direction is
                    // never zero.
                    dir = dir.m_82556_() < 0.01 ? new Vec3(1, 0, 0) : dir.m_82541_();
                    e.m_20256_(e.m_20184_().m_82520_(dir.f_82479_ * 0.7, 0.2, dir.f_82481_ * 0.7));
                    e.f_19864_ = true;
                }
                for (int i = 0; i < 14; i++) {
                    double ang = 2 * Math.PI * i / 14;
                    level.m_8767_(ParticleTypes.f_123759_, player.m_20185_() + Math.cos(ang) * 1.8,
                            player.m_20186_() + 0.1, player.m_20189_() + Math.sin(ang) * 1.8, 2, 0.1, 0.05, 0.1, 0.01);
                }
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5F, 1.1F);
            } else if (air > 0) {
                pd.m_128379_("un_origin_ar_leap", false);
                player.m_20137_("un_origin.ar_leaping");
            }
        } else if (player.m_19880_().contains("un_origin.ar_leaping")) {
            player.m_20137_("un_origin.ar_leaping");
        }

        // ===== Ouroboros Rush — forward charge that flings enemies =====
        if (player.m_19880_().contains("un_origin.ar_rush_trigger")) {
            player.m_20137_("un_origin.ar_rush_trigger");
            Vec3 look = player.m_20154_();
            Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
            // Looking straight up or down gives no horizontal heading, so the rush falls back to
            // +Z.
            flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
            player.m_20334_(flat.f_82479_ * 2.3, 0.25, flat.f_82481_ * 2.3);
            player.f_19864_ = true;
            // 14 ticks of drive; the unit heading is stored so the charge keeps its line even if
            // the player turns.
            RUSH.put(cid, new double[]{flat.f_82479_, flat.f_82481_, 14});
            player.m_20049_("un_origin.ar_rushing");
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12432_, SoundSource.PLAYERS, 1.2F, 0.45F);
        }
        double[] rush = RUSH.get(cid);
        if (rush != null) {
            // The first pass runs on the trigger tick and turns 14 into 13. The entry is removed
            // on the tick that finds 0, or sooner if the active tag is gone.
            if (rush[2] > 0 && active) {
                rush[2] -= 1;
                // On the trigger tick (count now 13) the 2.3 burst is kept; on later ticks the
                // horizontal speed is held at 1.35 and the vertical speed is left as it is.
                if (rush[2] < 13)
                    player.m_20334_(rush[0] * 1.35, player.m_20184_().f_82480_, rush[1] * 1.35);
                player.f_19864_ = true;
                if (player.f_19862_) {
                    Vec3 v = player.m_20184_();
                    // Hitting a wall hops the player up by 0.42 instead of stopping the charge
                    // dead.
                    player.m_20334_(v.f_82479_, 0.42, v.f_82481_);
                    player.f_19864_ = true;
                }
                // body + leg whirl
                Vec3 rDir = new Vec3(rush[0], 0, rush[1]);
                Vec3 tip = player.m_20182_().m_82520_(0, 1.0, 0).m_82549_(rDir.m_82490_(1.6));
                level.m_8767_(ParticleTypes.f_123797_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                        3, 0.5, 0.4, 0.5, 0.06d);
                level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 0.8,
                        player.m_20189_(), 2, 0.35, 0.35, 0.35, 0.01);
                long now = level.m_46467_();
                for (LivingEntity e : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(1.9),
                        en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                    // Game time of the last rush hit is kept on the target; a missing key reads as
                    // 0, so a first hit passes.
                    long lastHit = e.getPersistentData().m_128454_("un_origin_ar_hit");
                    // 15 ticks between hits is more than the 14-tick rush, so each target takes at
                    // most one hit per rush.
                    if (now - lastHit < 15) continue; // damage cadence only
                    e.getPersistentData().m_128356_("un_origin_ar_hit", now);
                    e.m_6469_(level.m_269111_().m_269075_(player), 7.0f);
                    // Replaces the target's motion rather than adding to it, flinging it 1.2 along
                    // the rush line and 0.35 up.
                    e.m_20334_(rush[0] * 1.2, 0.35, rush[1] * 1.2);
                    e.f_19864_ = true;
                    legLash(level, player, e);
                }
            } else {
                // Ends the rush and clears the rushing tag.
                RUSH.remove(cid);
                player.m_20137_("un_origin.ar_rushing");
            }
        }
    }

    // ---------- passive damage reduction + Guardian Legs ----------

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only the server side applies reductions.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getEntity() instanceof ServerPlayer p) {
            if (!p.m_19880_().contains("un_origin.active.arachnid")) return;
            // tagged damage types are reduced and skip the guard
            if (event.getSource().m_269533_(DamageTypeTags.f_268549_)) {
                event.setAmount(event.getAmount() * 0.6f);
            } else {
            // guardian legs brace against the blow
            if (p.m_19880_().contains("un_origin.ar_guard_on")) {
                // The guard cuts damage to 65%: a 10-point hit becomes 6.5, or 6 if it was a
                // tagged type handled above.
                event.setAmount(event.getAmount() * 0.65f);
                if (p.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(ParticleTypes.f_123797_, p.m_20185_(), p.m_20186_() + 1.2,
                            p.m_20189_(), 6, 0.5, 0.4, 0.5, 0.08d);
                    level.m_5594_(null, p.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS,
                            0.7F, 0.8F);
                }
            }
            }
        }
    }
}
