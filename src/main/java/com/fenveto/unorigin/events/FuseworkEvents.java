/*
 * Runs the Fusework ability set on the server and keeps per-player state in static maps keyed by
 * the owner's UUID. Direct melee hits caught by the hurt handler and needles from the volley add
 * entity pins, and the volley also plants ground pins. Each player tick reads and removes three
 * trigger tags, then advances the pop queue and the seam, checks ground pins for nearby entities
 * and sweeps expired records. Ability damage goes through hitWithoutPin so the hurt handler does
 * not pin its own hits. Every blast turns a victim's stored pins into bonus damage.
 */
package com.fenveto.unorigin.events;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/*
 * FUSEWORK — needle volley, ground pins, chain stitch and seam rip.
 *
 * MECHANIC
 *   Pins are stored per owner per target entity: [pinCount capped 6, expiryTick].
 *   Each hit refreshes the expiry and adds one pin; blasts consume a victim's pins for bonus damage.
 *   Ground pins pop when a living entity other than the owner comes near.
 *   Chain Stitch detonates all entity pins and queues all ground pins to pop.
 *   Rip Seam sends a line of six bursts along the flattened look direction.
 * Abilities are triggered by one-shot tags; all state is dropped on logout.
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class FuseworkEvents {

    /**
     * Expired records are only dropped by the sweep, which runs every 40 ticks and uses a strict
     * comparison, so a record can outlive its expiry tick by up to 40 ticks.
     */
    private static final int PIN_LIFE = 200;   // 10s
    /**
     * Checked only when a new target would be added, so targets already pinned keep stacking while
     * new ones are ignored.
     */
    private static final int MAX_VICTIMS = 8;
    private static final int MAX_STACK = 6;
    private static final int MAX_GROUND = 8;
    private static final float NEEDLE_DMG = 2.0F;
    private static final float PIN_DMG = 4.0F;
    private static final float GROUND_DMG = 5.0F;
    private static final float SEAM_DMG = 5.0F;
    /**
     * Each consumed pin adds this much to a blast, e.g. a ground pop on a victim with 3 pins deals
     * 5 + 3 × 2 = 11.
     */
    private static final float BONUS_PER_PIN = 2.0F;

    /**
     * addPin updates these two-element records in place, and removing a record is how its pins are
     * consumed.
     */
    private static final Map<UUID, Map<UUID, long[]>> ENTITY_PINS = new HashMap<>(); // owner -> target -> [pins, expiry]
    /**
     * Positions are packed BlockPos longs in insertion order, with no check for duplicates.
     */
    private static final Map<UUID, List<long[]>> GROUND_PINS = new HashMap<>();       // owner -> [[posLong, expiry]]
    /**
     * Only chainStitch fills this, and the entry is removed once the queue drains.
     */
    private static final Map<UUID, ArrayDeque<Long>> POP_QUEUE = new HashMap<>();     // owner -> pending ground positions to pop (one every 2 ticks)
    /**
     * The segment starts at 1, and the last slot counts ticks since the previous burst.
     */
    private static final Map<UUID, double[]> SEAM = new HashMap<>();                   // owner -> [x,y,z,dx,dz,segment,tickCounter]
    /** true while an ability deals its own damage, so the hurt handler adds no pin for it */
    private static boolean abilityHit = false;

    /**
     * The try/finally clears the flag even if the damage call throws; a flag left set would block
     * every later melee pin.
     */
    private static void hitWithoutPin(ServerLevel level, ServerPlayer owner, LivingEntity target, float dmg) {
        abilityHit = true;
        try {
            target.m_6469_(level.m_269111_().m_269075_(owner), dmg);
        } finally {
            abilityHit = false;
        }
    }

    /**
     * Either tag counts as active. This gates the triggers and the ground-pin proximity scan, but
     * not the expiry sweep or pops and seams that are already running.
     */
    private static boolean active(ServerPlayer p) {
        return p.m_19880_().contains("un_origin.active.fusework") || p.m_19880_().contains("un_origin.active.fusework_am");
    }

    /** owner aura color (packed RGB) for visuals, orange fallback */
    private static int auraTint(ServerPlayer p) {
        CompoundTag forge = p.getPersistentData();
        // A missing compound or key reads as 0, which selects the fallback.
        int c = forge.m_128469_("un_origin_settings").m_128451_("AuraColor");
        return c == 0 ? 0xFF9628 : c;
    }

    private static void sparkLine(ServerLevel level, ServerPlayer owner, Vec3 from, Vec3 to) {
        // Unpacks the packed colour into 0–1 channels, e.g. the fallback gives roughly 1.0, 0.59
        // and 0.16.
        Vector3f tint = new Vector3f(((auraTint(owner) >> 16) & 0xFF) / 255f, ((auraTint(owner) >> 8) & 0xFF) / 255f, (auraTint(owner) & 0xFF) / 255f);
        DustParticleOptions dust = new DustParticleOptions(tint, 0.7f);
        double len = from.m_82554_(to);
        // Two steps per block, truncated and capped at 14. A 5-block line gets 10 steps and 11
        // particles, and anything past 7 blocks gets 15 particles.
        int steps = (int) Math.min(14, len * 2);
        for (int i = 0; i <= steps; i++) {
            // Math.max(1, …) avoids dividing by zero when the endpoints coincide, which leaves one
            // particle at from.
            Vec3 p = from.m_165921_(to, (double) i / Math.max(1, steps));
            level.m_8767_(dust, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * The search box is radius wide on each horizontal side and runs from 1.2 below to 2.2 above
     * the centre; every living entity in it except the owner is hit.
     */
    private static void blast(ServerLevel level, ServerPlayer owner, Vec3 at, float dmg, double radius) {
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 4, 0.25, 0.2, 0.25, 0.0);
        level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.55f, 1.35f);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, new AABB(at.f_82479_ - radius, at.f_82480_ - 1.2, at.f_82481_ - radius, at.f_82479_ + radius, at.f_82480_ + 2.2, at.f_82481_ + radius))) {
            if (e == owner) continue;
            // Pins are removed from the victim here whatever the damage call then does.
            float bonus = consumePins(owner, e) * BONUS_PER_PIN;
            hitWithoutPin(level, owner, e, dmg + bonus);
            // Knockback points horizontally away from the centre with length 0.35, plus a fixed
            // 0.3 upward.
            Vec3 push = e.m_20182_().m_82546_(at).m_82541_().m_82490_(0.35);
            e.m_5997_(push.f_82479_, 0.3, push.f_82481_);
        }
    }

    /**
     * Returns 0 when there is no record. Expiry is not checked, so a record past its expiry still
     * counts until the sweep removes it.
     */
    private static int consumePins(ServerPlayer owner, LivingEntity victim) {
        Map<UUID, long[]> mine = ENTITY_PINS.get(owner.m_20148_());
        if (mine == null) return 0;
        long[] rec = mine.remove(victim.m_20148_());
        return rec == null ? 0 : (int) rec[0];
    }

    /**
     * Adds one pin and refreshes the expiry. For example, a target at 6 pins stays at 6 but gets a
     * new 200-tick lifetime.
     */
    private static void addPin(ServerPlayer owner, LivingEntity victim, long now) {
        Map<UUID, long[]> mine = ENTITY_PINS.computeIfAbsent(owner.m_20148_(), k -> new HashMap<>());
        long[] rec = mine.get(victim.m_20148_());
        if (rec == null) {
            // At the cap, a new target gets nothing at all, including no particles or sound.
            if (mine.size() >= MAX_VICTIMS) return;
            rec = new long[]{0, 0};
            mine.put(victim.m_20148_(), rec);
        }
        rec[0] = Math.min(MAX_STACK, rec[0] + 1);
        rec[1] = now + PIN_LIFE;
        ServerLevel level = owner.m_284548_();
        level.m_8767_(ParticleTypes.f_123797_, victim.m_20185_(), victim.m_20186_() + 1.1, victim.m_20189_(), 3, 0.2, 0.3, 0.2, 0.02);
        level.m_5594_(null, victim.m_20183_(), SoundEvents.f_11685_, SoundSource.PLAYERS, 0.5f, 1.7f);
    }

    private static void addGroundPin(ServerPlayer owner, BlockPos pos, long now) {
        List<long[]> mine = GROUND_PINS.computeIfAbsent(owner.m_20148_(), k -> new ArrayList<>());
        // A full list silently ignores the new pin.
        if (mine.size() >= MAX_GROUND) return;
        mine.add(new long[]{pos.m_121878_(), now + PIN_LIFE});
        ServerLevel level = owner.m_284548_();
        level.m_8767_(ParticleTypes.f_175834_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, 2, 0.1, 0.05, 0.1, 0.0);
    }

    /** Volley: fan of 5 needles; when sneaking, pins three ground points along facing instead. */
    private static void fireVolley(ServerPlayer player, ServerLevel level, long now) {
        Vec3 eye = player.m_146892_();
        // The sneaking branch casts a single 12-block ray; if it reaches no block, no pins are
        // placed.
        if (player.m_6144_()) {
            // Ground Pin: target block along facing
            BlockHitResult hit = level.m_45547_(new ClipContext(eye, eye.m_82549_(player.m_20154_().m_82490_(12)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.m_6662_() != HitResult.Type.BLOCK) return;
            BlockPos base = hit.m_82425_();
            // Three pins are placed at the hit block and two neighbouring positions, each subject
            // to the cap, so with seven already placed only the first lands.
            addGroundPin(player, base, now);
            addGroundPin(player, base.m_122029_(), now);
            addGroundPin(player, base.m_122019_(), now);
            sparkLine(level, player, eye, Vec3.m_82512_(base));
            return;
        }
        Vec3 look = player.m_20154_();
        // Five needles spread at −14, −7, 0, 7 and 14 degrees from the look vector, each traced up
        // to 18 blocks.
        for (int n = -2; n <= 2; n++) {
            Vec3 dir = look.m_82524_((float) Math.toRadians(n * 7)).m_82541_();
            Vec3 end = eye.m_82549_(dir.m_82490_(18));
            BlockHitResult wall = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // When nothing blocks the ray, the hit location is the ray end, so wallDist is about
            // 18.
            double wallDist = wall.m_82450_().m_82554_(eye);
            LivingEntity struck = null;
            // Starting at the wall distance means entities behind the first block are never
            // struck, and the nearest entity along the ray wins.
            double struckDist = wallDist;
            // The candidate box is the player's box stretched along the needle and grown by 1.
            for (LivingEntity e : level.m_45976_(LivingEntity.class, player.m_20191_().m_82369_(dir.m_82490_(18)).m_82400_(1.0))) {
                if (e == player) continue;
                // Target boxes are grown by 0.25 so near misses still connect.
                Optional<Vec3> clip = e.m_20191_().m_82400_(0.25).m_82371_(eye, end);
                if (clip.isPresent()) {
                    double d = clip.get().m_82554_(eye);
                    if (d < struckDist) { struck = e; struckDist = d; }
                }
            }
            if (struck != null) {
                // Because hitWithoutPin suppresses the hurt-handler pin, each striking needle adds
                // exactly one pin, subject to the victim cap.
                hitWithoutPin(level, player, struck, NEEDLE_DMG);
                addPin(player, struck, now);
                sparkLine(level, player, eye, struck.m_20182_().m_82520_(0, 1.0, 0));
            } else {
                sparkLine(level, player, eye, wall.m_82450_());
                // A needle that hits no entity but stops on a block plants a ground pin there.
                if (wall.m_6662_() == HitResult.Type.BLOCK) addGroundPin(player, wall.m_82425_(), now);
            }
        }
    }

    /** Chain Stitch: detonates every entity pin (4 damage per pin) and queues all ground pins to pop. */
    private static void chainStitch(ServerPlayer player, ServerLevel level) {
        Map<UUID, long[]> mine = ENTITY_PINS.get(player.m_20148_());
        if (mine != null && !mine.isEmpty()) {
            // The keys are copied because records are removed from the map inside the loop.
            List<UUID> victims = new ArrayList<>(mine.keySet());
            for (UUID vid : victims) {
                long[] rec = mine.remove(vid);
                if (rec == null) continue;
                // Lookup happens only in the caster's current level, and the record is already
                // removed. Targets that are missing, in another level or dead lose their pins
                // without taking damage.
                Entity e = level.m_8791_(vid);
                if (e instanceof LivingEntity le && le.m_6084_()) {
                    // For example, 6 pins deal 6 × 4 = 24.
                    float dmg = rec[0] * PIN_DMG;
                    hitWithoutPin(level, player, le, dmg);
                    Vec3 at = le.m_20182_();
                    level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 1, 0, 0, 0, 0);
                    level.m_5594_(null, le.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6f, 1.3f);
                    le.m_5997_(0, 0.35, 0);
                }
            }
        }
        List<long[]> ground = GROUND_PINS.get(player.m_20148_());
        if (ground != null && !ground.isEmpty()) {
            ArrayDeque<Long> q = POP_QUEUE.computeIfAbsent(player.m_20148_(), k -> new ArrayDeque<>());
            // Positions are appended to any pops already pending, and clearing the list hides them
            // from the proximity scan and the sweep. Queued pops have no expiry and fire one per
            // even tick, so eight take about 16 ticks.
            for (long[] rec : ground) q.add(rec[0]);
            ground.clear();
        }
    }

    /** Rip Seam: starts a line of bursts along the flattened look direction. */
    private static void ripSeam(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // A near-vertical look flattens to almost nothing, so it falls back to +Z.
        flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
        // Replaces any seam already in progress. Segment 1 means the first burst lands 2 blocks
        // ahead.
        SEAM.put(player.m_20148_(), new double[]{player.m_20185_(), player.m_20186_(), player.m_20189_(), flat.f_82479_, flat.f_82481_, 1.0, 0.0});
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.5f, 1.6f);
    }

    /** direct melee hits from an active player add a pin to the victim */
    @SubscribeEvent
    public static void onPowderFists(LivingHurtEvent event) {
        // Skips the client side so pins are only tracked on the server.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (abilityHit) return;
        if (event.getSource().m_7639_() instanceof ServerPlayer player) {
            // Only hits where the player is also the direct source count, so projectiles that
            // report a different direct entity add no pin.
            if (event.getSource().m_7640_() != player) return;
            if (!active(player)) return;
            LivingEntity victim = event.getEntity();
            // Uses the owner's level game time, the same clock as the expiry checks.
            addPin(player, victim, player.m_284548_().m_46467_());
        }
    }

    /** handles triggers, pending ground pops, the seam, ground pin proximity and expiry (per player) */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        UUID id = player.m_20148_();

        // one-shot trigger tags, removed when consumed
        if (player.m_19880_().contains("un_origin.fw_volley_trigger")) {
            // The tag is removed even when the player is inactive, so the trigger is discarded
            // rather than kept. Because volley runs before stitch, a stitch in the same tick
            // detonates pins the volley just added.
            player.m_20137_("un_origin.fw_volley_trigger");
            if (active(player)) fireVolley(player, level, now);
        }
        if (player.m_19880_().contains("un_origin.fw_stitch_trigger")) {
            player.m_20137_("un_origin.fw_stitch_trigger");
            if (active(player)) chainStitch(player, level);
        }
        if (player.m_19880_().contains("un_origin.fw_seam_trigger")) {
            player.m_20137_("un_origin.fw_seam_trigger");
            if (active(player)) ripSeam(player, level);
        }

        // pop ground queue (one every 2 ticks)
        ArrayDeque<Long> q = POP_QUEUE.get(id);
        // The queue only advances on even game ticks, one position per such tick.
        if (q != null && !q.isEmpty() && now % 2 == 0) {
            BlockPos pos = BlockPos.m_122022_(q.poll());
            blast(level, player, Vec3.m_82512_(pos).m_82520_(0, 0.4, 0), GROUND_DMG, 2.5);
            if (q.isEmpty()) POP_QUEUE.remove(id);
        }

        // seam: pops every 2 ticks, 6 segments
        double[] seam = SEAM.get(id);
        if (seam != null) {
            // On the trigger tick the counter reaches 1, and the next tick reaches 2 and fires, so
            // bursts start one tick after the trigger and then follow every 2 ticks.
            seam[6] += 1.0;
            if (seam[6] >= 2) {
                seam[6] = 0;
                int seg = (int) seam[5];
                // Segment n lands n × 2 blocks from the start along the flat direction, giving
                // bursts at 2 to 12 blocks.
                double sx = seam[0] + seam[3] * seg * 2.0;
                double sz = seam[2] + seam[4] * seg * 2.0;
                int gy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(sx), (int) Math.floor(sz));
                // Follows the surface only within 6 blocks of the start height. Starting at y 64,
                // a column top of 67 gives 67, while a top of 80 keeps 64.
                double sy = Math.abs(gy - seam[1]) <= 6 ? gy : seam[1];
                blast(level, player, new Vec3(sx, sy, sz), SEAM_DMG, 2.2);
                seam[5] = seg + 1;
                // After segment 6 the index becomes 7 and the seam ends, giving six bursts.
                if (seam[5] > 6) SEAM.remove(id);
            }
        }

        // ground pin proximity pop (every 5t)
        if (now % 5 == 0) {
            List<long[]> ground = GROUND_PINS.get(id);
            if (ground != null && !ground.isEmpty() && active(player)) {
                Iterator<long[]> it = ground.iterator();
                while (it.hasNext()) {
                    long[] rec = it.next();
                    BlockPos pos = BlockPos.m_122022_(rec[0]);
                    Vec3 at = Vec3.m_82512_(pos).m_82520_(0, 0.6, 0);
                    boolean popped = false;
                    // The block's box is grown 1.6 horizontally and 1.2 vertically.
                    for (LivingEntity e : level.m_45976_(LivingEntity.class, new AABB(pos).m_82377_(1.6, 1.2, 1.6))) {
                        // Any living entity other than the owner sets it off.
                        if (e != player) { popped = true; break; }
                    }
                    if (popped) {
                        // The record is removed through the iterator before blasting; blast only
                        // touches the entity-pin map, so the iteration stays valid.
                        it.remove();
                        blast(level, player, at, GROUND_DMG, 2.5);
                    } else if (now % 20 == 0) {
                        level.m_8767_(ParticleTypes.f_175834_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 1, 0.05, 0.02, 0.05, 0.0);
                    }
                }
            }
        }

        // expiry sweep (every 40t)
        if (now % 40 == 0) {
            Map<UUID, long[]> mine = ENTITY_PINS.get(id);
            if (mine != null) {
                // Strict comparison: a record survives the sweep on its exact expiry tick.
                mine.values().removeIf(rec -> now > rec[1]);
                // Empty per-owner containers are dropped so the maps do not keep idle owners.
                if (mine.isEmpty()) ENTITY_PINS.remove(id);
            }
            List<long[]> ground = GROUND_PINS.get(id);
            if (ground != null) {
                ground.removeIf(rec -> now > rec[1]);
                if (ground.isEmpty()) GROUND_PINS.remove(id);
            }
        }
    }

    /**
     * Drops everything this player owns. Pins other owners hold on this player stay in their maps
     * until their sweep.
     */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            ENTITY_PINS.remove(id);
            GROUND_PINS.remove(id);
            POP_QUEUE.remove(id);
            SEAM.remove(id);
        }
    }
}
