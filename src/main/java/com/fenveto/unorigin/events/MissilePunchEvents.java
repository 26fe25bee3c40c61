package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.MissileEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * MISSILE PUNCH. Melee hits deal bonus damage, mark the struck target and
 * launch tiny homing Missile Entities at the marked target. Three triggers:
 *
 *   • Marksman's Call  — marks the living target closest to the crosshair.
 *   • Torpedo Uppercut — hits the marked (or nearest) target, launches it
 *                        upward and follows up with a micro-missile.
 *   • Swarm Barrage    — releases every banked stack as micro-missiles at
 *                        the marked target.
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class MissilePunchEvents {

    /**
     * Cap on players tracked concurrently. A fresh entry is only added
     * if the table is under this cap, so memory can never grow without bound —
     * every path that adds MARK/STACKS rows adds at most one new key per call.
     */
    private static final int  MAX_TRACKED        = 24;
    /**
     * The status effect applied by Marksman's Call also lasts 200 ticks, so it ends together with
     * the mark it shows.
     */
    private static final int  MARK_LIFE          = 200;  // mark lifespan in ticks
    private static final int  MAX_STACKS         = 6;    // bank this many, launch on the trigger
    /**
     * Used both as the search radius for Marksman's Call and as the leash in markedOf. A mark
     * beyond 24 blocks reads as no mark.
     */
    private static final double MARK_RANGE       = 24.0; // spotter range
    private static final float JAB_BONUS         = 1.5F;
    /** True while Torpedo Uppercut deals its own hit, so that hit is not treated as a punch. */
    private static boolean inUppercut = false;

    /** playerUuid -> [_unused, expireTick, targetUuidMost, targetUuidLeast]. */
    private static final Map<UUID, long[]>     MARK   = new HashMap<>();
    /** playerUuid -> [stacks] — banked swarm charges. */
    private static final Map<UUID, int[]>      STACKS = new HashMap<>();

    /**
     * Either of the two tags enables every hook below. Without one, trigger tags are still
     * consumed but do nothing.
     */
    private static boolean active(ServerPlayer player) {
        return player.m_19880_().contains("un_origin.active.missile_punch")
                || player.m_19880_().contains("un_origin.active.missile_punch_am");
    }

    // ── Aura-tinted smoke trail color, fallback orange ──────────────────────
    private static int auraTint(ServerPlayer player, int fallback) {
        // An absent settings compound, or an AuraColor of 0 or -1, counts as unset and yields the
        // fallback color.
        CompoundTag forge = player.getPersistentData();
        if (!forge.m_128441_("un_origin_settings")) return fallback;
        int c = forge.m_128469_("un_origin_settings").m_128451_("AuraColor");
        return (c == -1 || c == 0) ? fallback : c;
    }

    /**
     * Returns null for an expired, missing or dead target, or one more than MARK_RANGE away. The
     * stale record is left in MARK for the periodic sweep to remove.
     */
    private static LivingEntity markedOf(ServerPlayer player, ServerLevel level, long now) {
        long[] rec = MARK.get(player.m_20148_());
        if (rec == null || now > rec[1]) return null;
        Entity e = level.m_8791_(new UUID(rec[2], rec[3]));
        if (e instanceof LivingEntity le && le.m_6084_()) {
            if (le.m_20270_(player) > MARK_RANGE) return null;
            return le;
        }
        return null;
    }

    /**
     * Once 24 players hold marks, a new player is silently refused. A player already in the table
     * can always re-mark.
     */
    private static void setMark(ServerPlayer player, LivingEntity target, long now) {
        if (MARK.size() >= MAX_TRACKED && !MARK.containsKey(player.m_20148_())) return;
        UUID tid = target.m_20148_();
        MARK.put(player.m_20148_(),
                new long[]{0L, now + MARK_LIFE, tid.getMostSignificantBits(), tid.getLeastSignificantBits()});
        // Stacks belong to one mark. Switching targets starts the bank from zero.
        STACKS.remove(player.m_20148_()); // re-marking resets banked stacks
    }

    /**
     * Returns 0 when the table is full and the player has no entry, so nothing is banked.
     * Otherwise it returns the count, clamped at MAX_STACKS, so a seventh punch still returns 6.
     */
    private static int addStack(ServerPlayer player) {
        int[] s = STACKS.get(player.m_20148_());
        if (s == null) {
            if (STACKS.size() >= MAX_TRACKED) return 0;
            s = new int[]{0};
            STACKS.put(player.m_20148_(), s);
        }
        if (s[0] < MAX_STACKS) s[0]++;
        return s[0];
    }

    /** Fire one micro-missile at the given target, raised by {@code lift} at spawn. */
    private static void fireMicro(ServerPlayer player, ServerLevel level, LivingEntity target,
                                  double lift, float blast) {
        // The missile spawns 0.6 blocks ahead of the eye and aims at the target's mid-height.
        Vec3 from = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.6));
        Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        Vec3 dir = to.m_82546_(from);
        // With spawn and aim under 0.1 blocks apart (squared length 0.01), normalizing is
        // unreliable, so the look vector is used instead.
        if (dir.m_82556_() < 0.01) dir = player.m_20154_();
        dir = dir.m_82541_().m_82490_(0.85);
        MissileEntity ms = new MissileEntity(ModEntities.MISSILE.get(), level);
        // Lift raises only the spawn point; the aim stays at mid-height, so lifted missiles
        // converge downward.
        ms.m_6034_(from.f_82479_, from.f_82480_ + lift, from.f_82481_);
        ms.configure(player.m_20148_(), blast, 0.4F, dir, to);
        ms.configureExplosive(1, 0.01, target.m_19879_(), auraTint(player, 0xFFB347), 0);
        level.m_7967_(ms);
    }

    // ── Hooks ────────────────────────────────────────────────────────────────

    /** When the player deals melee damage, add a flat damage bonus and spawn a tiny
     *  missile at the marked target. Only fires while Missile Punch is active. */
    @SubscribeEvent
    public static void onPunch(LivingHurtEvent event) {
        // Only the server side handles hits, so missiles and stacks are created once.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getSource().m_7640_() instanceof ServerPlayer player)) return;
        // Only damage of this one type counts as a punch; other hits by the player are ignored.
        if (!event.getSource().m_276093_(DamageTypes.f_268464_)) return;
        if (!active(player)) return;
        if (inUppercut || MissileEntity.hitting) return;
        LivingEntity victim = event.getEntity();
        if (victim.m_7307_(player)) return;

        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        LivingEntity marked = markedOf(player, level, now);
        // If the table is full, setMark does nothing, yet the victim is still used as this hit's
        // target. The missile fires but no mark persists.
        if (marked == null) {
            // Auto-mark the struck target so every connecting punch banks a charge.
            setMark(player, victim, now);
            marked = victim;
        }
        event.setAmount(event.getAmount() + JAB_BONUS);
        // A refused addStack returns 0, so the primed message cannot show for a player outside the
        // table.
        int stacks = addStack(player);
        fireMicro(player, level, marked, 0.0, 0.8F);
        level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                3, 0.2, 0.2, 0.2, 0.01);
        // Shown on every punch once the bank is full, not just the first time.
        if (stacks >= MAX_STACKS) {
            player.m_5661_(Component.m_237113_("§6➤ Swarm primed §7(" + stacks + ")"), true);
        }
    }

    /** Handles the three trigger tags and sweeps expired marks. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        UUID id = player.m_20148_();

        // ── MARKSMAN'S CALL ─────────────────────────────────────────────────
        if (player.m_19880_().contains("un_origin.mp_jab_trigger")) {
            // The trigger is dropped before the active check, so it never lingers to fire later.
            player.m_20137_("un_origin.mp_jab_trigger");
            if (active(player)) {
                LivingEntity best = null;
                double bestDot = 0.75; // ~41° cone
                Vec3 look = player.m_20154_();
                // The box is inflated by 24 on each axis, so its corners reach past MARK_RANGE. A
                // mark placed out there reads as null in markedOf.
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(MARK_RANGE),
                        en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                    Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0)
                            .m_82546_(player.m_146892_()).m_82541_();
                    double dot = look.m_82526_(to);
                    // Strictly greater than 0.75, so a target exactly on the cone edge is not
                    // chosen. Among candidates, the one closest to the crosshair wins, not the
                    // nearest.
                    if (dot > bestDot) { bestDot = dot; best = e; }
                }
                if (best == null) {
                    player.m_5661_(Component.m_237113_("§7No target in your sights."), true);
                } else {
                    setMark(player, best, now);
                    best.m_7292_(new MobEffectInstance(MobEffects.f_19619_, MARK_LIFE, 0, false, false));
                    level.m_8767_(ParticleTypes.f_175834_, best.m_20185_(), best.m_20186_() + best.m_20206_() + 0.3,
                            best.m_20189_(), 8, 0.2, 0.1, 0.2, 0.01);
                    player.m_5661_(Component.m_237113_("§6⌖ Marked."), true);
                }
            }
        }

        // ── TORPEDO UPPERCUT ────────────────────────────────────────────────
        if (player.m_19880_().contains("un_origin.mp_upper_trigger")) {
            player.m_20137_("un_origin.mp_upper_trigger");
            if (active(player)) {
                // Prefer the marked target; else nearest within 4 blocks melee.
                LivingEntity target = markedOf(player, level, now);
                if (target == null) {
                    // 16 is 4 squared and is compared with squared distance, so only targets
                    // within 4 blocks qualify.
                    double best = 16.0;
                    for (LivingEntity e : level.m_6443_(LivingEntity.class,
                            player.m_20191_().m_82400_(4.0),
                            en -> en != player && en.m_6084_() && !en.m_7307_(player))) {
                        double d = e.m_20280_(player);
                        if (d < best) { best = d; target = e; }
                    }
                }
                if (target == null) {
                    player.m_5661_(Component.m_237113_("§7Nothing within reach."), true);
                } else {
                    // A marked target can be up to MARK_RANGE away and is still struck and
                    // launched.
                    inUppercut = true;
                    try {
                        target.m_6469_(level.m_269111_().m_269075_(player), 6.0F);
                    } finally {
                        inUppercut = false;
                    }
                    // Only vertical velocity is overwritten. Horizontal motion is kept.
                    target.m_20334_(target.m_20184_().f_82479_, 1.05, target.m_20184_().f_82481_);
                    target.f_19864_ = true;
                    // A converging micro follows the juggle.
                    fireMicro(player, level, target, 0.4, 1.4F);
                    level.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + 1.0,
                            target.m_20189_(), 1, 0, 0, 0, 0);
                    level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_,
                            SoundSource.PLAYERS, 0.8F, 1.25F);
                }
            }
        }

        // ── SWARM BARRAGE ───────────────────────────────────────────────────
        if (player.m_19880_().contains("un_origin.mp_swarm_trigger")) {
            player.m_20137_("un_origin.mp_swarm_trigger");
            if (active(player)) {
                // The mark must still be valid now. Stacks banked against an expired or
                // out-of-range mark cannot be released.
                LivingEntity marked = markedOf(player, level, now);
                int[] s = STACKS.get(id);
                int count = (s == null) ? 0 : s[0];
                if (marked == null || count <= 0) {
                    player.m_5661_(Component.m_237113_("§7No swarm stitched into a mark."), true);
                } else {
                    for (int i = 0; i < count; i++) {
                        // Spawns stagger 0.15 blocks upward per missile. With 6 stacks they sit 0
                        // to 0.75 above the launch point.
                        fireMicro(player, level, marked, 0.15 * i, 1.1F);
                    }
                    // Only the stacks are spent; the mark stays until it expires.
                    STACKS.remove(id);
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_11932_,
                            SoundSource.PLAYERS, 1.0F, 0.9F);
                    player.m_5661_(Component.m_237113_("§6➤ Swarm released §7(" + count + ")"), true);
                }
            }
        }

        // periodic cleanup — sweep stale marks/stacks
        if (now % 40 == 0) {
            // Runs on every player tick where the world time is a multiple of 40, so it may run
            // once per online player on that tick. Repeats find nothing left to remove.
            Iterator<Map.Entry<UUID, long[]>> it = MARK.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, long[]> e = it.next();
                if (now > e.getValue()[1]) {
                    STACKS.remove(e.getKey());
                    it.remove();
                }
            }
        }
    }

    // ── Cleanup on logout ──────────────────────────────────────────────────
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both maps are static, so entries would outlive the session without this.
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            MARK.remove(id);
            STACKS.remove(id);
        }
    }
}
