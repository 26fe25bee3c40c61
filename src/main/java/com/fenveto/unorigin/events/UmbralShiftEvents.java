package com.fenveto.unorigin.events;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Umbral Shift.
 *
 *  • Dive (trigger tag): while on the ground or against a wall, costs 8 aura and phases the
 *    player in: invisible, immune to damage and unable to attack. Triggering again while
 *    phased emerges.
 *  • Glide: while phased the player moves along the look direction, held below the
 *    heightmap surface; columns rising more than {@link #MAX_RISE} blocks block the glide.
 *    Losing the ability, running out of aura or reaching {@link #MAX_TRAVEL} forces an emerge.
 *  • Eruption (trigger tag): hits nearby entities; within 40 ticks of an emerge it counts as
 *    an ambush with more damage, knockback and slowness.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class UmbralShiftEvents {

    /** per-player glide state: [0] = distance traveled this glide (blocks). */
    private static final Map<String, double[]> PHASED = new HashMap<>();

    private static final double MAX_TRAVEL = 40.0;   // glide distance before a forced emerge
    private static final double PHASE_SPEED = 0.45;  // auto-glide blocks/tick
    private static final int MAX_RISE = 2;           // highest surface step the glide may take
    /** How far below the local surface the glide runs. */
    private static final double SKIN_DEPTH = 1.8;

    /**
     * Coordinates are floored, so a negative fraction maps to the column below: -0.3 gives column
     * -1.
     */
    private static int surfaceY(ServerLevel level, double x, double z) {
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
    }

    // ---------------------------------------------------------------- aura

    /** Adds to the aura score (never below zero); does nothing if the objective is missing. */
    private static void auraAdd(ServerPlayer player, int amount) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        // The result is clamped at zero, so a cost larger than the current score empties it
        // without going negative.
        sc.m_83402_(Math.max(0, sc.m_83400_() + amount));
    }

    private static int aura(ServerPlayer player) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        // A missing objective reads as 0, which the glide treats as out of aura and forces an
        // emerge.
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    // ---------------------------------------------------------------- phase helpers

    private static boolean isPhased(ServerPlayer player) {
        return player.m_19880_().contains("un_origin.us_phased");
    }

    private static void shadowBurst(ServerLevel level, Vec3 at, int count) {
        level.m_8767_(ParticleTypes.f_123765_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, count, 0.4, 0.7, 0.4, 0.04);
        // The second particle uses half the count, rounded down: 18 gives 9, 14 gives 7, 26 gives
        // 13.
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, count / 2, 0.3, 0.4, 0.3, 0.02);
    }

    /**
     * Emerge: clear the phase state, make the player visible again and move them to a nearby
     * open spot. {@code forced} = the glide ended on its own rather than by the player.
     */
    private static void emerge(ServerPlayer player, ServerLevel level, String cid, boolean forced) {
        // Both the map entry and the tag are cleared here, so the cleanup branch in the tick
        // handler does not run for this player.
        PHASED.remove(cid);
        player.m_20137_("un_origin.us_phased");
        player.m_6842_(false);
        // Land on a nearby open spot — never inside a block.
        Vec3 spot = findAir(level, player.m_20182_());
        player.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        player.f_19789_ = 0.0F;
        // Timestamp the emerge for the ambush window.
        player.getPersistentData().m_128356_("un_origin_us_emerge", level.m_46467_());
        shadowBurst(level, spot, 18);
        level.m_5594_(null, BlockPos.m_274561_(spot.f_82479_, spot.f_82480_, spot.f_82481_),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F, 0.55F);
        if (forced) {
            player.m_5661_(Component.m_237113_("§5The shadows spit you out."), true);
        }
    }

    /**
     * Nearest spot near {@code from} where a 2-block-tall player fits.
     * Tries straight up first, then rings around the position, then a short drop;
     * falls back to {@code from} if nothing is found.
     */
    private static Vec3 findAir(ServerLevel level, Vec3 from) {
        BlockPos base = BlockPos.m_274561_(from.f_82479_, from.f_82480_, from.f_82481_);
        // An open start keeps the exact position instead of centring it in the block.
        if (isOpen(level, base)) return from;
        // straight up through any ceiling
        for (int dy = 1; dy <= 16; dy++) {
            BlockPos up = base.m_6630_(dy);
            // Y + 0.05 puts the feet just above the found cell's floor.
            if (isOpen(level, up)) return new Vec3(from.f_82479_, up.m_123342_() + 0.05, from.f_82481_);
        }
        // step out to a side and re-scan
        for (int r = 1; r <= 6; r++) {
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                // Cells inside the ring were already scanned at a smaller r. Ring r holds 8r
                // cells, each tried at 7 heights from -2 to +4.
                if (Math.abs(dx) != r && Math.abs(dz) != r) continue; // ring only
                for (int dy = -2; dy <= 4; dy++) {
                    BlockPos p = base.m_7918_(dx, dy, dz);
                    // Ring hits are centred in their block (+0.5 on X and Z). The upward and
                    // downward scans keep the original X and Z.
                    if (isOpen(level, p)) return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.05, p.m_123343_() + 0.5);
                }
            }
        }
        // last resort: look below, stopping just above the world's bottom
        for (int dy = 1; dy <= 24; dy++) {
            BlockPos down = base.m_6625_(dy);
            // Cells at or below the world's bottom + 1 are never tried; the scan ends there.
            if (down.m_123342_() <= level.m_141937_() + 1) break;
            if (isOpen(level, down))
                return new Vec3(from.f_82479_, down.m_123342_() + 0.05, from.f_82481_);
        }
        return from;
    }

    /** A cell with no collision at foot and head height. */
    private static boolean isOpen(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }

    // ---------------------------------------------------------------- tick

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        String cid = player.m_20149_();

        boolean active = player.m_19880_().contains("un_origin.active.umbral_shift");

        // ---- passive effect, refreshed every 30 ticks while the ability is active
        if (active && player.f_19797_ % 30 == 0) {
            // A 40-tick duration refreshed every 30 ticks leaves a 10-tick overlap, so the effect
            // never lapses while the ability is active.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 40, 0, true, false));
        }

        // ---- dive attempt this tick (one-shot trigger tag)
        if (player.m_19880_().contains("un_origin.us_dive_trigger")) {
            // Trigger tags are removed before acting, so each one fires once whichever branch
            // follows.
            player.m_20137_("un_origin.us_dive_trigger");
            if (isPhased(player)) {
                emerge(player, level, cid, false); // triggering again while phased emerges
            } else if (!player.m_20096_() && !player.f_19862_) {
                auraAdd(player, 0);
                player.m_5661_(Component.m_237113_("§5✖ You need to be touching solid ground or a wall to dive."), true);
            } else {
                auraAdd(player, -8); // diving costs 8 aura
                // The travel counter restarts at zero on every dive.
                PHASED.put(cid, new double[]{0.0});
                player.m_20049_("un_origin.us_phased");
                player.m_6842_(true);
                shadowBurst(level, player.m_20182_(), 14);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F, 0.4F);
            }
        }

        // ---- phased: glide along the look direction
        double[] phase = PHASED.get(cid);
        if (phase != null) {
            // The dive above runs in the same tick. A dive with under 8 aura clamps the score to
            // 0, so it is forced to emerge here before any glide step.
            if (!active || aura(player) <= 0 || phase[0] >= MAX_TRAVEL) {
                emerge(player, level, cid, true);
            } else {
                // LOOK to steer: flatten the look vector to the ground plane and glide.
                Vec3 look = player.m_20154_();
                Vec3 flatLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
                // Looking straight up or down leaves no horizontal heading, so the glide falls
                // back to +Z.
                if (flatLook.m_82556_() < 0.01) flatLook = new Vec3(0.0, 0.0, 1.0);
                else flatLook = flatLook.m_82541_();
                // Pitch moves Y by at most 0.225 blocks per tick (0.45 * 0.5) before the clamp
                // below.
                Vec3 cur = player.m_20182_();
                // horizontal advance; Y leans with the look pitch, then gets clamped
                Vec3 ahead = cur.m_82549_(flatLook.m_82490_(PHASE_SPEED)).m_82520_(
                        0.0, look.f_82480_ * PHASE_SPEED * 0.5, 0.0);

                // WALL GUARD — if the surface just ahead rises more than MAX_RISE, treat that
                // column as a wall and stay put.
                int curSurf = surfaceY(level, cur.f_82479_, cur.f_82481_);
                int nextSurf = surfaceY(level, ahead.f_82479_, ahead.f_82481_);
                // A rise of exactly MAX_RISE (2 blocks) still glides, and 3 or more blocks stops
                // it. A lower surface ahead never blocks.
                boolean blocked = (nextSurf - curSurf) > MAX_RISE;
                Vec3 next = blocked ? cur : ahead;
                // clamp between just above the world's bottom and SKIN_DEPTH below the surface
                double minY = level.m_141937_() + 2;
                // When blocked, the ceiling follows the current column, so the player is not
                // pushed under the wall. For example, a surface at 64 caps the glide at Y 62.2.
                double ceilY = (blocked ? curSurf : nextSurf) - SKIN_DEPTH;
                // minY wins over ceilY. Where the surface is less than 3.8 blocks above the
                // world's bottom, the player is held at bottom + 2, above the surface cap.
                double ny = Math.max(minY, Math.min(ceilY, next.f_82480_));
                next = new Vec3(next.f_82479_, ny, next.f_82481_);

                player.m_6021_(next.f_82479_, next.f_82480_, next.f_82481_);
                player.f_19789_ = 0.0F;
                player.m_6842_(true);
                if (blocked) {
                    // hitting a wall — don't advance, just report it once in a while
                    if (player.f_19797_ % 30 == 0) {
                        player.m_5661_(Component.m_237113_("§5The shadows cannot climb that."), true);
                    }
                } else {
                    // Only ticks that advance count toward MAX_TRAVEL. At 0.45 per tick, 40 is
                    // reached on the 89th advancing tick. Ticks spent against a wall add nothing.
                    phase[0] += PHASE_SPEED;
                }
                // particles circling above the glide position, plus a trail behind it
                double surfY = next.f_82480_ + 1.05;
                for (int k = 0; k < 4; k++) {
                    // Four particles sit 90° apart on a 0.9-block circle that turns 0.5 radians
                    // per tick.
                    double a = player.f_19797_ * 0.5 + k * (Math.PI / 2);
                    level.m_8767_(ParticleTypes.f_123765_, next.f_82479_ + Math.cos(a) * 0.9, surfY,
                            next.f_82481_ + Math.sin(a) * 0.9, 1, 0.08, 0.02, 0.08, 0.0);
                }
                if (player.f_19797_ % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_235898_, next.f_82479_ - flatLook.f_82479_ * 0.8, surfY + 0.1,
                            next.f_82481_ - flatLook.f_82481_ * 0.8, 1, 0.15, 0.05, 0.15, 0.01);
                }
                if (player.f_19797_ % 25 == 0) {
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12404_,
                            SoundSource.PLAYERS, 0.5F, 0.6F);
                }
            }
        } else if (player.m_19880_().contains("un_origin.us_phased")) {
            // defensive cleanup in case state was lost
            player.m_20137_("un_origin.us_phased");
            // This path restores visibility and moves the player to open air. It stores no emerge
            // timestamp and sends no message.
            player.m_6842_(false);
            Vec3 spot = findAir(level, player.m_20182_());
            player.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        }

        // ---- eruption: area strike around the player (one-shot)
        if (player.m_19880_().contains("un_origin.us_assault_trigger")) {
            player.m_20137_("un_origin.us_assault_trigger");
            long since = level.m_46467_() - player.getPersistentData().m_128454_("un_origin_us_emerge");
            // An emerge in this same tick gives since = 0, so emerging and erupting in one tick
            // counts as an ambush. A stored time later than the current one never does.
            boolean ambush = since >= 0L && since <= 40L; // within 40 ticks of the last emerge
            float dmg = ambush ? 13.0F : 9.0F;

            List<LivingEntity> hit = level.m_6443_(
                    LivingEntity.class, player.m_20191_().m_82400_(4.5),
                    e -> e != player && e.m_6084_() && !e.m_7307_(player));
            for (LivingEntity e : hit) {
                e.m_6469_(level.m_269111_().m_269075_(player), dmg);
                Vec3 dir = e.m_20182_().m_82546_(player.m_20182_());
                Vec3 flat = new Vec3(dir.f_82479_, 0.0, dir.f_82481_);
                // A target with nearly the same X and Z as the player is pushed along the player's
                // look instead. Only X and Z of either vector are used.
                flat = flat.m_82556_() < 0.01 ? player.m_20154_() : flat.m_82541_();
                // Ambush scales horizontal knockback by 1.4. The vertical 0.4 is the same either
                // way.
                e.m_20334_(flat.f_82479_ * (ambush ? 1.4 : 1.0), 0.4, flat.f_82481_ * (ambush ? 1.4 : 1.0));
                e.f_19864_ = true;
                e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 50, 0, false, false));
                // An ambush gives 30 ticks at amplifier 3 instead of 15 ticks at amplifier 1.
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ambush ? 30 : 15, ambush ? 3 : 1, false, false));
            }
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 1, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 1, false, true));

            shadowBurst(level, player.m_20182_(), 26);
            level.m_8767_(ParticleTypes.f_235898_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 20, 1.6, 0.9, 1.6, 0.04);
            level.m_8767_(ParticleTypes.f_235902_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            // hurt-tilt animation for other players within 9 blocks
            for (ServerPlayer sp : level.m_6907_()) {
                // Each other player within 9 blocks gets the tilt with a random direction from 0
                // to 360.
                if (!sp.m_20148_().equals(player.m_20148_()) && sp.m_20270_(player) <= 9.0) {
                    sp.f_8906_.m_9829_(new ClientboundHurtAnimationPacket(
                            sp.m_19879_(), player.m_217043_().m_188501_() * 360.0F));
                }
            }
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
                    SoundSource.PLAYERS, 0.55F, 1.5F + player.m_217043_().m_188501_() * 0.2F);
            if (ambush) {
                player.m_5661_(Component.m_237113_("§5Shadow Eruption! §7Ambush strike."), true);
            }
        }
    }

    // ---------------------------------------------------------------- invulnerable-while-phased

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // While phased the player takes no damage.
        if (isPhased(player)) { event.setCanceled(true); return; }
        if (player.m_19880_().contains("un_origin.active.umbral_shift")
                && event.getSource().m_269533_(DamageTypeTags.f_268549_)) {
            // The player keeps 60% of damage from sources in this tag, so 10 becomes 6. Phased
            // players never reach this line because their damage was cancelled above.
            event.setAmount(event.getAmount() * 0.6F);
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getEntity() instanceof ServerPlayer player && isPhased(player)) {
            // No attacks while phased.
            event.setCanceled(true);
            player.m_5661_(Component.m_237113_("§5You cannot strike from within the shadows."), true);
        }
    }
}
