/*
 * Runs server-side Forge event handlers for three abilities of players tagged active as predator
 * or deadeye: marking a looked-at living entity, dashing at it with a short strike window, and
 * sending a shockwave along the ground. The player-tick handler consumes a one-shot tag for each
 * ability and then runs upkeep on staggered tick intervals. Per-player state sits in static maps
 * keyed by UUID, which the hurt, death and logout handlers also read or clear. Lock, focus and
 * trans state is broadcast to every client, skipping sends when nothing changed.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.network.PredatorSyncPacket;
import com.fenveto.unorigin.network.UnOriginNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * PREDATOR
 * Active Abilities:
 *   1. HUNTERS_MARK - Mark looked-at entity, it glows + takes bonus damage
 *   2. PREDATORS_RUSH - Dash at marked entity, or forward without one
 *   3. GROUND_BREAKER - Shockwave travelling along the ground
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PredatorEvents {

    /**
     * Colour of the dust particles drawn over nearby living entities in the heartbeat pass of
     * onPlayerTick.
     */
    private static final Vector3f HEARTBEAT_RED = new Vector3f(0.85f, 0.10f, 0.10f);

    // player UUID -> locked entity id
    private static final Map<UUID, Integer> LOCKS = new HashMap<>();
    // player UUID -> rush strike target + tick window
    private static final Map<UUID, Integer> RUSH_TARGET = new HashMap<>();
    /**
     * Player UUID to the player's own tick count at which the rush strike window closes, which
     * doRush sets 40 ticks ahead; a strike counts while the tick count is at or below it.
     */
    private static final Map<UUID, Integer> RUSH_ARMED = new HashMap<>();
    /** last synced {lock, focus, trans} per player to skip redundant packets */
    private static final Map<UUID, int[]> LAST_SYNC = new HashMap<>();

    /** Active shockwaves traveling forward */
    private static final List<Shockwave> WAVES = new ArrayList<>();
    /**
     * Game time of the last tickWaves call, so the shared wave list advances once per game time
     * even when several active players tick.
     */
    private static long wavesTickedAt = -1;

    /**
     * One travelling wave: pos and step change on each advance, while level, owner, dir and damage
     * stay fixed. Each wave keeps its level so it checks blocks and entities in the world it was
     * cast in, and the owner UUID keeps the caster out of its own damage box.
     */
    private static class Shockwave {
        final ServerLevel level;
        final UUID owner;
        Vec3 pos;
        int step;
        final Vec3 dir;
        final float damage;
        Shockwave(ServerLevel level, UUID owner, Vec3 pos, Vec3 dir, float damage) {
            this.level = level; this.owner = owner; this.pos = pos; this.dir = dir; this.damage = damage;
        }
    }

    /**
     * Returns the stored entity id, or -1 when the player has no lock; sync sends the same -1 to
     * mean no lock.
     */
    public static int getLockedId(ServerPlayer player) {
        return LOCKS.getOrDefault(player.m_20148_(), -1);
    }

    /**
     * Resolves the stored id in the player's current level and returns it only if it is a living
     * entity that passes the alive check. Otherwise it returns null, so callers such as doRush
     * need no separate check.
     */
    public static LivingEntity getLockedTarget(ServerPlayer player) {
        int id = getLockedId(player);
        if (id < 0) return null;
        Entity e = player.m_284548_().m_6815_(id);
        if (e instanceof LivingEntity le && le.m_6084_()) return le;
        return null;
    }

    /**
     * Power level read from the player's power_level score through EmberQuests; all range, damage
     * and multiplier formulas in this class scale from it.
     */
    private static int level(ServerPlayer p) { return EmberQuests.score(p, "power_level"); }

    /** Predator or Deadeye active, and powers not disabled. */
    private static boolean active(ServerPlayer p) {
        // Passes with either active tag as long as power_disabled is absent; the disabled tag
        // overrides both.
        return (p.m_19880_().contains("un_origin.active.predator") || p.m_19880_().contains("un_origin.active.deadeye"))
                && !p.m_19880_().contains("un_origin.power_disabled");
    }

    /**
     * Public entry that stores a lock without a ray test and broadcasts it at once.
     */
    public static void setLock(ServerPlayer player, int entityId) {
        LOCKS.put(player.m_20148_(), entityId); sync(player);
    }

    private static double lockRange(ServerPlayer p) {
        // Worked example: level 100 gives 40 + 15 = 55, and 60 with the trans tag; level 200 gives
        // 70 before the cap. The cap of 60 matches the distance at which onPlayerTick drops a
        // mark.
        double r = 40.0 + level(p) * 0.15; // ~55 at 100
        if (p.m_19880_().contains("un_origin.predator_trans")) r += 5.0;
        return Math.min(60.0, r);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        UUID id = player.m_20148_();

        // When the powers are off, all predator tags and the lock are cleared every tick. hadState
        // is computed before the tag removals, and forceSync runs only when something was actually
        // held, so inactive players do not broadcast every tick.
        if (!active(player)) {
            boolean hadState = LOCKS.remove(id) != null || player.m_19880_().contains("un_origin.predator_trans") || player.m_19880_().contains("un_origin.predator_focus");
            player.m_20137_("un_origin.predator_trans");
            player.m_20137_("un_origin.predator_trans_drain");
            player.m_20137_("un_origin.predator_focus");
            player.m_20137_("un_origin.predator_focus_drain");
            player.m_20137_("un_origin.pred_trans_off");
            if (hadState) forceSync(player);
            return;
        }

        // ---- Ability flags ----
        if (player.m_19880_().contains("un_origin.do_predator_lock")) {
            player.m_20137_("un_origin.do_predator_lock");
            doLock(player, level);
        }
        if (player.m_19880_().contains("un_origin.do_predator_rush")) {
            player.m_20137_("un_origin.do_predator_rush");
            doRush(player, level);
        }
        // rush impact window
        Integer rushArmed = RUSH_ARMED.get(id);
        Integer rushTgt = RUSH_TARGET.get(id);
        // Strike check while the window is open: the locked-in rush target must be alive and
        // within 2.5 blocks. Both rush entries are removed before the damage call so the strike
        // lands only once; damage at level 100 is 8 + 8 = 16. The dasher's speed is then cut to a
        // fifth.
        if (rushArmed != null && rushTgt != null && player.f_19797_ <= rushArmed) {
            Entity rt = level.m_6815_(rushTgt);
            if (rt instanceof LivingEntity rle && rle.m_6084_() && player.m_20270_(rle) <= 2.5) {
                float dmg = 8.0f + level(player) * 0.08f;
                RUSH_ARMED.remove(id); RUSH_TARGET.remove(id);
                rle.m_6469_(level.m_269111_().m_269075_(player), dmg);
                rle.m_147240_(1.2, player.m_20185_() - rle.m_20185_(), player.m_20189_() - rle.m_20189_());
                rle.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3, false, true));
                rle.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, true));
                level.m_8767_(ParticleTypes.f_123813_, rle.m_20185_(), rle.m_20186_() + rle.m_20206_() * 0.5, rle.m_20189_(), 1, 0, 0, 0, 0);
                level.m_6263_(null, rle.m_20185_(), rle.m_20186_(), rle.m_20189_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1f, 0.7f);
                player.m_20256_(player.m_20184_().m_82490_(0.2));
                player.f_19864_ = true;
            }
        } else if (rushArmed != null && player.f_19797_ > rushArmed) {
            RUSH_ARMED.remove(id); RUSH_TARGET.remove(id);
        }
        if (player.m_19880_().contains("un_origin.do_ground_breaker")) {
            player.m_20137_("un_origin.do_ground_breaker");
            doGroundBreaker(player, level);
        }

        boolean focusing = player.m_19880_().contains("un_origin.predator_focus");

        // ---- Hunter's Mark upkeep: validate lock + heartbeat particles on entities near the hunter ----
        if (player.f_19797_ % 20 == 7) {
            Integer lockId = LOCKS.get(id);
            if (lockId != null) {
                Entity t = level.m_6815_(lockId);
                if (!(t instanceof LivingEntity le) || !le.m_6084_() || le.m_9236_() != level) {
                    LOCKS.remove(id); sync(player);
                } else {
                    if (player.m_20270_(le) > 60.0) {
                        LOCKS.remove(id); sync(player);
                        player.m_5661_(Component.m_237113_("\u00a77Mark lost - target out of range"), true);
                    } else {
                        // hunter sees the mark even through walls
                        le.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 45, 0, false, false));
                    }
                }
            }
        }
        // Every 40 ticks, draws three red dust particles at 60% of the height of each living
        // entity within 12 blocks of the player's box, or within 24 blocks while focusing.
        if (player.f_19797_ % 40 == 11) {
            double radius = focusing ? 24.0 : 12.0;
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(radius), le -> le != player && le.m_6084_())) {
                level.m_8767_(new DustParticleOptions(HEARTBEAT_RED, 0.7f),
                        e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.6, e.m_20189_(), 3, 0.12, 0.15, 0.12, 0);
            }
        }
        // While focusing, every 10 ticks gives each living entity within 24 + 0.15 × level blocks
        // (39 at level 100) a 15-tick effect, so it overlaps the next pass. The player also gets a
        // 15-tick effect at amplifier 1 for as long as focus lasts.
        if (focusing && player.f_19797_ % 10 == 4) {
            double radius = 24.0 + level(player) * 0.15;
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(radius), le -> le != player && le.m_6084_())) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 15, 0, false, false));
            }
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 15, 1, false, false));
        }

        // Second expiry check for the armed tick, which only removes RUSH_ARMED.
        Integer armed = RUSH_ARMED.get(id);
        if (armed != null && player.f_19797_ > armed) RUSH_ARMED.remove(id);

        // sync on change only
        if (player.f_19797_ % 5 == 2) sync(player);

        // Waves advance only from ticks where active() holds for the player, since the early
        // return above skips this call; once per game tick however many players get here.
        if (level.m_46467_() != wavesTickedAt) { wavesTickedAt = level.m_46467_(); tickWaves(); }
    }

    // ---- Hunter's Mark ----
    private static void doLock(ServerPlayer player, ServerLevel level) {
        // Casts for the best entity in the look cone out to lockRange. On a hit, it replaces any
        // previous lock and broadcasts; on a miss, it only shows a message and keeps the old lock.
        double range = lockRange(player);
        LivingEntity hit = rayEntity(player, level, range);
        if (hit == null) {
            player.m_5661_(Component.m_237113_("\u00a76[Predator] \u00a77No prey in sight."), true);
            return;
        }
        LOCKS.put(player.m_20148_(), hit.m_19879_());
        player.m_5661_(Component.m_237113_("\u00a76[Predator] \u00a7fTarget locked: " + hit.m_7755_().getString()), true);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 0.7f, 0.6f);
        sync(player);
    }

    /**
     * Picks the living entity whose centre direction from the eye best matches the look vector,
     * with a dot product plus size bonus above 0.985. The box query is a cube, so the dist test
     * trims it to a sphere, and entities within 0.5 blocks are skipped. Worked example: a 0.6-wide
     * entity at 10 blocks gets 0.24 / 10 = 0.024, capped to 0.012; at 30 blocks it gets 0.008.
     * Returns null when nothing clears the threshold.
     */
    public static LivingEntity rayEntity(ServerPlayer player, ServerLevel level, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity best = null;
        double bestDot = 0.985;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(range), le -> le != player && le.m_6084_())) {
            Vec3 to = e.m_20191_().m_82399_().m_82546_(eye);
            double dist = to.m_82553_();
            if (dist > range || dist < 0.5) continue;
            double dot = to.m_82541_().m_82526_(look);
            // wider entities get a slightly larger cone, capped
            double sizeBonus = Math.min(0.012, e.m_20205_() * 0.4 / Math.max(4.0, dist));
            if (dot + sizeBonus > bestDot) {
                bestDot = dot + sizeBonus;
                best = e;
            }
        }
        return best;
    }

    // ---- Predator's Rush ----
    private static void doRush(ServerPlayer player, ServerLevel level) {
        LivingEntity target = getLockedTarget(player);
        // Worked example: level 100 gives 20 + 5 = 25 blocks of reach; beyond that, or with no
        // valid lock, the forward dash runs instead.
        double maxDash = 20.0 + level(player) * 0.05; // up to ~25 at 100
        if (target != null && player.m_20270_(target) <= maxDash) {
            Vec3 dir = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            // Horizontal push is 1.7 times the unit direction to the target. Vertical speed is at
            // least 0.25: on flat ground dy is 0, giving 0.15, which is raised to 0.25. The strike
            // window opens for 40 ticks, tied to this target's id.
            player.m_20334_(dir.f_82479_ * 1.7, Math.max(0.25, dir.f_82480_ * 1.2 + 0.15), dir.f_82481_ * 1.7);
            player.f_19864_ = true;
            RUSH_ARMED.put(player.m_20148_(), player.f_19797_ + 40);
            RUSH_TARGET.put(player.m_20148_(), target.m_19879_());
            // dash trail
            for (int i = 1; i <= 8; i++) {
                level.m_8767_(ParticleTypes.f_123797_, player.m_20185_() + dir.f_82479_ * i * 0.8,
                        player.m_20186_() + 1.0 + dir.f_82480_ * i * 0.6, player.m_20189_() + dir.f_82481_ * i * 0.8,
                        2, 0.1, 0.1, 0.1, 0.02);
            }
        } else {
            // no target in reach: forward miniature dash
            Vec3 look = player.m_20154_();
            // Uses the raw look components without flattening, so looking steeply up or down gives
            // less horizontal push; vertical speed is fixed at 0.4.
            player.m_20334_(look.f_82479_ * 1.25, 0.4, look.f_82481_ * 1.25);
            player.f_19864_ = true;
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12363_, SoundSource.PLAYERS, 0.4f, 1.6f);
    }

    /** Hunter's Mark: bonus damage to the marked target. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Applies only when the damage source's entity is an active server player hitting their
        // own locked target.
        if (!(event.getSource().m_7640_() instanceof ServerPlayer attacker)) return;
        if (!active(attacker)) return;
        LivingEntity victim = event.getEntity();
        Integer lockId = LOCKS.get(attacker.m_20148_());
        if (lockId == null || victim.m_19879_() != lockId) return;
        // Worked example: level 100 gives 1.2 + 0.2 = 1.4; from level 150 up the cap of 1.5 holds.
        float mult = Math.min(1.5f, 1.2f + level(attacker) * 0.002f);
        event.setAmount(event.getAmount() * mult);

        // Rush strike connects
        Integer armed = RUSH_ARMED.remove(attacker.m_20148_());
        if (armed != null && attacker.f_19797_ <= armed) {
            event.setAmount(event.getAmount() + 6.0f);
            victim.m_147240_(1.2, attacker.m_20185_() - victim.m_20185_(), attacker.m_20189_() - victim.m_20189_());
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3, false, true));
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, true));
            if (attacker.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123813_, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5,
                        victim.m_20189_(), 1, 0, 0, 0, 0);
                sl.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1f, 0.7f);
            }
        }
    }

    // ---- Ground Breaker shockwave ----
    private static void doGroundBreaker(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.m_20154_();
        // Flattens the look vector to the horizontal plane. Looking straight up or down leaves a
        // zero vector, which the length check rejects, so no wave is made.
        Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        if (dir.m_82556_() < 0.01) return;
        // Worked example: level 0 gives 5 and level 100 gives 5 + 4 = 9. The wave starts 1.2
        // blocks ahead of the player's feet.
        float dmg = 5.0f + level(player) * 0.04f; // ~5 at weak -> ~9 at 100
        WAVES.add(new Shockwave(level, player.m_20148_(),
                player.m_20182_().m_82549_(dir.m_82490_(1.2)), dir, dmg));
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7f, 1.3f);
        level.m_8767_(ParticleTypes.f_123813_, player.m_20185_() + dir.f_82479_, player.m_20186_(),
                player.m_20189_() + dir.f_82481_, 1, 0, 0, 0, 0);
    }

    /**
     * Each call moves every wave one block along its unit direction and removes it after 12 moves.
     * Next, it adjusts height to the terrain, draws particles, plays a sound every third step, and
     * hits every living non-owner entity in the box.
     */
    private static void tickWaves() {
        Iterator<Shockwave> it = WAVES.iterator();
        while (it.hasNext()) {
            Shockwave w = it.next();
            w.step++;
            if (w.step > 12) { it.remove(); continue; }
            Vec3 next = w.pos.m_82549_(w.dir);
            // terrain-follow: ride up 1 block steps, stop at walls
            BlockPos bp = BlockPos.m_274561_(next.f_82479_, next.f_82480_, next.f_82481_);
            // If there is a block below the next spot and the spot itself is filled, the wave
            // climbs one block when the space above is open; otherwise it ends at the wall.
            if (!w.level.m_8055_(bp.m_7495_()).m_60795_()) {
                // on ground level, try step up
                if (!w.level.m_8055_(bp).m_60795_()) {
                    if (w.level.m_8055_(bp.m_7494_()).m_60795_() && !w.level.m_8055_(bp.m_7494_().m_7495_()).m_60795_()) {
                        next = new Vec3(next.f_82479_, next.f_82480_ + 1.0, next.f_82481_);
                    } else {
                        it.remove(); continue; // wall
                    }
                }
            } else {
                // ledge: drop down one
                if (w.level.m_8055_(bp.m_6625_(2)).m_60795_()) {
                    it.remove(); continue;
                }
                next = new Vec3(next.f_82479_, next.f_82480_ - 1.0, next.f_82481_);
            }
            w.pos = next;

            // Reads the block under the new position so the burst particles take that block's
            // look; no burst is drawn over air.
            BlockPos ground = BlockPos.m_274561_(w.pos.f_82479_, w.pos.f_82480_ - 1, w.pos.f_82481_);
            BlockState gs = w.level.m_8055_(ground);
            if (!gs.m_60795_()) {
                w.level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, gs),
                        w.pos.f_82479_, w.pos.f_82480_ + 0.2, w.pos.f_82481_, 10, 0.5, 0.2, 0.5, 0.1);
            }
            w.level.m_8767_(ParticleTypes.f_123759_, w.pos.f_82479_, w.pos.f_82480_ + 0.3, w.pos.f_82481_, 2, 0.3, 0.1, 0.3, 0.01);
            if (w.step % 3 == 0) {
                w.level.m_6263_(null, w.pos.f_82479_, w.pos.f_82480_, w.pos.f_82481_, SoundEvents.f_144206_,
                        SoundSource.PLAYERS, 0.8f, 0.7f);
            }
            // damage + pop
            for (LivingEntity e : w.level.m_6443_(LivingEntity.class,
                    new AABB(w.pos.f_82479_ - 1.6, w.pos.f_82480_ - 0.5, w.pos.f_82481_ - 1.6, w.pos.f_82479_ + 1.6, w.pos.f_82480_ + 2.0, w.pos.f_82481_ + 1.6),
                    le -> le.m_6084_() && !le.m_20148_().equals(w.owner))) {
                e.m_6469_(w.level.m_269111_().m_269264_(), w.damage);
                e.m_20334_(e.m_20184_().f_82479_, 0.55, e.m_20184_().f_82481_);
                e.f_19864_ = true;
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true));
            }
        }
    }

    // ---- replication (only on state change, broadcast to all) ----
    private static void forceSync(ServerPlayer player) {
        // Clearing the cached triple makes the following sync send even when the values match the
        // last send.
        LAST_SYNC.remove(player.m_20148_());
        sync(player);
    }

    /**
     * Builds the {lock, focus, trans} triple and returns early if it equals the last one sent for
     * this player. Otherwise it caches the new triple and sends the packet to every connected
     * client, not just the owner.
     */
    private static void sync(ServerPlayer player) {
        UUID id = player.m_20148_();
        int lock = LOCKS.getOrDefault(id, -1);
        int focus = player.m_19880_().contains("un_origin.predator_focus") ? 1 : 0;
        int trans = player.m_19880_().contains("un_origin.predator_trans") ? 1 : 0;
        int[] now = {lock, focus, trans};
        int[] prev = LAST_SYNC.get(id);
        if (prev != null && prev[0] == now[0] && prev[1] == now[1] && prev[2] == now[2]) return;
        LAST_SYNC.put(id, now);
        UnOriginNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
                new PredatorSyncPacket(id, lock, focus == 1, trans == 1));
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the player's lock, armed tick and sync cache, then tells all clients the player
        // has no lock, focus or trans.
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID id = player.m_20148_();
            LOCKS.remove(id); RUSH_ARMED.remove(id); LAST_SYNC.remove(id);
            UnOriginNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
                    new PredatorSyncPacket(id, -1, false, false));
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Skips the cleanup when the level check at the top passes, so only the other side of the
        // game runs it.
        if (event.getEntity().m_9236_().m_5776_()) return;
        int deadId = event.getEntity().m_19879_();
        // A dying player loses any pending rush strike.
        if (event.getEntity() instanceof ServerPlayer deadPlayer) {
            RUSH_ARMED.remove(deadPlayer.m_20148_()); RUSH_TARGET.remove(deadPlayer.m_20148_());
        }
        // Every lock pointing at the dead entity's id is removed for all players; clients learn of
        // it at each hunter's next five-tick sync.
        LOCKS.entrySet().removeIf(e -> e.getValue() == deadId);
    }
}
