/*
 * Runs the vine abilities for each server player once per tick, driven by scoreboard-style entity
 * tags: a lash vine spawned when a tag appears, a one-shot entangle trigger that either places a
 * Thorn Prison (sneaking) or binds mobs at the aim point, a one-shot spike trigger, and a grasp
 * field that lasts while its tag is held. Helpers handle aiming, ground snapping, binding and
 * stake spawning. Per-player state lives in each player's persistent NBT and in two in-memory
 * maps. The hurt handler removes the lash tag, and the next tick then resets the spawn flag.
 * Logging out discards that player's prison.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.SpikeEntity;
import com.fenveto.unorigin.entity.VineEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Vines: the vine lash, the entangle / Thorn Prison trigger, vine spikes and
 * the grasp field, all driven by player tags.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VinesEvents {

    /** owner UUID -> {expiresAt, cx, cy, cz, placeTime} */
    private static final Map<UUID, long[]> PRISONS = new HashMap<>();
    /**
     * Cooldown ticks left per player, keyed by string UUID rather than the UUID object used by
     * PRISONS; an entry present means Thorn Prison is recharging.
     */
    private static final Map<String, Integer> prisonCd = new HashMap<>();

    /**
     * Adds to the player's score in the un_origin.aura objective and floors the result at 0, so a
     * score of 10 charged -26 ends at 0, not -16; if the objective does not exist, nothing
     * changes.
     */
    private static void auraAdd(ServerPlayer player, int amount) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        sc.m_83402_(Math.max(0, sc.m_83400_() + amount));
    }

    /**
     * Ray from the eyes along the look vector, stopped by block collision shapes and passing
     * through fluids; a miss returns the point at full range, so callers always get a position.
     */
    private static Vec3 aimPoint(ServerPlayer player, double range) {
        Vec3 from = player.m_146892_();
        Vec3 to = from.m_82549_(player.m_20154_().m_82490_(range));
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS ? to : hit.m_82450_();
    }

    /** Surface-anchored vine base near a point (clips from 2 above to 8 below). */
    private static Vec3 surfaceAt(ServerLevel level, Vec3 near) {
        // The vertical ray runs from 2 above to 8 below the point; if it hits nothing in that span
        // the method returns null, and callers must handle that.
        Vec3 from = new Vec3(near.f_82479_, near.f_82480_ + 2, near.f_82481_);
        Vec3 to = new Vec3(near.f_82479_, near.f_82480_ - 8, near.f_82481_);
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        if (hit.m_6662_() == HitResult.Type.MISS) return null;
        // Stepping 0.05 down from the hit lands inside the block that was struck from above, and
        // +1 gives that block's top: a hit at y 63.0 becomes block 62, which returns y 63.0 at the
        // original x and z.
        BlockPos bp = BlockPos.m_274561_(hit.m_82450_().f_82479_, hit.m_82450_().f_82480_ - 0.05, hit.m_82450_().f_82481_);
        return new Vec3(near.f_82479_, bp.m_123342_() + 1.0, near.f_82481_);
    }

    /**
     * The three effects share one duration, slowness uses the given amplifier, and ambient and
     * visible are false so no effect particles show; player targets also get m_6858_(false).
     */
    private static void bind(LivingEntity target, int ticks, int slowAmp) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, slowAmp, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ticks, 128, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, ticks, 0, false, false));
        if (target instanceof ServerPlayer sp) sp.m_6858_(false);
    }

    /**
     * Spawns a style-1 spike at pos owned by the caster, passing damage, size, delay, stun and
     * hold through unchanged.
     */
    private static void vineStake(ServerLevel level, ServerPlayer owner, Vec3 pos, float dmg, float size, int delay, int stun, int hold) {
        SpikeEntity s = new SpikeEntity(ModEntities.SPIKE.get(), level);
        s.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        s.configure(owner.m_20148_(), 0, dmg, size, delay, 0, null, null);
        s.setStyle(1);
        s.setStun(stun);
        s.setHold(hold);
        level.m_7967_(s);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the body runs once per tick and after the player's own
        // update.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        // Game time drives every expiry check and every modulo-gated pulse below.
        long now = level.m_46467_();
        CompoundTag pd = player.getPersistentData();

        String cid = player.m_20149_();
        Integer pcLeft = prisonCd.get(cid);
        if (pcLeft != null) {
            // A cooldown set to 420 on tick T reads 1 at tick T+420 and is removed there, so the
            // prison can be placed again from about 21 seconds on.
            if (pcLeft <= 1) prisonCd.remove(cid);
            else prisonCd.put(cid, pcLeft - 1);
        }

        // Vine Lash — a vine spawns from the caster once when the tag appears.
        boolean lash = player.m_19880_().contains("un_origin.vl_on");
        // The NBT flag makes the vine spawn only on the first tick the tag is present; it clears
        // once the tag is gone, so adding the tag again spawns a new vine.
        boolean hasLash = pd.m_128471_("un_origin_vl_spawned");
        if (lash && !hasLash) {
            VineEntity v = new VineEntity(ModEntities.VINE.get(), level);
            v.m_6034_(player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_());
            v.setOwnerId(player.m_20148_());
            level.m_7967_(v);
            pd.m_128379_("un_origin_vl_spawned", true);
        } else if (!lash && hasLash) {
            pd.m_128379_("un_origin_vl_spawned", false);
        }

        // Entangle: sneak places the Thorn Prison, otherwise binds targets around the aim point.
        if (player.m_19880_().contains("un_origin.vine_entangle_trigger")) {
            // The trigger tag is removed at once, so each time it is added the ability fires
            // exactly once.
            player.m_20137_("un_origin.vine_entangle_trigger");
            if (player.m_6144_()) {
                if (prisonCd.containsKey(cid)) {
                    // still recharging: give the aura back
                    auraAdd(player, 24);
                    // Rounds the wait up to whole seconds plus one: 419 ticks left shows 21s.
                    int secs = 1 + prisonCd.getOrDefault(cid, 0) / 20;
                    player.m_5661_(Component.m_237113_("§a✖ Thorn Prison recharging §7(" + secs
                            + "s)"), true);
                } else {
                    // The cost is charged before placement and is not refunded if no stake finds
                    // ground.
                    auraAdd(player, -26);
                    Vec3 aim = aimPoint(player, 16.0);
                    Vec3 center = surfaceAt(level, aim);
                    if (center == null) center = aim;
                    // Entry is {expiry 200 ticks on, center x, y, z as raw double bits, placement
                    // time}; the aura block below decodes indices 1 to 3 with longBitsToDouble.
                    PRISONS.put(player.m_20148_(), new long[]{now + 200L, Double.doubleToLongBits(center.f_82479_),
                            Double.doubleToLongBits(center.f_82480_), Double.doubleToLongBits(center.f_82481_), now});
                    prisonCd.put(cid, 420);
                    // ring of thorn stakes forming the wall
                    for (int i = 0; i < 10; i++) {
                        // Ten stakes every 36 degrees on a 4.5-block ring, the radius that matches
                        // the wall band checked below; delays cycle 3, 5, 7 ticks, and damage 0
                        // makes the stakes only a barrier held for 210 ticks.
                        double ang = Math.PI * 2 * i / 10.0;
                        Vec3 wall = center.m_82520_(Math.cos(ang) * 4.5, 0, Math.sin(ang) * 4.5);
                        Vec3 base = surfaceAt(level, wall);
                        if (base != null)
                            vineStake(level, player, base, 0f, 1.3f, 3 + i % 3 * 2, 0, 210);
                    }
                    level.m_5594_(null, BlockPos.m_274561_(center.f_82479_, center.f_82480_, center.f_82481_),
                            SoundEvents.f_215697_, SoundSource.PLAYERS, 1.2f, 0.6f);
                }
            } else {
                // Targets everything alive in a 6-wide box from 2 below to 3 above the aim point,
                // except the caster and its allies.
                Vec3 aim = aimPoint(player, 18.0);
                boolean hitAny = false;
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        new AABB(aim.f_82479_ - 3.0, aim.f_82480_ - 2.0, aim.f_82481_ - 3.0,
                                 aim.f_82479_ + 3.0, aim.f_82480_ + 3.0, aim.f_82481_ + 3.0),
                        e -> e != player && e.m_6084_() && !e.m_7307_(player))) {
                    bind(e, 100, 3);
                    VineEntity wrap = new VineEntity(ModEntities.VINE.get(), level);
                    wrap.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
                    wrap.setOwnerId(player.m_20148_());
                    // The wrap vine follows the target by entity id for 100 ticks, the same length
                    // as the bind.
                    wrap.makeWrap(e.m_19879_(), 100);
                    level.m_7967_(wrap);
                    hitAny = true;
                    level.m_8767_(ParticleTypes.f_123749_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
                            e.m_20189_(), 14, 0.4, 0.5, 0.4, 0);
                }
                // The sound plays even when nothing was caught, and the message then explains the
                // miss.
                level.m_5594_(null, BlockPos.m_274561_(aim.f_82479_, aim.f_82480_, aim.f_82481_), SoundEvents.f_215698_,
                        SoundSource.PLAYERS, 1f, 0.7f);
                if (!hitAny) {
                    player.m_5661_(Component.m_237113_("§aThe vines find nothing to bind."), true);
                }
            }
        }

        // Vine spikes: sneak places ground stakes, otherwise a fan of spines.
        if (player.m_19880_().contains("un_origin.vine_spikes_trigger")) {
            player.m_20137_("un_origin.vine_spikes_trigger");
            Vec3 look = player.m_20154_();
            if (player.m_6144_()) {
                // Four stakes: i=0 sits on the aim point with radius 0, and the other three sit
                // 1.4 blocks out at 90-degree steps offset by 0.4 rad; delays 6, 8, 10, 12 ticks
                // stagger them.
                Vec3 aim = aimPoint(player, 20.0);
                for (int i = 0; i < 4; i++) {
                    double ang = Math.PI * 2 * i / 4.0 + 0.4;
                    double r = (i == 0) ? 0.0 : 1.4;
                    Vec3 base = surfaceAt(level, aim.m_82520_(Math.cos(ang) * r, 0, Math.sin(ang) * r));
                    if (base != null)
                        vineStake(level, player, base, 7f, 1.1f, 6 + i * 2, 30, 24);
                }
            } else {
                // Vine Spines fan.
                for (int i = 0; i < 5; i++) {
                    double jitter = (player.m_217043_().m_188500_() - 0.5) * 8.0;
                    // Base yaw offsets are -16, -8, 0, 8, 16 degrees, each shifted by up to ±4
                    // degrees of random jitter.
                    double rad = Math.toRadians(-16 + i * 8 + jitter);
                    double cos = Math.cos(rad), sin = Math.sin(rad);
                    // This rotates about the vertical axis and keeps look.f_82480_, so pitch is kept and
                    // a unit look vector stays unit length.
                    Vec3 dir = new Vec3(look.f_82479_ * cos - look.f_82481_ * sin, look.f_82480_,
                            look.f_82479_ * sin + look.f_82481_ * cos);
                    Vec3 pos = player.m_146892_().m_82549_(dir.m_82490_(0.8)).m_82520_(0, -0.2, 0);
                    SpikeEntity s = new SpikeEntity(ModEntities.SPIKE.get(), level);
                    s.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                    s.configure(player.m_20148_(), 1, 4f, 0.7f, 0, 0, dir.m_82490_(1.3), dir);
                    s.setStyle(1);
                    level.m_7967_(s);
                }
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_215699_, SoundSource.PLAYERS, 1f, 1.3f);
            }
        }

        // Grasp field — active while the gg_on tag is held.
        boolean grasp = player.m_19880_().contains("un_origin.gg_on");
        if (grasp) {
            // The first tick with the tag fixes the field's center in NBT, so it stays put while
            // the player moves and the tick counter starts over.
            if (!pd.m_128471_("un_origin_gg_active")) {
                pd.m_128379_("un_origin_gg_active", true);
                pd.m_128405_("un_origin_gg_ticks", 0);
                Vec3 aim = aimPoint(player, 16.0);
                Vec3 center = surfaceAt(level, aim);
                if (center == null) center = aim;
                pd.m_128347_("un_origin_gg_x", center.f_82479_);
                pd.m_128347_("un_origin_gg_y", center.f_82480_);
                pd.m_128347_("un_origin_gg_z", center.f_82481_);
            }
            int gt = pd.m_128451_("un_origin_gg_ticks") + 1;
            pd.m_128405_("un_origin_gg_ticks", gt);

            // Grows 0.05 blocks a tick from 2 to the 6-block cap, reached at tick 80, four seconds
            // in.
            double radius = Math.min(6.0, 2.0 + gt * 0.05);
            Vec3 center = new Vec3(pd.m_128459_("un_origin_gg_x"),
                    pd.m_128459_("un_origin_gg_y"), pd.m_128459_("un_origin_gg_z"));

            // Slow and hurt whoever stands in the field.
            if (gt % 8 == 0) {
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        new AABB(center.f_82479_ - radius, center.f_82480_ - 1.5, center.f_82481_ - radius,
                                 center.f_82479_ + radius, center.f_82480_ + 2.5, center.f_82481_ + radius),
                        e -> e != player && e.m_6084_() && !e.m_7307_(player))) {
                    // The query box is square, so this horizontal-distance check trims it to a
                    // circle.
                    if (e.m_20182_().m_82546_(center).m_165924_() > radius) continue;
                    // Effects last 24 ticks and are renewed every 8, so they never lapse while a
                    // target stays inside.
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 24, 3, false, false));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 24, 128, false, false));
                    e.m_6469_(level.m_269111_().m_269075_(player), 1.0f);
                    // random chance to fully bind
                    if (player.m_217043_().m_188501_() < 0.45f) bind(e, 30, 4);
                }
            }
            // particles: sparse floor scatter + ring
            if (gt % 4 == 0) {
                for (int i = 0; i < 10; i++) {
                    double ang = player.m_217043_().m_188500_() * Math.PI * 2;
                    // The square root of a uniform random value spreads particles evenly over the
                    // disc's area instead of crowding the center.
                    double r = Math.sqrt(player.m_217043_().m_188500_()) * radius;
                    level.m_8767_(ParticleTypes.f_123749_,
                            center.f_82479_ + Math.cos(ang) * r, center.f_82480_ + 0.15,
                            center.f_82481_ + Math.sin(ang) * r, 1, 0.05, 0.05, 0.05, 0);
                }
                for (int i = 0; i < 12; i++) {
                    // The ring turns 0.05 rad a tick, and its height climbs 0.05 per tick over a
                    // 20-tick cycle before resetting.
                    double ang = Math.PI * 2 * i / 12.0 + gt * 0.05;
                    level.m_8767_(ParticleTypes.f_123748_,
                            center.f_82479_ + Math.cos(ang) * radius, center.f_82480_ + 0.3 + (gt % 20) * 0.05,
                            center.f_82481_ + Math.sin(ang) * radius, 1, 0.08, 0.15, 0.08, 0);
                }
            }
        } else if (pd.m_128471_("un_origin_gg_active")) {
            // Clearing the flag makes the next activation re-aim and restart from radius 2.
            pd.m_128379_("un_origin_gg_active", false);
        }

        // Thorn Prison aura.
        long[] prison = PRISONS.get(player.m_20148_());
        if (prison != null) {
            // Expiry removes the entry, and the area stops acting on that same tick.
            if (now >= prison[0]) {
                PRISONS.remove(player.m_20148_());
            } else {
                Vec3 center = new Vec3(Double.longBitsToDouble(prison[1]),
                        Double.longBitsToDouble(prison[2]), Double.longBitsToDouble(prison[3]));
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        new AABB(center.f_82479_ - 5.5, center.f_82480_ - 1.5, center.f_82481_ - 5.5,
                                 center.f_82479_ + 5.5, center.f_82480_ + 4.0, center.f_82481_ + 5.5),
                        e -> e != player && e.m_6084_() && !e.m_7307_(player))) {
                    // Entities carrying the barrier tag are skipped by both the wall push and the
                    // inner bind.
                    if (e.m_19880_().contains("un_origin.active.barrier")) continue;
                    double dist = e.m_20182_().m_82546_(center).m_165924_();
                    // The wall band runs from 3.6 to 5.5 blocks around the 4.5 ring of stakes;
                    // anything in the box corners beyond 5.5 is left alone.
                    if (dist > 3.6 && dist < 5.5) {
                        // thorns push them back inward at the wall
                        Vec3 inward = center.m_82546_(e.m_20182_());
                        Vec3 dir = new Vec3(inward.f_82479_, 0, inward.f_82481_).m_82541_();
                        e.m_20334_(dir.f_82479_ * 0.35, Math.max(e.m_20184_().f_82480_, 0.05), dir.f_82481_ * 0.35);
                        e.f_19864_ = true;
                        // Gated on world game time, not placement time, so a wall touch deals 1.5
                        // every 10 ticks.
                        if (now % 10 == 0) e.m_6469_(level.m_269111_().m_269075_(player), 1.5f);
                    } else if (dist <= 3.6 && now % 40 == 0) {
                        // Renewed every 40 ticks for 45, so the bind overlaps itself by 5 ticks
                        // and stays unbroken inside.
                        bind(e, 45, 3); // rooted (short refresh inside)
                    }
                }
                // thorns growing from the ground
                if (now % 6 == 0) {
                    // Particles appear at random angles on the 4.5 ring, at heights from 0 to 2.5
                    // above the center.
                    for (int i = 0; i < 6; i++) {
                        double ang = player.m_217043_().m_188500_() * Math.PI * 2;
                        level.m_8767_(ParticleTypes.f_123749_,
                                center.f_82479_ + Math.cos(ang) * 4.5,
                                center.f_82480_ + player.m_217043_().m_188500_() * 2.5,
                                center.f_82481_ + Math.sin(ang) * 4.5, 1, 0.1, 0.1, 0.1, 0);
                    }
                }
            }
        }
    }

    // Taking damage snaps the vine: the lash ends instantly.
    @SubscribeEvent
    public static void onVineHolderHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getAmount() <= 0.0f) return;
        if (player.m_19880_().contains("un_origin.vl_on")) {
            // Removing the tag is enough here; onPlayerTick sees the tag gone and clears the spawn
            // flag.
            player.m_20137_("un_origin.vl_on");
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                    "§2The vine snaps as you are struck!"), true);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // PRISONS lives only in memory, so a prison is dropped when its owner leaves instead of
        // staying until it expires.
        if (event.getEntity() instanceof ServerPlayer p) {
            PRISONS.remove(p.m_20148_());
        }
    }
}
