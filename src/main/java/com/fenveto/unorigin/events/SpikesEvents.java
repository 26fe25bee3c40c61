/*
 * Runs four spike abilities and a ground bonus at the end of each server-side player tick. Each
 * ability starts when its trigger tag is found on the player. The tag is removed at once,
 * requireGround checks footing and refunds that ability's aura cost on failure, and spikes are
 * placed through surfaceAt, which snaps points to the block top below them. Two effects last past
 * the trigger tick. The Ground Row keeps its origin, direction and remaining steps in the player's
 * persistent data. The anchored Spike Field keeps its end tick, next burst tick and centre in
 * FIELDS until it expires, the origin tag goes away or the player logs out.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.SpikeEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Spikes: spikes rise from the ground around you. Casting requires standing on solid
 * ground; a failed cast refunds its aura cost.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpikesEvents {

    /**
     * Fixed id for the knockback modifier, so the tick handler finds, adds and removes one
     * modifier instead of stacking copies.
     */
    private static final java.util.UUID KB_ID = java.util.UUID.fromString("8d2f61a9-4b7e-4c05-b3d8-16e9a2c74f50");

    /** Active spike fields: player UUID -> [endTick, nextTwinkleTick, field center packed]. */
    private static final Map<UUID, long[]> FIELDS = new HashMap<>();

    /**
     * Adds amount to the player's un_origin.aura score, keyed by the player's name string; a
     * negative amount drains. The result is clamped at zero, so draining 14 from a score of 10
     * leaves 0, not -4. If the objective does not exist the call does nothing, so both refunds and
     * drains are lost.
     */
    private static void auraAdd(ServerPlayer p, int amount) {
        var sb = p.f_8924_.m_129896_();
        var o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        var sc = sb.m_83471_(p.m_7755_().getString(), o);
        sc.m_83402_(Math.max(0, sc.m_83400_() + amount));
    }

    // Spikes only grow out of something solid — you must stand on ground to cast.
    private static boolean requireGround(ServerPlayer p, int refund) {
        // Returns true at once when grounded. Only the failure path refunds, so callers pass their
        // ability's full cost (10, 18, 22 or 34).
        if (p.m_20096_()) return true;
        auraAdd(p, refund);
        p.m_5661_(Component.m_237113_("§cSpikes need solid ground beneath you."), true);
        return false;
    }

    /** The point on the terrain you're aiming at, or null. */
    private static Vec3 aimPoint(ServerPlayer p, double range) {
        // Casts from the eye along the look vector for range blocks against block collision
        // shapes, ignoring fluids, so the first solid block hit is returned.
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(range));
        HitResult hit = p.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        // A miss means nothing solid within range, and callers treat null as a failed cast.
        if (hit.m_6662_() == HitResult.Type.MISS) return null;
        return hit.m_82450_();
    }

    /** Snap a point down to the surface beneath it, or null if none. */
    private static Vec3 surfaceAt(ServerLevel level, Vec3 near) {
        // Searches vertically from 2 blocks above near to 6 below it, so only surfaces in that
        // 8-block window are found.
        Vec3 from = new Vec3(near.f_82479_, near.f_82480_ + 2.0, near.f_82481_);
        Vec3 to = new Vec3(near.f_82479_, near.f_82480_ - 6.0, near.f_82481_);
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, null));
        if (hit.m_6662_() == HitResult.Type.MISS) return null;
        // The hit point lies on the block's top face, and dropping 0.05 moves it inside that
        // block. For example, a hit at y 64.0 gives 63.95, block y 63 and a returned y of 64.0,
        // with near's x and z kept.
        BlockPos bp = BlockPos.m_274561_(hit.m_82450_().f_82479_, hit.m_82450_().f_82480_ - 0.05, hit.m_82450_().f_82481_);
        return new Vec3(near.f_82479_, bp.m_123342_() + 1.0, near.f_82481_);
    }

    /**
     * Spawns a spike that rises in place: mode 0, with no velocity or direction vector, using the
     * given damage, size, delay in ticks and launch value, and owned by the player's UUID.
     */
    private static void spawnSpike(ServerLevel level, ServerPlayer owner, Vec3 pos,
                                   float dmg, float size, int delay, float launch) {
        SpikeEntity s = new SpikeEntity(ModEntities.SPIKE.get(), level);
        s.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        s.configure(owner.m_20148_(), 0, dmg, size, delay, launch, null, null);
        level.m_7967_(s);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server runs, so each trigger is handled once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        // Game time of the player's current level; the end and burst ticks in FIELDS are compared
        // against it.
        long now = level.m_46467_();
        CompoundTag pd = player.getPersistentData();
        // act gates both the knockback bonus and the anchored field, and losing the tag clears
        // each of them on the next tick.
        boolean act = player.m_19880_().contains("un_origin.active.spikes");

        // Ground affinity: +0.1 knockback resistance on the ground; lose it while airborne.
        var kb = player.m_21051_(Attributes.f_22278_);
        if (kb != null) {
            // The modifier is added only when absent and removed only when present. It is never
            // stacked, and it leaves once the player is airborne or the origin tag is gone.
            boolean want = act && player.m_20096_();
            var existing = kb.m_22111_(KB_ID);
            if (want && existing == null) kb.m_22118_(new AttributeModifier(KB_ID, "spikes_ground_affinity", 0.1, AttributeModifier.Operation.ADDITION));
            else if (!want && existing != null) kb.m_22120_(KB_ID);
        }

        // --- Ground Row: a line of rising spikes in your facing, like a row of teeth ---
        if (player.m_19880_().contains("un_origin.spike_shot_trigger")) {
            // Removing the tag first means each tag fires the ability once, even when the ground
            // check fails.
            player.m_20137_("un_origin.spike_shot_trigger");
            if (requireGround(player, 10)) {
                Vec3 fl = player.m_20154_();
                Vec3 rowFlat = new Vec3(fl.f_82479_, 0, fl.f_82481_);
                // A look nearly straight up or down has almost no horizontal length, so the row
                // falls back to +Z instead of normalising a tiny vector.
                rowFlat = rowFlat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : rowFlat.m_82541_();
                pd.m_128347_("un_origin_row_x", player.m_20185_());
                pd.m_128347_("un_origin_row_z", player.m_20189_());
                pd.m_128347_("un_origin_row_dx", rowFlat.f_82479_);
                pd.m_128347_("un_origin_row_dz", rowFlat.f_82481_);
                // Eight teeth are queued, and the block below uses up one per tick, starting this
                // same tick.
                pd.m_128405_("un_origin_row_step", 8);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12442_, SoundSource.PLAYERS, 1.0f, 0.7f);
            }
        }
        // A missing key reads as 0, so players with no row queued skip this block.
        int rowStep = pd.m_128451_("un_origin_row_step");
        if (rowStep > 0) {
            pd.m_128405_("un_origin_row_step", rowStep - 1);
            // idx runs 0..7 as rowStep counts down from 8 to 1. Tooth distance is 1.6 + 1.35*idx,
            // so idx 0 stands 1.6 ahead and idx 7 stands 11.05 ahead, while size grows from 0.9 to
            // 1.53.
            int idx = 8 - rowStep;
            double rdx = pd.m_128459_("un_origin_row_dx");
            double rdz = pd.m_128459_("un_origin_row_dz");
            double rx = pd.m_128459_("un_origin_row_x") + rdx * (1.6 + idx * 1.35);
            double rz = pd.m_128459_("un_origin_row_z") + rdz * (1.6 + idx * 1.35);
            // The search starts one block above the player's current height, not the height at
            // cast time. A tooth with no surface in reach is skipped, but its step is still used.
            Vec3 rbase = surfaceAt(level, new Vec3(rx, player.m_20186_() + 1.0, rz));
            if (rbase != null) {
                SpikeEntity rs = new SpikeEntity(ModEntities.SPIKE.get(), level);
                rs.m_6034_(rbase.f_82479_, rbase.f_82480_, rbase.f_82481_);
                rs.configure(player.m_20148_(), 0, 4.5f, (float) (0.9 + idx * 0.09), 0, 0.55f, null, null);
                // Tilt each tooth a little more than the last, leaning along the row direction.
                float rowYaw = (float) (Math.atan2(rdx, rdz) * (180.0 / Math.PI));
                // atan2(dx, dz) in degrees gives yaw 0 when facing +Z and 90 when facing +X. Tilt
                // rises 2.5 per tooth, from 14 to 31.5.
                rs.setTilt(14f + idx * 2.5f, rowYaw);
                level.m_7967_(rs);
            }
        }

        // --- Needle Volley / Erupt: five staggered spikes around the aimed point ---
        if (player.m_19880_().contains("un_origin.spike_volley_trigger")) {
            player.m_20137_("un_origin.spike_volley_trigger");
            if (requireGround(player, 18)) {
                Vec3 aim = aimPoint(player, 22.0);
                // The aimed point is snapped to the block top below it, and a miss at either step
                // gives null.
                Vec3 center = aim == null ? null : surfaceAt(level, aim);
                if (center == null) {
                    // The ground check passed and refunded nothing, so the full 18 is returned
                    // here.
                    auraAdd(player, 18);
                    player.m_5661_(Component.m_237113_("§cNo ground there to erupt."), true);
                } else {
                    for (int i = 0; i < 5; i++) {
                        // Each spike takes a random angle and a radius of 0.8 to 2.2 blocks.
                        // Delays of 4, 7, 10, 13 and 16 ticks make the spikes rise one after
                        // another.
                        double ang = player.m_217043_().m_188500_() * Math.PI * 2;
                        double r = 0.8 + player.m_217043_().m_188500_() * 1.4;
                        Vec3 off = new Vec3(Math.cos(ang) * r, 0, Math.sin(ang) * r);
                        Vec3 base = surfaceAt(level, center.m_82549_(off));
                        if (base != null) spawnSpike(level, player, base, 3.5f, 0.7f, 4 + i * 3, 0.4f);
                    }
                }
            }
        }

        // --- Group Strike: spikes raised beside you and launched along your look direction ---
        if (player.m_19880_().contains("un_origin.spike_redirect_trigger")) {
            player.m_20137_("un_origin.spike_redirect_trigger");
            if (requireGround(player, 22)) {
                Vec3 look = player.m_20154_();
                // 4 spikes fanned out to both sides of the player
                for (int i = 0; i < 4; i++) {
                    // i/2 is integer division, so i = 0..3 gives sides +0.7, -0.7, +1.05 and
                    // -1.05: alternating sides, with the second pair further out.
                    double side = (i % 2 == 0 ? 1 : -1) * (0.7 + 0.35 * (i / 2));
                    Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
                    flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
                    Vec3 perp = new Vec3(-flat.f_82481_, 0, flat.f_82479_).m_82490_(side);
                    // perp is already scaled by side, so the lateral offsets are 1.12, -1.12, 1.68
                    // and -1.68 blocks, 1.2 ahead and 0.2 above the feet, with no surface snap.
                    Vec3 pos = player.m_20182_().m_82549_(flat.m_82490_(1.2)).m_82549_(perp.m_82490_(1.6)).m_82520_(0, 0.2, 0);
                    SpikeEntity s = new SpikeEntity(ModEntities.SPIKE.get(), level);
                    s.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                    // Velocity pushes each spike outward at 0.18 times its side offset and upward
                    // at 0.5. Mode 1 and the look vector go along for the launch.
                    Vec3 vel = new Vec3(perp.f_82479_ * 0.18, 0.5, perp.f_82481_ * 0.18);
                    s.configure(player.m_20148_(), 1, 4.5f, 0.8f, 0, 0.0f, vel, look);
                    level.m_7967_(s);
                }
                // ...and two more close to the centre line, slightly further ahead
                for (int i = 0; i < 2; i++) {
                    // These two sit ±0.3 to the side with no further scaling and 1.5 ahead, with a
                    // smaller sideways push (0.03) and more lift (0.55).
                    double side = i == 0 ? 0.3 : -0.3;
                    Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
                    flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
                    Vec3 perp = new Vec3(-flat.f_82481_, 0, flat.f_82479_).m_82490_(side);
                    Vec3 pos = player.m_20182_().m_82549_(flat.m_82490_(1.5)).m_82549_(perp).m_82520_(0, 0.2, 0);
                    SpikeEntity s = new SpikeEntity(ModEntities.SPIKE.get(), level);
                    s.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                    Vec3 vel = new Vec3(perp.f_82479_ * 0.1, 0.55, perp.f_82481_ * 0.1);
                    s.configure(player.m_20148_(), 1, 4.5f, 0.8f, 0, 0.0f, vel, look);
                    level.m_7967_(s);
                }
            }
        }

        // --- Spike Field (crouch = erupting mound; otherwise = anchored field at the aimed point) ---
        if (player.m_19880_().contains("un_origin.spike_field_trigger")) {
            player.m_20137_("un_origin.spike_field_trigger");
            if (requireGround(player, 34)) {
                if (player.m_6144_()) {
                    // Erupting mound: a 3x3 grid of heavy spikes ahead of you, at extra aura cost
                    drainExtra(player, 14);
                    Vec3 flat = new Vec3(player.m_20154_().f_82479_, 0, player.m_20154_().f_82481_);
                    flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
                    Vec3 origin = player.m_20182_().m_82549_(flat.m_82490_(2.5));
                    for (int i = 0; i < 9; i++) {
                        // i%3 picks the forward row and i/3 the side column. Forward offsets of
                        // 0.5, 2.1 and 3.7 past an origin 2.5 ahead put spikes 3.0, 4.6 and 6.2
                        // from the player, at sides -1.5, 0 and +1.5. Delays of 2, 4 and 6 follow
                        // the forward row, so nearer spikes rise first.
                        double fwd = 0.5 + (i % 3) * 1.6;
                        double side = ((i / 3) - 1) * 1.5;
                        Vec3 perp = new Vec3(-flat.f_82481_, 0, flat.f_82479_).m_82490_(side);
                        Vec3 base = surfaceAt(level, origin.m_82549_(flat.m_82490_(fwd)).m_82549_(perp));
                        if (base != null) spawnSpike(level, player, base, 9f, 1.4f, 2 + (i % 3) * 2, 0.8f);
                    }
                } else {
                    // Anchored field: spikes keep bursting around the aimed point for 8 seconds
                    Vec3 aim = aimPoint(player, 20.0);
                    Vec3 center = aim == null ? null : surfaceAt(level, aim);
                    if (center == null) {
                        auraAdd(player, 34);
                        player.m_5661_(Component.m_237113_("§cNo ground there to erupt."), true);
                    } else {
                        // Any field the player already has is replaced. The burst tick equals now,
                        // so the first burst happens later in this same tick. The centre's doubles
                        // are stored as raw bits in the long array.
                        FIELDS.put(player.m_20148_(), new long[]{now + 8 * 20L, now, Double.doubleToLongBits(center.f_82479_),
                                Double.doubleToLongBits(center.f_82480_), Double.doubleToLongBits(center.f_82481_)});
                    }
                }
            }
        }
        // Field Twinkle: pop 2 spikes inside the anchored area every 12 ticks while it lives
        long[] field = FIELDS.get(player.m_20148_());
        if (field != null) {
            // The act check ends the field as soon as the origin tag is gone, not only at its end
            // tick.
            if (now >= field[0] || !act) {
                FIELDS.remove(player.m_20148_()); // expired, or the origin is no longer active
            } else if (now >= field[1]) {
                // The next burst is timed from the actual tick, so skipped ticks cause no catch-up
                // bursts. Between now and now + 160 this allows at most 14 bursts (offsets 0, 12,
                // ..., 156), which is 28 spikes.
                field[1] = now + 12L;
                Vec3 center = new Vec3(Double.longBitsToDouble(field[2]), Double.longBitsToDouble(field[3]),
                        Double.longBitsToDouble(field[4]));
                for (int i = 0; i < 2; i++) {
                    double ang = player.m_217043_().m_188500_() * Math.PI * 2;
                    // The radius is uniform over 0..3.5, so spikes fall more densely near the
                    // centre. They spawn in the player's current level at the stored coordinates.
                    double r = player.m_217043_().m_188500_() * 3.5;
                    Vec3 base = surfaceAt(level, center.m_82520_(Math.cos(ang) * r, 0, Math.sin(ang) * r));
                    if (base != null) spawnSpike(level, player, base, 3f, 0.8f, 6, 0.4f);
                }
            }
        }
    }

    /**
     * A negative add through auraAdd, so the same zero clamp and missing-objective no-op apply.
     */
    private static void drainExtra(ServerPlayer p, int amount) { auraAdd(p, -amount); }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the player's anchored field so FIELDS holds no entry for a player who has left.
        // The row state in persistent data is left as it is.
        if (event.getEntity() instanceof ServerPlayer sp) FIELDS.remove(sp.m_20148_());
    }
}
