/*
 * Runs the Livewire ability set on the server by watching for trigger tags on each player during
 * the end phase of their tick, then spawning spikes, hurting nearby foes and marking them as
 * charged. The charge mark is a tag together with a deadline in persistent data; charge writes
 * both and isCharged reads and expires them, so every ability shares one notion of "charged". Live
 * Wall and Shock Dome leave per-player state in two UUID-keyed maps, which later ticks step down
 * and which Discharge Burst or logout clears. The guard handler reacts to incoming hits
 * independently of the tick.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.SpikeEntity;
import com.fenveto.unorigin.entity.VineEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * LIVEWIRE: electrical manipulation / shock tempo.
 *
 * Live Wall         — line of spikes in front of you that shoves and charges foes ahead, pulsing twice more
 * Shock Dome        — ring of spikes for 5s; foes inside are snared, shocked and charged
 * Discharge Burst   — detonates active walls/domes and strikes every charged target near you
 *
 * Passives (gated on un_origin.active.livewire* tags):
 *   - Conductor Guard: an attacker within 4.5 blocks that hits you is zapped, slowed and charged.
 *   - Chain Shock: charged foes jump zaps to the nearest uncharged foe in
 *     5 blocks every 1.5s.
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class LivewireEvents {

    /**
     * One array per caster; after a cast it starts at waves 2 and 40 ticks, so the wave cast
     * immediately is followed by exactly two recast waves before the entry is removed.
     */
    private static final Map<UUID, double[]> WALLS = new HashMap<>(); // x,z,yaw,dx,dz,wavesLeft,ticksToNextWave
    /**
     * One array per caster holding the dome's fixed center and a tick budget that starts at 100
     * and counts down once per player tick.
     */
    private static final Map<UUID, double[]> DOMES = new HashMap<>(); // x,y,z,ticksLeft

    // --- charge mechanic -----------------------------------------------------

    private static final String CHARGE_TAG = "un_origin.lw_charged";
    /**
     * Key under which the charge deadline, an absolute m_46467_() value, is stored in the entity's
     * persistent data.
     */
    private static final String CHARGE_KEY = "un_origin_lw_charge_t";

    /**
     * Sets the tag and stores a deadline 300 above the current m_46467_() value; calling it again
     * on a charged entity simply pushes the deadline out to 300 from now.
     */
    private static void charge(ServerLevel level, LivingEntity e) {
        e.m_20049_(CHARGE_TAG);
        e.getPersistentData().m_128356_(CHARGE_KEY, level.m_46467_() + 300L);
        level.m_8767_(ParticleTypes.f_175830_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.7,
                e.m_20189_(), 5, 0.25, 0.3, 0.25, 0.05);
    }

    /**
     * Expires lazily: the tag is only dropped when this check runs after the deadline has passed,
     * so a stale tag can sit on an entity until something queries it.
     */
    private static boolean isCharged(ServerLevel level, LivingEntity e) {
        if (!e.m_19880_().contains(CHARGE_TAG)) return false;
        // The comparison is strict, so on the exact deadline value the entity still counts as
        // charged.
        if (level.m_46467_() > e.getPersistentData().m_128454_(CHARGE_KEY)) {
            e.m_20137_(CHARGE_TAG);
            return false;
        }
        return true;
    }

    /**
     * Draws seven particles at fractions 0, 1/6, ... 1 of the way from a to b, so both endpoints
     * always get a spark regardless of distance.
     */
    private static void sparkLine(ServerLevel level, Vec3 a, Vec3 b) {
        for (int i = 0; i <= 6; i++) {
            double f = i / 6.0;
            Vec3 p = a.m_82549_(b.m_82546_(a).m_82490_(f));
            level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.06, 0.06, 0.06, 0.02);
        }
    }

    /**
     * Guards against m_20615_ returning null, in which case no bolt is added and nothing else
     * happens.
     */
    private static void strikeVisual(ServerLevel level, Vec3 pos) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt != null) {
            bolt.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            bolt.m_20874_(true);
            level.m_7967_(bolt);
        }
    }

    // --- live wall wave (shared by cast + recast) ----------------------------

    private static void spawnWallWave(ServerLevel level, ServerPlayer player, double cx, double cz,
                                      float wallYaw, Vec3 flat, Vec3 perp) {
        // The wave's height comes from the player's current Y on every call, while cx and cz stay
        // fixed from the cast, so recast waves follow the caster vertically.
        double baseY = player.m_20186_();
        // Seven spikes at offsets of 0.9 along perp span 2.7 blocks either side of the center; for
        // i = ±3 the size argument is 1.2 - 0.24 = 0.96 and the tilt is 16 + 9 = 25, against 1.2
        // and 16 at the center.
        for (int i = -3; i <= 3; i++) {
            double spread = i * 0.9;
            Vec3 pos = new Vec3(cx, baseY + 0.1, cz).m_82549_(perp.m_82490_(spread));
            SpikeEntity st = new SpikeEntity(ModEntities.SPIKE.get(), level);
            st.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            st.configure(player.m_20148_(), 0, 5.0f, (float) (1.2 - Math.abs(i) * 0.08),
                    Math.abs(i), 0.55f, null, null);
            st.setTilt(16.0f + Math.abs(i) * 3.0f, wallYaw);
            level.m_7967_(st);
            // Only the spikes at i = -2, 0 and 2 emit particles, since Math.abs keeps the parity
            // test symmetric.
            if (Math.abs(i) % 2 == 0)
                level.m_8767_(ParticleTypes.f_175830_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 4, 0.2, 0.5, 0.2, 0.06);
        }

        // Targets come from a box 5 blocks around the player, not around the wall, so each recast
        // wave hits whoever is near the caster at that moment.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(5.0), en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
            Vec3 to = e.m_20182_().m_82546_(player.m_20182_());
            Vec3 tf = new Vec3(to.f_82479_, 0, to.f_82481_);
            // Keeps only foes in front: the dot product with the facing must be at least 0.35,
            // about a 69 degree half-cone, and a foe standing directly above or below the player
            // is skipped because its flat offset has no usable direction.
            if (tf.m_82556_() < 0.01 || tf.m_82541_().m_82526_(flat) < 0.35) continue;
            // Velocity is overwritten rather than added, so every hit target is launched 1.1 along
            // the wall's facing and 0.35 upward regardless of its prior motion.
            e.m_20334_(flat.f_82479_ * 1.1, 0.35, flat.f_82481_ * 1.1);
            e.f_19864_ = true;
            e.f_19802_ = 0;
            e.m_6469_(level.m_269111_().m_269075_(player), 3.0f);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 15, 2, false, false));
            charge(level, e);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12442_,
                SoundSource.PLAYERS, 1f, 0.65f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144245_,
                SoundSource.PLAYERS, 1f, 0.7f);
    }

    /**
     * Used only by Discharge Burst to detonate a wall or dome site; every foe hit here is charged,
     * so the burst's own strike loop that follows can hit them again if they are within 12 blocks
     * of the player.
     */
    private static void shockSite(ServerLevel level, ServerPlayer player, Vec3 center, double radius) {
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(center.m_82520_(-radius, -1.5, -radius), center.m_82520_(radius, 2.5, radius)),
                en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
            e.f_19802_ = 0;
            e.m_6469_(level.m_269111_().m_269075_(player), 8.0f);
            Vec3 away = e.m_20182_().m_82546_(center);
            Vec3 fl = new Vec3(away.f_82479_, 0, away.f_82481_);
            // A foe exactly on the center has no horizontal direction, so it is pushed along +Z
            // instead of normalizing a zero vector.
            fl = fl.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : fl.m_82541_();
            e.m_20334_(fl.f_82479_ * 0.9, 0.4, fl.f_82481_ * 0.9);
            e.f_19864_ = true;
            charge(level, e);
        }
        level.m_8767_(ParticleTypes.f_175830_, center.f_82479_, center.f_82480_ + 0.8, center.f_82481_, 30,
                radius * 0.5, 0.8, radius * 0.5, 0.15);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152544_.m_49966_()),
                center.f_82479_, center.f_82480_ + 0.5, center.f_82481_, 20, radius * 0.4, 0.5, radius * 0.4, 0.1);
        level.m_5594_(null, BlockPos.m_274561_(center.f_82479_, center.f_82480_, center.f_82481_),
                SoundEvents.f_12089_, SoundSource.PLAYERS, 0.7f, 1.3f);
    }

    // --- Conductor guard + chain-shock tick ----------------------------------

    @SubscribeEvent
    public static void onLivewireGuard(LivingHurtEvent event) {
        // Returns early when m_5776_() is true, so the guard runs only for hurt events handled on
        // the server side.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        boolean active = player.m_19880_().contains("un_origin.active.livewire")
                || player.m_19880_().contains("un_origin.active.livewire_am");
        if (!active) return;
        // Hits whose source is of type f_268440_ never trigger the guard.
        if (event.getSource().m_276093_(DamageTypes.f_268440_)) return;
        if (!(event.getSource().m_7640_() instanceof LivingEntity attacker)) return;
        if (attacker == player || !attacker.m_6084_()) return;
        // Range check uses m_20270_ against 4.5, so a ranged attacker farther away takes no
        // retaliation.
        if (attacker.m_20270_(player) > 4.5) return;

        ServerLevel level = player.m_284548_();
        // The retaliation damage source is built from m_269374_(player) rather than the m_269075_
        // source the abilities use.
        attacker.m_6469_(level.m_269111_().m_269374_(player), 3.0f);
        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 3, false, false));
        charge(level, attacker);
        sparkLine(level, player.m_146892_(), attacker.m_20182_().m_82520_(0, attacker.m_20206_() * 0.6, 0));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144245_, SoundSource.PLAYERS, 0.9f, 1.4f);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Ignoring the start phase makes each handler body run once per player tick, which the
        // tick counters in WALLS and DOMES rely on.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        boolean active = player.m_19880_().contains("un_origin.active.livewire")
                || player.m_19880_().contains("un_origin.active.livewire_am");

        // Chain Shock (passive): charged foes zap the nearest uncharged foe. 1.5s cadence.
        if (active && player.f_19797_ % 30 == 0) {
            // The outer scan has no m_7307_ filter, so any charged entity within 14 blocks can
            // jump a zap, but the inner scan never picks an ally of the player as the next target.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(14.0), en -> en != player && en.m_6084_())) {
                if (!isCharged(level, e)) continue;
                LivingEntity nearest = null;
                // best starts at 25, so only a candidate whose m_20280_ value is below 25 can be
                // chosen; on ties the first candidate found stays.
                double best = 25;
                for (LivingEntity o : level.m_6443_(LivingEntity.class,
                        e.m_20191_().m_82400_(5.0), on -> on != e && on != player && on.m_6084_()
                                && !on.m_7307_(player))) {
                    // Already-charged neighbours are skipped, so a zap always spreads the charge
                    // rather than refreshing it.
                    if (isCharged(level, o)) continue;
                    double d2 = o.m_20280_(e);
                    if (d2 < best) { best = d2; nearest = o; }
                }
                // The outer list is built once but isCharged is read per entity, so a foe charged
                // by an earlier jump in the same pass will itself jump if it appears later in the
                // list.
                if (nearest != null) {
                    nearest.m_6469_(level.m_269111_().m_269548_(), 1.5f);
                    charge(level, nearest);
                    sparkLine(level, e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0),
                            nearest.m_20182_().m_82520_(0, nearest.m_20206_() * 0.6, 0));
                    level.m_5594_(null, e.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7f, 1.6f);
                }
            }
        }

        // Live wall trigger — cast the wave, then two recast pulses 2s apart.
        if (player.m_19880_().contains("un_origin.lw_wall_trigger")) {
            // Removing the trigger tag first makes one tag yield one cast even though this handler
            // runs every tick.
            player.m_20137_("un_origin.lw_wall_trigger");
            Vec3 look = player.m_20154_();
            Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
            // When looking straight up or down the flat facing collapses, so +Z is used to keep
            // perp and wallYaw defined.
            flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
            Vec3 perp = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
            // atan2(x, z) in degrees gives 0 for a facing of +Z and 90 for +X; perp is that facing
            // turned a quarter turn, so +Z facing gives perp of -X.
            float wallYaw = (float) (Math.atan2(flat.f_82479_, flat.f_82481_) * (180.0 / Math.PI));
            double cx = player.m_20185_() + flat.f_82479_ * 2.4;
            double cz = player.m_20189_() + flat.f_82481_ * 2.4;

            spawnWallWave(level, player, cx, cz, wallYaw, flat, perp);
            // Recasting while a wall is active replaces the entry, restarting both the wave count
            // and the timer.
            WALLS.put(player.m_20148_(), new double[]{cx, cz, wallYaw, flat.f_82479_, flat.f_82481_, 2.0, 40});
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 140, 0, false, true));
        }

        double[] wall = WALLS.get(player.m_20148_());
        if (wall != null) {
            // The countdown also runs on the cast tick, so the first recast comes 39 ticks after
            // the cast and the second 40 ticks after that.
            wall[6] -= 1;
            if (wall[6] <= 0) {
                Vec3 flat = new Vec3(wall[3], 0, wall[4]);
                Vec3 perp = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
                spawnWallWave(level, player, wall[0], wall[1], (float) wall[2], flat, perp);
                wall[5] -= 1;
                wall[6] = 40;
                // With wavesLeft starting at 2, the entry is removed right after the second
                // recast.
                if (wall[5] <= 0) WALLS.remove(player.m_20148_());
            }
        }

        // Shock Dome trigger
        if (player.m_19880_().contains("un_origin.lw_dome_trigger")) {
            player.m_20137_("un_origin.lw_dome_trigger");
            // Ten spikes at 36 degree steps on a 3-block ring, each tilted toward the angle plus
            // 180 degrees; the fifth argument cycles through 0, 1 and 2.
            for (int i = 0; i < 10; i++) {
                double ang = (Math.PI * 2.0 * i) / 10.0;
                Vec3 pos = player.m_20182_().m_82520_(Math.cos(ang) * 3.0, 0.1, Math.sin(ang) * 3.0);
                SpikeEntity st = new SpikeEntity(ModEntities.SPIKE.get(), level);
                st.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                st.configure(player.m_20148_(), 0, 4.0f, 1.05f, i % 3, 0.55f, null, null);
                st.setTilt(20.0f, (float) (Math.toDegrees(ang) + 180.0));
                level.m_7967_(st);
            }
            // Foes caught inside the ring are slowed, shocked and snared by vines
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(3.6), en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 3, false, false));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 80, 128, false, false));
                e.f_19802_ = 0;
                e.m_6469_(level.m_269111_().m_269075_(player), 3.0f);
                charge(level, e);
                // Anchor them with a vine wrap
                VineEntity wrap = new VineEntity(ModEntities.VINE.get(), level);
                wrap.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
                wrap.setOwnerId(player.m_20148_());
                // The wrap is tied to the target by m_19879_() and given 80 ticks, matching the
                // 80-tick effects applied just above.
                wrap.makeWrap(e.m_19879_(), 80);
                level.m_7967_(wrap);
            }
            // Recasting overwrites any existing dome for this player, moving the center and
            // restoring 100 ticks.
            DOMES.put(player.m_20148_(), new double[]{player.m_20185_(), player.m_20186_(), player.m_20189_(), 100});
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1f, 0.8f);
        }

        double[] dome = DOMES.get(player.m_20148_());
        if (dome != null) {
            // The decrement happens before the checks, so the cast tick leaves 99; inner shocks
            // then fire at 90, 75, 60, 45, 30, 15 and 0, seven in all.
            dome[3] -= 1;
            Vec3 center = new Vec3(dome[0], dome[1], dome[2]);
            LivingEntity arcA = null, arcB = null;
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(center.m_82520_(-4.6, -1.5, -4.6), center.m_82520_(4.6, 3.0, 4.6)),
                    en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                // Walls: foes at or beyond the spike ring are shocked and pulled back inward
                Vec3 off = e.m_20182_().m_82546_(center);
                double hd = Math.sqrt(off.f_82479_ * off.f_82479_ + off.f_82481_ * off.f_82481_);
                // Foes outside 3.2 blocks horizontally but inside the 4.6 box are hit and pulled
                // inward on every tick, unlike inner foes, who are only hit on the 15-tick beat.
                if (hd > 3.2) {
                    // hd is above 3.2 here, so the horizontal offset is never zero when
                    // normalized.
                    Vec3 inward = new Vec3(-off.f_82479_, 0, -off.f_82481_).m_82541_().m_82490_(0.5);
                    e.m_20334_(inward.f_82479_, 0.1, inward.f_82481_);
                    e.f_19864_ = true;
                    e.m_6469_(level.m_269111_().m_269548_(), 2.0f);
                    charge(level, e);
                } else if ((int) dome[3] % 15 == 0) {
                    // Inner foes periodic-shocked
                    e.f_19802_ = 0;
                    e.m_6469_(level.m_269111_().m_269075_(player), 1.5f);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 1, false, false));
                    charge(level, e);
                }
                // Picks the first two foes in scan order, whether they were on the edge or inside.
                if (arcA == null) arcA = e; else if (arcB == null) arcB = e;
            }
            // Chain arc between two of the trapped
            if (arcA != null && arcB != null && (int) dome[3] % 25 == 0) {
                sparkLine(level, arcA.m_20182_().m_82520_(0, arcA.m_20206_() * 0.6, 0),
                        arcB.m_20182_().m_82520_(0, arcB.m_20206_() * 0.6, 0));
            }
            // Self: the caster is buffed while standing inside the dome
            Vec3 selfOff = player.m_20182_().m_82546_(center);
            // The 3.4 radius is measured from the fixed dome center, so the caster loses the
            // effect by walking out even while the dome lasts.
            if (Math.sqrt(selfOff.f_82479_ * selfOff.f_82479_ + selfOff.f_82481_ * selfOff.f_82481_) <= 3.4) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 15, 0, false, false));
            }
            if ((int) dome[3] % 4 == 0) {
                for (int i = 0; i < 8; i++) {
                    // The angle grows with m_46467_(), so the eight particles rotate around the
                    // 3.1 ring between draws, which happen when the remaining ticks are a multiple
                    // of 4.
                    double a = (level.m_46467_() * 0.12) + (Math.PI * 2.0 * i) / 8.0;
                    level.m_8767_(ParticleTypes.f_175830_,
                            dome[0] + Math.cos(a) * 3.1, dome[1] + 0.8 + Math.sin(a * 2.0) * 0.5,
                            dome[2] + Math.sin(a) * 3.1, 1, 0.05, 0.2, 0.05, 0.02);
                }
            }
            // Removal comes after the final tick's work, so the tick that reaches 0 still shocks,
            // arcs and draws.
            if (dome[3] <= 0) DOMES.remove(player.m_20148_());
        }

        // Discharge Burst trigger
        if (player.m_19880_().contains("un_origin.lw_burst_trigger")) {
            player.m_20137_("un_origin.lw_burst_trigger");
            // Removing the entries both locates the sites and cancels any pending wall waves and
            // dome ticks.
            double[] w = WALLS.remove(player.m_20148_());
            if (w != null) {
                // Wall entries store no height, so the wall site is detonated at the player's
                // current Y.
                shockSite(level, player, new Vec3(w[0], player.m_20186_(), w[1]), 4.0);
            }
            double[] dm = DOMES.remove(player.m_20148_());
            if (dm != null) {
                shockSite(level, player, new Vec3(dm[0], dm[1], dm[2]), 4.5);
            }
            // Strike every charged foe near the player for heavy damage
            int struck = 0;
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(12.0), en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                if (!isCharged(level, e)) continue;
                struck++;
                // Clearing the tag spends the charge, so the same foe is not struck again by a
                // later burst unless it is charged anew.
                e.m_20137_(CHARGE_TAG);
                strikeVisual(level, e.m_20182_());
                e.f_19802_ = 0;
                e.m_6469_(level.m_269111_().m_269075_(player), 10.0f);
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 4, false, false));
                // Keeps a fifth of the current horizontal motion and sets a fixed 0.35 upward
                // velocity.
                e.m_20334_(e.m_20184_().f_82479_ * 0.2, 0.35, e.m_20184_().f_82481_ * 0.2);
                e.f_19864_ = true;
            }
            TremorEvents.quakeShake(level, player.m_20182_(), 20.0, 4, player);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 0.8f, 1.1f);
            // The status message is sent only when at least one charged foe was struck; detonating
            // a site alone gives no message.
            if (struck > 0)
                player.m_5661_(Component.m_237113_("§eDischarge! §7Struck §e" + struck + "§7 charged targets."), true);
        }
    }

    // --- cleanup on logout ---------------------------------------------------

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this cleanup a player's entries would remain in WALLS and DOMES after logout and
        // resume ticking when the same UUID returns.
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            WALLS.remove(id);
            DOMES.remove(id);
        }
    }
}
