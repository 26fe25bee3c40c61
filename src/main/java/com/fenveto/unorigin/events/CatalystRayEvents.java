/*
 * Keeps a per-entity stack of timed, weighted-random mutations in a static map keyed by UUID, and
 * drives that stack from Forge events. Player ticks look for one-shot trigger tags and dispatch
 * the cast, clean, stasis and imbue actions. Bolts are spawned from NBT carrying their own tag, so
 * the impact handler can recognise them and roll mutations onto what they hit. A counter advanced
 * only by the server tick handler is the clock for mutation expiry, stasis windows, overload
 * lockout and the cascade cooldown. The server tick also applies each mutation's periodic effect,
 * and the hurt and death handlers read the same map to change damage, grant one revival or wipe
 * the stack.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.settings.AuraColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Vector3f;

/**
 * "Catalyst Ray": bolts and touch abilities that stack random weighted mutations on a target.
 * Mutations expire after a while unless imbued; rolling past the target's capacity causes an overload.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CatalystRayEvents {

    /**
     * Public default tint, given to AuraColor.dust as the fallback colour and used directly where
     * no player aura applies. Components are RGB in the 0 to 1 range, as DustParticleOptions takes
     * them.
     */
    public static final Vector3f CATALYST_YELLOW = new Vector3f(0.910f, 0.835f, 0.227f);
    private static final Vector3f CATALYST_PURPLE = new Vector3f(0.545f, 0.290f, 0.784f);

    /**
     * Players carrying TAG_ACTIVE have their trigger tags polled every tick. Entities carrying
     * TAG_HAS get unlimited mutation capacity.
     */
    private static final String TAG_ACTIVE = "un_origin.active.catalyst_ray";
    private static final String TAG_HAS = "un_origin.has.catalyst_ray";

    /**
     * Entries are created lazily by rollMutation and doStasis through computeIfAbsent. They are
     * removed by the server tick once the entity is gone or the state is idle, and by the logout
     * handler.
     */
    private static final Map<UUID, MutState> STATES = new HashMap<>();
    /**
     * Absolute clock for every expiry field in this class. It is raised once per server tick and
     * starts at 0 whenever the class loads, so stored expiry values mean nothing across restarts.
     */
    private static long serverTicks = 0;

    /**
     * Both windows hold absolute serverTicks values. Stasis is active while stasisUntil is greater
     * than now, and a disabledUntil of 0 means no overload lockout is pending.
     */
    private static class MutState {
        List<ActiveMut> muts = new ArrayList<>();
        long stasisUntil = 0;     // genetic stasis: capacity ignored
        long disabledUntil = 0;   // overload: powers disabled
    }

    /**
     * When perm is true, expiry is ignored by the server tick, so the entry stays until something
     * clears the whole stack or removes it by id.
     */
    private static class ActiveMut {
        final String id;
        long expiry; // absolute server tick
        boolean perm; // imbued
        ActiveMut(String id, long expiry, boolean perm) {
            this.id = id; this.expiry = expiry; this.perm = perm;
        }
    }

    // --- Mutation pool: weight + polarity (+1 help / -1 hinder / 0 neutral) ---
    private static class Mut {
        /**
         * Weight is a relative chance in the weighted pick. The sign of kind picks the ring
         * colour, the sound pitch, the chat suffix and the self-bias scaling.
         */
        final String id; final int weight; final int kind;
        Mut(String id, int weight, int kind) { this.id = id; this.weight = weight; this.kind = kind; }
    }

    /**
     * POOL order matters because the weighted pick walks it in insertion order. BY_ID lets
     * ringColor find a definition from an ActiveMut's id.
     */
    private static final List<Mut> POOL = new ArrayList<>();
    private static final Map<String, Mut> BY_ID = new HashMap<>();
    private static final Random RAND = new Random();

    /**
     * Registering the same id twice would list it twice in POOL, while BY_ID would keep only the
     * later definition.
     */
    private static void add(String id, int weight, int kind) {
        Mut m = new Mut(id, weight, kind);
        POOL.add(m);
        BY_ID.put(id, m);
    }

    static {
        // helpful
        add("swift", 10, 1);
        // Unbiased weights sum to 153: 67 helpful, 22 neutral and 64 hindering. A plain roll
        // therefore lands on a helpful mutation about 44% of the time.
        add("haste", 10, 1);
        add("regenerative", 9, 1);
        add("resilient", 9, 1);
        add("amplified", 8, 1);
        add("burning_touch", 7, 1);
        add("lifesteal", 6, 1);
        add("shrouded", 6, 1);
        add("second_wind", 2, 1); // rare, powerful
        // neutral
        add("sparkler", 8, 0);
        add("phasing_step", 7, 0);
        add("prismatic", 7, 0);
        // hindrance
        add("sluggish", 10, -1);
        add("frail", 10, -1);
        add("dimmed", 9, -1);
        add("withering", 8, -1);
        add("queasy", 8, -1);
        add("glass_bones", 7, -1);
        add("leaden", 7, -1);
        add("unstable", 5, -1);
    }

    // -----------------------------------------------------------------
    //  PLAYER TICK — ability triggers (END phase)
    // -----------------------------------------------------------------
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only END keeps each player to one pass per tick, after the player's own update.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Particles and sounds below need the server level, so a player in a non-server level does
        // nothing.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        if (player.m_19880_().contains(TAG_ACTIVE)) {
            Vector3f aura = AuraColor.dust(player, CATALYST_YELLOW);
            // Timed by the player's own tick counter, so the idle sparkle appears once every 25
            // ticks per player rather than in sync for everyone.
            if (player.f_19797_ % 25 == 0) {
                level.m_8767_(new DustParticleOptions(aura, 0.9f),
                        player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(),
                        3, 0.45, 0.6, 0.45, 0.0);
                level.m_8767_(new DustParticleOptions(CATALYST_PURPLE, 0.6f),
                        player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(),
                        1, 0.5, 0.6, 0.5, 0.0);
            }

            // consume removes each trigger tag as it reads it, so each action fires once per tag
            // set. If several tags arrive in the same tick, all of them run in this order: cast,
            // clean, stasis, imbue.
            if (consume(player, "un_origin.cr_cast")) doCast(player, level, aura);
            if (consume(player, "un_origin.cr_clean")) doClean(player, level, aura);
            if (consume(player, "un_origin.cr_stasis")) doStasis(player, level);
            if (consume(player, "un_origin.cr_imbue")) doImbue(player, level);
        }
    }

    // -----------------------------------------------------------------
    //  SERVER TICK — mutation ticks, expiry, overload recovery
    // -----------------------------------------------------------------
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Incremented before being read, so the first processed tick is 1 and an expiry computed
        // as now plus 400 falls exactly 400 ticks later.
        serverTicks++;
        long now = serverTicks;

        Iterator<Map.Entry<UUID, MutState>> it = STATES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, MutState> entry = it.next();
            MutState state = entry.getValue();
            // Searches every loaded level for the UUID, so a target that changes dimension keeps
            // its stack.
            LivingEntity e = findLiving(entry.getKey());
            // Entries whose entity findLiving cannot return, or that fail this check, are dropped
            // without calling stopMut; a dead entity still loses a pending power_disabled.
            if (e == null || !e.m_6084_()) {
                if (e != null && state.disabledUntil > 0) e.m_20137_("un_origin.power_disabled");
                it.remove();
                continue;
            }

            // overload expiry
            if (state.disabledUntil > 0 && now >= state.disabledUntil) {
                state.disabledUntil = 0;
                e.m_20137_("un_origin.power_disabled");
            }

            // expire muts
            Iterator<ActiveMut> mit = state.muts.iterator();
            // Records whether anything expired this tick, so the purple puff plays only on ticks
            // when the stack actually shrank.
            boolean changed = false;
            while (mit.hasNext()) {
                ActiveMut m = mit.next();
                // Permanent entries are skipped here. They leave only through death, overload,
                // Clean Slate or second_wind being used up.
                if (!m.perm && now >= m.expiry) {
                    stopMut(e, m.id);
                    mit.remove();
                    changed = true;
                }
            }
            // A state with no mutations is kept while a stasis window is still running or a
            // lockout is pending, so those timers survive an empty stack.
            if (state.muts.isEmpty() && state.stasisUntil <= now && state.disabledUntil == 0) {
                it.remove();
                continue;
            }

            // Runs after expiry, so a mutation that ran out this tick gets no final effect
            // application.
            tickMuts(e, state, now);
            if (changed && e.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(new DustParticleOptions(CATALYST_PURPLE, 0.8f),
                        e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(),
                        6, 0.4, 0.5, 0.4, 0.0);
            }
        }
    }

    /** Draws mutation particles and applies each active mutation's periodic effect. */
    private static void tickMuts(LivingEntity e, MutState state, long now) {
        if (!(e.m_9236_() instanceof ServerLevel level)) return;
        // Once every 30 ticks of the entity's own counter, one dust point is drawn per mutation,
        // evenly spaced on a 0.8 block circle.
        if (e.f_19797_ % 30 == 0) { // every 1.5s: mutation ring + capacity warning
            if (!state.muts.isEmpty()) {
                int n = state.muts.size();
                for (int i = 0; i < n; i++) {
                    // Slots sit 2π/n radians apart and the whole ring turns 0.05 radians per tick.
                    // With 4 mutations, for example, the points are 90° apart.
                    double a = (2 * Math.PI / n) * i + e.f_19797_ * 0.05;
                    Vector3f col = ringColor(state.muts.get(i));
                    level.m_8767_(new DustParticleOptions(col, 0.7f),
                            e.m_20185_() + Math.cos(a) * 0.8, e.m_20186_() + 1.0,
                            e.m_20189_() + Math.sin(a) * 0.8,
                            1, 0.02, 0.05, 0.02, 0.0);
                }
                // The warning fires when one slot or fewer is left. At the default capacity of 3
                // it shows from the second mutation on, and it never shows while capacity is
                // unlimited.
                int cap = capacity(e, state, now);
                if (cap != Integer.MAX_VALUE && n >= cap - 1) {
                    level.m_8767_(new DustParticleOptions(CATALYST_PURPLE, 1.0f),
                            e.m_20185_(), e.m_20186_() + 1.4, e.m_20189_(),
                            2, 0.3, 0.3, 0.3, 0.0);
                }
            }
        }
        // The halo height cycles every 40 ticks, from 0.4 up to 0.4 + 39 × 0.035 ≈ 1.77 blocks
        // above the feet, while the angle advances 0.3 radians per tick.
        if (state.stasisUntil > now && e.f_19797_ % 12 == 0) { // stasis halo: rising spiral
            double a = e.f_19797_ * 0.3;
            level.m_8767_(new DustParticleOptions(CATALYST_PURPLE, 0.9f),
                    e.m_20185_() + Math.cos(a) * 0.6,
                    e.m_20186_() + 0.4 + (e.f_19797_ % 40) * 0.035,
                    e.m_20189_() + Math.sin(a) * 0.6,
                    1, 0.02, 0.02, 0.02, 0.0);
        }
        if (e.f_19797_ % 40 != 0) return; // every 2s: apply mutation effects
        // mutation-specific ticks; iterate a copy since "unstable" may add or clear mutations
        for (ActiveMut m : new ArrayList<>(state.muts)) {
            switch (m.id) {
                // Each potion lasts 60 ticks (80 for queasy) but is reapplied every 40 ticks, so
                // it never lapses while the mutation lives. A level of 1 gives the second potion
                // tier, and both booleans are false.
                case "swift" -> e.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 1, false, false));
                case "haste" -> e.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 60, 1, false, false));
                case "regenerative" -> e.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, false, false));
                case "resilient" -> e.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 0, false, false));
                case "amplified" -> e.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 0, false, false));
                case "shrouded" -> e.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 60, 0, false, false));
                case "sluggish" -> e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, false));
                case "frail" -> e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, false, false));
                case "dimmed" -> e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false));
                case "withering" -> e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 0, false, false));
                case "queasy" -> e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 0, false, false));
                case "leaden" -> e.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 60, 1, false, false));
                // sparkler and prismatic are purely visual and have no matching case in stopMut.
                case "sparkler" -> level.m_8767_(new DustParticleOptions(randomColor(), 0.8f),
                        e.m_20185_(), e.m_20186_() + 1.2, e.m_20189_(),
                        6, 0.4, 0.5, 0.4, 0.0);
                case "prismatic" -> {
                    for (int i = 0; i < 3; i++) {
                        level.m_8767_(new DustParticleOptions(randomColor(), 1.0f),
                                e.m_20185_(), e.m_20186_() + 0.6 + i * 0.5, e.m_20189_(),
                                2, 0.5, 0.1, 0.5, 0.0);
                    }
                }
                case "phasing_step" -> {
                    // A 1 in 5 chance at each 2-second pass. The entity moves up to 4 blocks
                    // either way on X and Z, and its height is kept as it is.
                    if (RAND.nextInt(5) == 0) { // random short teleport
                        double nx = e.m_20185_() + (RAND.nextDouble() - 0.5) * 8;
                        double nz = e.m_20189_() + (RAND.nextDouble() - 0.5) * 8;
                        level.m_8767_(new DustParticleOptions(CATALYST_PURPLE, 1.0f),
                                e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(),
                                10, 0.3, 0.6, 0.3, 0.0);
                        e.m_6021_(nx, e.m_20186_(), nz);
                        e.f_19864_ = true;
                        level.m_6263_(null, nx, e.m_20186_(), nz,
                                SoundEvents.f_11852_, SoundSource.NEUTRAL, 0.5f, 1.4f);
                    }
                }
                case "unstable" -> {
                    // A 1 in 4 chance per pass. The null caster gives a Trick of 0 and so a
                    // 400-tick duration, and if the stack is already full this roll overloads and
                    // clears it.
                    if (RAND.nextInt(4) == 0) rollMutation(null, e, level, false); // extra mutation
                }
            }
        }
    }

    // -----------------------------------------------------------------
    //  EVENT HOOKS
    // -----------------------------------------------------------------

    /** burning_touch / lifesteal / glass_bones: damage modifiers. */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Damage changes apply only on the logical server, where STATES is filled in.
        if (victim.m_9236_().m_5776_()) return;

        // glass_bones: +20% damage taken
        MutState vs = STATES.get(victim.m_20148_());
        // glass_bones runs before the attacker checks, so lifesteal heals from the raised amount.
        // For example, a 10-damage hit becomes 12 and heals the attacker 3.
        if (vs != null && hasMut(vs, "glass_bones")) {
            event.setAmount(event.getAmount() * 1.2f);
        }

        // The attacker is the entity the damage source credits. Sources without a living one skip
        // burning_touch and lifesteal.
        Entity src = event.getSource().m_7639_();
        if (!(src instanceof LivingEntity attacker)) return;
        MutState as = STATES.get(attacker.m_20148_());
        if (as == null) return;

        if (hasMut(as, "burning_touch")) {
            victim.m_20254_(3); // set on fire for 3s
        }
        if (hasMut(as, "lifesteal")) {
            attacker.m_5634_(event.getAmount() * 0.25f); // heal 25% of damage dealt
        }
    }

    /** Second Wind: survives death once, consuming the mutation; otherwise clears all mutations. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        if (e.m_9236_().m_5776_()) return;
        MutState state = STATES.get(e.m_20148_());
        if (state == null) return;

        // A mutation that saves from death is used up on the spot, whether it was temporary or
        // imbued.
        if (hasMut(state, "second_wind")) {
            // Removed before the death is cancelled, so one second_wind entry grants exactly one
            // revival.
            removeMutById(e, state, "second_wind");
            event.setCanceled(true);
            e.m_21153_(e.m_21233_() * 0.5f); // recover half HP
            e.m_20095_(); // extinguish
            if (e.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(new DustParticleOptions(CATALYST_YELLOW, 1.4f),
                        e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(),
                        30, 0.6, 0.9, 0.6, 0.0);
                level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(),
                        SoundEvents.f_12513_, SoundSource.PLAYERS, 0.8f, 1.4f);
            }
            return;
        }
        // death: clear all mutations
        for (ActiveMut m : state.muts) stopMut(e, m.id);
        state.muts.clear();
        state.stasisUntil = 0;
        if (state.disabledUntil > 0) {
            state.disabledUntil = 0;
            e.m_20137_("un_origin.power_disabled");
        }
    }

    /** Catalyst bolt / surge impact: damages the hit entity and rolls mutations onto it. */
    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        Projectile p = event.getProjectile();
        if (p == null || p.m_9236_().m_5776_()) return;
        // These tags are written into the projectile NBT by fireBolt, so only bolts spawned by
        // this class pass the check.
        boolean bolt = p.m_19880_().contains("un_origin_catalyst_bolt");
        boolean surge = p.m_19880_().contains("un_origin_catalyst_surge");
        if (!bolt && !surge) return;

        // The cast is sound because client-side projectiles already returned above.
        ServerLevel level = (ServerLevel) p.m_9236_();
        HitResult hit = event.getRayTraceResult();
        Vec3 loc = hit.m_82450_();
        Entity ownerE = p.m_19749_();
        // A non-player owner leaves owner null. The damage source is then built with a null owner,
        // and statOf gives a Trick of 0.
        ServerPlayer owner = ownerE instanceof ServerPlayer sp ? sp : null;
        Vector3f aura = owner != null ? AuraColor.dust(owner, CATALYST_YELLOW) : CATALYST_YELLOW;

        level.m_8767_(new DustParticleOptions(aura, 1.2f), loc.f_82479_, loc.f_82480_, loc.f_82481_,
                14, 0.4, 0.4, 0.4, 0.0);
        level.m_8767_(new DustParticleOptions(CATALYST_PURPLE, 0.9f), loc.f_82479_, loc.f_82480_, loc.f_82481_,
                6, 0.5, 0.5, 0.5, 0.0);
        level.m_6263_(null, loc.f_82479_, loc.f_82480_, loc.f_82481_,
                SoundEvents.f_144245_, SoundSource.PLAYERS, 1.0f, 1.4f);

        // Block hits end here, after the particles and sound have already played at the hit point.
        if (!(hit instanceof EntityHitResult ehr)) return;
        // A caster's own bolt never mutates the caster; self-marking goes through doCast instead.
        if (!(ehr.m_82443_() instanceof LivingEntity target) || target == owner) return;
        // A surge deals 3 damage and a plain bolt deals 2.
        target.m_6469_(level.m_269111_().m_269075_(owner), surge ? 3.0f : 2.0f);
        // A player with no un_origin.has. tag is flagged for a power roll instead, and no mutation
        // state is created for them.
        if (target instanceof ServerPlayer tp && !hasAnyPower(tp)) {
            // powerless player: force a power roll instead of a mutation
            tp.m_20049_("un_origin.force_roll");
            level.m_6263_(null, tp.m_20185_(), tp.m_20186_(), tp.m_20189_(),
                    SoundEvents.f_12513_, SoundSource.PLAYERS, 0.6f, 1.8f);
            return;
        }
        if (surge) {
            // Mutation Cascade: 2-4 rolls (scales with Trick)
            int trick = (int) statOf(owner, "trick");
            // Trick below 6 gives 2 rolls, 6 to 8 gives 3, and 9 or more gives 4. For example, a
            // tag value of 95 reads as 9.5, truncates to 9, and yields 4 rolls. Each roll checks
            // capacity on its own, so a late roll in a cascade can overload and wipe the earlier
            // ones.
            int rolls = 2 + (trick >= 6 ? 1 : 0) + (trick >= 9 ? 1 : 0);
            for (int i = 0; i < rolls; i++) rollMutation(owner, target, level, false);
        } else {
            rollMutation(owner, target, level, false);
        }
    }

    // -----------------------------------------------------------------
    //  LOGIC
    // -----------------------------------------------------------------

    /** Fires the catalyst bolt; while sneaking, self-marks instead at the cost of 1 damage. */
    private static void doCast(ServerPlayer player, ServerLevel level, Vector3f aura) {
        // Sneaking turns the cast into a self-mark, so no projectile is fired.
        if (player.m_6144_()) {
            // Costs the caster 1 damage from a generic damage source before the mutation is
            // rolled.
            player.m_6469_(level.m_269111_().m_269264_(), 1.0f);
            rollMutation(player, player, level, true); // self-mark: positive bias
            level.m_8767_(new DustParticleOptions(aura, 1.2f),
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    16, 0.5, 0.8, 0.5, 0.0);
            return;
        }
        fireBolt(player, level, aura, "un_origin_catalyst_bolt", 1.6f, 0.5f);
    }

    private static void fireBolt(ServerPlayer player, ServerLevel level, Vector3f aura, String tag, float velocity, float size) {
        // Turns yaw and pitch in degrees into a unit forward vector. Yaw 0 with pitch 0 gives (0,
        // 0, 1), and pitch −90 gives (0, 1, 0).
        float yawR = (float) Math.toRadians(player.m_146908_());
        float pitchR = (float) Math.toRadians(player.m_146909_());
        double fwdX = -Math.sin(yawR) * Math.cos(pitchR);
        double fwdY = -Math.sin(pitchR);
        double fwdZ = Math.cos(yawR) * Math.cos(pitchR);
        double ox = player.m_20185_() + fwdX * 0.5;
        // The muzzle sits 0.1 below eye height and half a block along the look direction.
        double oy = player.m_20186_() + player.m_20192_() - 0.1 + fwdY * 0.5;
        double oz = player.m_20189_() + fwdZ * 0.5;

        // The compound describes a projectile entity of the given id: no gravity, the given size,
        // a 30-tick lifetime, and removal on entity or block hit.
        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("id", "palladium:custom_projectile");
        nbt.m_128350_("Gravity", 0.0f);
        nbt.m_128350_("Size", size);
        nbt.m_128405_("Lifetime", 30);
        nbt.m_128379_("DieOnEntityHit", true);
        nbt.m_128379_("DieOnBlockHit", true);
        // Locale.ROOT keeps dots as decimal separators. With the default tint, for example, this
        // gives "0.910 0.835 0.227 1.2" whatever the server locale.
        String dustOpts = String.format(Locale.ROOT, "%.3f %.3f %.3f 1.2", aura.x(), aura.y(), aura.z());
        ListTag appearances = new ListTag();
        CompoundTag a0 = new CompoundTag();
        a0.m_128359_("Type", "particles");
        a0.m_128359_("ParticleType", "minecraft:end_rod");
        a0.m_128405_("Amount", 4);
        appearances.add(a0);
        CompoundTag a1 = new CompoundTag();
        a1.m_128359_("Type", "particles");
        a1.m_128359_("ParticleType", "minecraft:dust");
        a1.m_128405_("Amount", 6);
        a1.m_128350_("Spread", 0.05f);
        a1.m_128359_("Options", dustOpts);
        appearances.add(a1);
        CompoundTag a2 = new CompoundTag();
        a2.m_128359_("Type", "particles");
        a2.m_128359_("ParticleType", "minecraft:dust");
        a2.m_128405_("Amount", 2);
        a2.m_128350_("Spread", 0.08f);
        a2.m_128359_("Options", String.format(Locale.ROOT, "%.3f %.3f %.3f 0.8", CATALYST_PURPLE.x(), CATALYST_PURPLE.y(), CATALYST_PURPLE.z()));
        appearances.add(a2);
        nbt.m_128365_("Appearances", appearances);
        // The bolt or surge tag is stored here and is what onImpact looks for on impact.
        ListTag tags = new ListTag();
        tags.add(StringTag.m_129297_(tag));
        nbt.m_128365_("Tags", tags);
        // The callback places the projectile at the muzzle, launches it from the player's rotation
        // at the given velocity, sets the player as owner and adds it to the level. If the spawn
        // fails it returns null.
        EntityType.m_20645_(nbt, level, en -> {
            if (en instanceof Projectile projectile) {
                projectile.m_7678_(ox, oy, oz, projectile.m_146908_(), projectile.m_146909_());
                projectile.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0f, velocity, 0.0f);
                projectile.m_5602_(player);
                return level.m_7967_(projectile) ? projectile : null;
            }
            return null;
        });

        // Swings the main hand and plays the cast sound even if the projectile could not be
        // created.
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_276532_, SoundSource.PLAYERS, 0.9f, 1.2f);
    }

    /**
     * Rolls one weighted mutation onto target (stacking, up to its capacity). At capacity, overload.
     * selfBias: self-marks prefer positive rolls.
     */
    private static void rollMutation(ServerPlayer caster, LivingEntity target, ServerLevel level, boolean selfBias) {
        long now = serverTicks;
        // The state entry is created before the capacity check, so a roll that overloads still
        // leaves an entry for the server tick to manage.
        MutState state = STATES.computeIfAbsent(target.m_20148_(), k -> new MutState());
        int cap = capacity(target, state, now);
        // A full stack overloads instead of gaining a mutation. With capacity 3 and three entries,
        // for example, the third roll's successor wipes the stack.
        if (state.muts.size() >= cap) {
            overload(target, state, level);
            return;
        }
        int total = 0;
        for (Mut m : POOL) total += effWeight(m, selfBias);
        // Math.max guards against nextInt(0). The walk subtracts each weight until pick goes
        // negative: an unbiased pick of 25 goes to 15 after swift, 5 after haste, then −4 at
        // regenerative, which is chosen.
        int pick = RAND.nextInt(Math.max(1, total));
        Mut chosen = POOL.get(0);
        for (Mut m : POOL) {
            pick -= effWeight(m, selfBias);
            if (pick < 0) { chosen = m; break; }
        }
        int trick = caster != null ? (int) statOf(caster, "trick") : 0;
        // Trick 5 gives 400 + 300 = 700 ticks, which is 35 seconds. The same id can be rolled
        // again as a separate entry, and each entry counts toward capacity.
        long duration = 400L + trick * 60L; // 20s + 3s per Trick
        state.muts.add(new ActiveMut(chosen.id, now + duration, false));

        // A throwaway non-permanent entry is used so the burst colour reflects the mutation's kind
        // rather than the purple of imbued entries.
        Vector3f col = ringColor(new ActiveMut(chosen.id, 0, false));
        level.m_8767_(new DustParticleOptions(col, 1.2f),
                target.m_20185_(), target.m_20186_() + 1.2, target.m_20189_(),
                12, 0.4, 0.6, 0.4, 0.0);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_144050_, SoundSource.PLAYERS, 0.9f, chosenPitch(chosen));
        if (target instanceof ServerPlayer tp) {
            // Shown in the action bar, with the suffix marking helpful (+), hindering (−) or
            // neutral (~).
            tp.m_5661_(Component.m_237113_(
                    "§e⚙ Catalyzed: §f" + pretty(chosen.id)
                            + (chosen.kind > 0 ? " §a(+)" : chosen.kind < 0 ? " §c(-)" : " §7(~)")),
                    true);
        }
    }

    /**
     * With the self-bias, helpful weights triple and hindering ones halve with a floor of 1. That
     * gives totals of 201 helpful, 22 neutral and 30 hindering, so about 79% of self-marks roll
     * helpful.
     */
    private static int effWeight(Mut m, boolean selfBias) {
        if (!selfBias) return m.weight;
        if (m.kind > 0) return m.weight * 3;
        if (m.kind < 0) return Math.max(1, m.weight / 2);
        return m.weight;
    }

    private static float chosenPitch(Mut m) {
        return m.kind > 0 ? 1.5f : m.kind < 0 ? 0.6f : 1.0f;
    }

    /**
     * An overload stops and clears every entry, permanent ones included, deals 6 damage and
     * applies two 100-tick effects. The stasis window is left unchanged.
     */
    private static void overload(LivingEntity target, MutState state, ServerLevel level) {
        for (ActiveMut m : state.muts) stopMut(target, m.id);
        state.muts.clear();
        target.m_6469_(level.m_269111_().m_269264_(), 6.0f);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0, false, false));
        long now = serverTicks;
        if (target instanceof ServerPlayer) {
            // players lose their powers for 10s
            target.m_20049_("un_origin.power_disabled");
            // The 200-tick lockout is lifted by the server tick once serverTicks reaches this
            // value, or earlier by death or logout.
            state.disabledUntil = now + 200L;
        }
        level.m_8767_(new DustParticleOptions(CATALYST_PURPLE, 1.6f),
                target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                40, 0.8, 1.0, 0.8, 0.0);
        level.m_8767_(new DustParticleOptions(CATALYST_YELLOW, 1.2f),
                target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                20, 0.6, 0.8, 0.6, 0.0);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8f, 0.7f);
        if (target instanceof ServerPlayer tp) {
            tp.m_5661_(Component.m_237113_("§5☠ Mutation Overload!"), true);
        }
    }

    /** Clean Slate: removes every mutation from the target (self while sneaking). */
    private static void doClean(ServerPlayer player, ServerLevel level, Vector3f aura) {
        // Sneaking cleans the caster. Otherwise the target is the nearest entity in front, and
        // with nothing in reach 12 aura is added back.
        LivingEntity target = player.m_6144_() ? player : touchTarget(player, level);
        if (target == null) {
            addAura(player, 12);
            return; // no target: refund aura
        }
        MutState state = STATES.get(target.m_20148_());
        int removed = 0;
        if (state != null) {
            for (ActiveMut m : state.muts) {
                stopMut(target, m.id);
                removed++;
            }
            // Only the mutation list is cleared. Stasis and lockout timers stay, and an idle empty
            // state is dropped on the next server tick.
            state.muts.clear();
        }
        // The effects play even when nothing was removed. The chat line appears only for a player
        // target who actually lost mutations.
        level.m_8767_(new DustParticleOptions(new Vector3f(0.95f, 0.95f, 0.98f), 1.1f),
                target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                18, 0.5, 0.8, 0.5, 0.0);
        level.m_8767_(new DustParticleOptions(aura, 0.8f),
                target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                8, 0.4, 0.6, 0.4, 0.0);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 1.8f);
        if (target instanceof ServerPlayer tp && removed > 0) {
            tp.m_5661_(Component.m_237113_(
                    "§f⚙ Clean Slate: §7" + removed + " mutation(s) removed."), true);
        }
    }

    /** Genetic Stasis: suspends the target's mutation capacity; while sneaking, fires a Mutation Cascade. */
    private static void doStasis(ServerPlayer player, ServerLevel level) {
        // sneaking: Mutation Cascade
        if (player.m_6144_()) {
            // The 360-tick cooldown is measured from the last successful cascade, because the
            // timestamp is written only after both checks pass.
            Long last = CASCADE_CD.get(player.m_20148_());
            if (last != null && serverTicks - last < 360L) { // 18s cooldown
                addAura(player, 28);
                player.m_5661_(Component.m_237113_(
                        "§c⚙ Mutation Cascade is still recharging."), true);
                return;
            }
            // The check needs at least 12 on the aura objective, and success then deducts 12. Both
            // failure paths add 28 to the aura score instead.
            if (scoreOf(player, "un_origin.aura") < 12) {
                addAura(player, 28);
                player.m_5661_(Component.m_237113_(
                        "§c⚙ Mutation Cascade requires 40 aura."), true);
                return;
            }
            addAura(player, -12);
            CASCADE_CD.put(player.m_20148_(), serverTicks);
            Vector3f aura = AuraColor.dust(player, CATALYST_YELLOW);
            fireBolt(player, level, aura, "un_origin_catalyst_surge", 1.3f, 0.7f);
            return;
        }
        // With no one in front, stasis falls back to the caster.
        LivingEntity target = touchTarget(player, level);
        if (target == null) target = player;
        long now = serverTicks;
        int trick = (int) statOf(player, "trick");
        MutState state = STATES.computeIfAbsent(target.m_20148_(), k -> new MutState());
        // The default Trick of 3 gives 200 + 300 = 500 ticks, or 25 seconds. A new cast replaces
        // any running window rather than extending it.
        state.stasisUntil = now + 200L + trick * 100L; // 10s + 5s per Trick
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0f, 0.8f);
        if (target instanceof ServerPlayer tp) {
            tp.m_5661_(Component.m_237113_(
                    "§d⚙ Genetic Stasis: capacity suspended."), true);
        }
    }

    /** Imbuement: makes the single temporary mutation permanent. */
    private static void doImbue(ServerPlayer player, ServerLevel level) {
        // Sneaking imbues the caster. With no target, 36 aura is added back.
        LivingEntity target = player.m_6144_() ? player : touchTarget(player, level);
        if (target == null) {
            addAura(player, 36);
            return;
        }
        MutState state = STATES.get(target.m_20148_());
        List<ActiveMut> temp = new ArrayList<>();
        if (state != null) {
            for (ActiveMut m : state.muts) if (!m.perm) temp.add(m);
        }
        // requires exactly one temporary mutation
        if (temp.size() != 1) {
            // Zero temporary entries, or two or more, are refused, and the aura is added back.
            addAura(player, 36);
            player.m_5661_(Component.m_237113_(
                    "§c⚙ Imbuement requires exactly one active mutation."), true);
            return;
        }
        // The flag is set on the live entry in the stack, so it stops expiring and its ring point
        // turns purple. Overload, death or Clean Slate can still remove it.
        temp.get(0).perm = true;
        level.m_8767_(new DustParticleOptions(CATALYST_PURPLE, 1.4f),
                target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                24, 0.5, 0.8, 0.5, 0.0);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11671_, SoundSource.PLAYERS, 0.7f, 1.5f);
        if (target instanceof ServerPlayer tp) {
            tp.m_5661_(Component.m_237113_(
                    "§5⚙ Imbued: §f" + pretty(temp.get(0).id) + " §7(permanent until death)"), true);
        }
    }

    /** Nearest living entity in front of the player (≤4 blocks, ~cone) or null. */
    private static LivingEntity touchTarget(ServerPlayer player, ServerLevel level) {
        // Candidates come from a box of ±4 blocks around the eyes, are cut to 4 blocks from the
        // eye to the mid-height of the body, and must satisfy dot ≥ 0.85 with the look vector
        // (about 31.8°). The closest by squared distance wins, and best starts at 16 = 4².
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        AABB box = new AABB(eye.m_82492_(4, 4, 4), eye.m_82520_(4, 4, 4));
        double best = 16;
        LivingEntity hit = null;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                le -> le.m_6084_() && le != player)) {
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            if (to.m_82553_() > 4) continue;
            Vec3 dir = to.m_82541_();
            if (dir.m_82526_(look) < 0.85) continue; // ~32° tolerance
            double d = to.m_82556_();
            if (d < best) { best = d; hit = e; }
        }
        return hit;
    }

    // -----------------------------------------------------------------
    //  HELPERS
    // -----------------------------------------------------------------

    /** Max simultaneous mutations: 3 by default; powered players scale with power level. */
    private static int capacity(LivingEntity e, MutState state, long now) {
        // Stasis is checked first, so it lifts the limit for anyone, including powerless players
        // and mobs.
        if (state.stasisUntil > now) return Integer.MAX_VALUE; // genetic stasis
        if (e.m_19880_().contains(TAG_HAS)) return Integer.MAX_VALUE; // catalyst users: unlimited
        if (e instanceof ServerPlayer sp && hasAnyPower(sp)) {
            // The floor of 11 keeps lv/10 at 1 or more. A power_level of 45 gives 4, anything
            // under 40 gives 3, and a missing objective reads 0 and gives 3.
            int lv = Math.max(11, scoreOf(sp, "power_level"));
            return Math.max(3, lv / 10);
        }
        return 3; // everyone else: 3 mutations
    }

    private static boolean hasAnyPower(ServerPlayer p) {
        // Any tag with this prefix counts, including TAG_HAS itself.
        for (String t : p.m_19880_()) if (t.startsWith("un_origin.has.")) return true;
        return false;
    }

    /**
     * Tags are read as "un_origin.sp_<stat>.<tenths>", so "un_origin.sp_trick.35" gives 3.5. The
     * first parseable one wins and unparseable ones are skipped. No such tag gives 3.0, and a null
     * player gives 0.
     */
    private static double statOf(ServerPlayer p, String stat) {
        if (p == null) return 0;
        String prefix = "un_origin.sp_" + stat + ".";
        for (String t : p.m_19880_()) {
            if (t.startsWith(prefix)) {
                try { return Double.parseDouble(t.substring(prefix.length())) / 10.0; } catch (NumberFormatException ignored) {}
            }
        }
        return 3.0;
    }

    /**
     * Matches by id only, so permanent and temporary entries both count.
     */
    private static boolean hasMut(MutState state, String id) {
        for (ActiveMut m : state.muts) if (m.id.equals(id)) return true;
        return false;
    }

    /**
     * Only the first entry with this id is removed, so a stacked duplicate stays.
     */
    private static void removeMutById(LivingEntity e, MutState state, String id) {
        Iterator<ActiveMut> it = state.muts.iterator();
        while (it.hasNext()) {
            if (it.next().id.equals(id)) {
                stopMut(e, id);
                it.remove();
                return;
            }
        }
    }

    /** Removes the potion mapped to a mutation id (no-op for pure flag mutations). */
    private static void stopMut(LivingEntity e, String id) {
        // Ids with no potion, such as sparkler or lifesteal, fall to the default branch and do
        // nothing.
        switch (id) {
            case "swift" -> e.m_21195_(MobEffects.f_19596_);
            case "haste" -> e.m_21195_(MobEffects.f_19598_);
            case "regenerative" -> e.m_21195_(MobEffects.f_19605_);
            case "resilient" -> e.m_21195_(MobEffects.f_19606_);
            case "amplified" -> e.m_21195_(MobEffects.f_19600_);
            case "shrouded" -> e.m_21195_(MobEffects.f_19609_);
            case "sluggish" -> e.m_21195_(MobEffects.f_19597_);
            case "frail" -> e.m_21195_(MobEffects.f_19613_);
            case "dimmed" -> e.m_21195_(MobEffects.f_19610_);
            case "withering" -> e.m_21195_(MobEffects.f_19615_);
            case "queasy" -> e.m_21195_(MobEffects.f_19604_);
            case "leaden" -> e.m_21195_(MobEffects.f_19599_);
            default -> {}
        }
    }

    /**
     * An id missing from BY_ID gives yellow. Otherwise permanence takes priority: an imbued
     * hindrance shows purple, not red.
     */
    private static Vector3f ringColor(ActiveMut m) {
        Mut def = BY_ID.get(m.id);
        if (def == null) return CATALYST_YELLOW;
        if (m.perm) return CATALYST_PURPLE;
        if (def.kind > 0) return new Vector3f(0.45f, 0.9f, 0.45f);
        if (def.kind < 0) return new Vector3f(0.9f, 0.35f, 0.35f);
        return new Vector3f(0.6f, 0.7f, 0.95f);
    }

    /**
     * Each channel is drawn from 0.35 to 1.0, so the colours never turn dark.
     */
    private static Vector3f randomColor() {
        return new Vector3f(0.35f + RAND.nextFloat() * 0.65f,
                0.35f + RAND.nextFloat() * 0.65f,
                0.35f + RAND.nextFloat() * 0.65f);
    }

    /**
     * For example, "burning_touch" becomes "Burning Touch". Every underscore-separated part must
     * be non-empty, which all pool ids are.
     */
    private static String pretty(String id) {
        StringBuilder sb = new StringBuilder();
        for (String part : id.split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    /**
     * Returns the first living entity found across all levels, or null when no server is running
     * or no level holds the UUID.
     */
    private static LivingEntity findLiving(UUID id) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        for (ServerLevel level : server.m_129785_()) {
            Entity e = level.m_8791_(id);
            if (e instanceof LivingEntity le) return le;
        }
        return null;
    }

    /**
     * Reads and removes the tag in one step, which makes each tag a one-shot trigger.
     */
    private static boolean consume(ServerPlayer player, String tag) {
        if (!player.m_19880_().contains(tag)) return false;
        player.m_20137_(tag);
        return true;
    }

    /**
     * The score is looked up by the player's name string. A missing objective, or any exception,
     * reads as 0.
     */
    private static int scoreOf(ServerPlayer p, String obj) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The result is floored at 0: a score of 5 plus −12 becomes 0. A missing objective leaves
     * everything unchanged.
     */
    private static void addAura(ServerPlayer p, int amount) {
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_("un_origin.aura");
            if (o == null) return;
            Score sc = s.m_83471_(p.m_7755_().getString(), o);
            sc.m_83402_(Math.max(0, sc.m_83400_() + amount));
        } catch (Exception ignored) {}
    }

    /**
     * Holds the serverTicks value of each player's last successful cascade. It is cleared on
     * logout.
     */
    private static final Map<UUID, Long> CASCADE_CD = new HashMap<>();

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            MutState state = STATES.remove(id);
            if (state != null && state.disabledUntil > 0) p.m_20137_("un_origin.power_disabled");
            CASCADE_CD.remove(id);
        }
    }
}
