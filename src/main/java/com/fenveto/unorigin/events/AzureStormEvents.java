/*
 * Runs the Azure Storm form's four abilities each server tick per player, and halves fall damage
 * while the form is active. Each ability starts when a one-shot trigger tag is found on the
 * player; the tag is removed, and state is then kept in a second tag (storm, flight), in the
 * static LANCE or GUARD maps keyed by the player's string id, or in the player's persistent data.
 * The tornado and flight cost 6 aura from a scoreboard objective and stay active only while the
 * form tag is present and aura is above zero. Within one tick, storm, guard, flight and lance are
 * handled in that fixed order.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.TornadoEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.settings.AuraColor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * AZURE STORM abilities:
 *
 *   • TORNADO. Summon a wind vortex and hover while it flings nearby mobs.
 *   • AURA GUARD. Push back mobs and projectiles in front of you, then hold
 *             a wind wall that keeps turning projectiles around.
 *   • FLY. Toggle flight (double-tap jump to move) while aura lasts.
 *             Losing it grants slow falling.
 *   • TEMPEST. A piercing wind lance that launches the mobs it hits.
 *
 * Fall damage is halved while the form is active.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AzureStormEvents {

    /**
     * Base colour given to AuraColor.dust along with the player for every dust particle drawn
     * here.
     */
    private static final Vector3f STORM_BLUE = new Vector3f(0.31f, 0.66f, 0.91f);

    /** cid -> [x, y, z, dx, dy, dz, ttl] live tempest bolt. */
    private static final Map<String, double[]> LANCE = new HashMap<>();
    /** >0 while an aura guard is raised - ticks down to zero to then destroy itself */
    private static final Map<String, Integer> GUARD = new HashMap<>();

    /**
     * Adds a signed amount to the player's score in the "un_origin.aura" objective, keyed by the
     * player's name; if that objective does not exist, nothing happens. Example: aura 4 plus -6 is
     * stored as 0.
     */
    private static void auraAdd(ServerPlayer p, int amount) {
        ServerScoreboard sb = p.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        Score sc = sb.m_83471_(p.m_7755_().getString(), o);
        sc.m_83402_(Math.max(0, sc.m_83400_() + amount)); // never goes below zero aura
    }
    /**
     * Reads the same score that auraAdd writes. It returns 0 when the objective is missing, so
     * every aura-gated ability then shuts off.
     */
    private static int aura(ServerPlayer p) {
        ServerScoreboard sb = p.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return 0;
        return sb.m_83471_(p.m_7755_().getString(), o).m_83400_();
    }

    /** Flight toggle — but creative/spectator managed flight is left alone. */
    private static void setFlight(ServerPlayer p, boolean on) {
        // Enabling is always applied. Disabling is skipped for creative-like players, and it is
        // also skipped when the flag is already clear, so repeated off calls do not reapply the
        // 80-tick (4 second) effect.
        boolean creativeLike = p.m_7500_() || p.m_5833_();
        if (on) {
            if (!p.m_150110_().f_35936_) {
                p.m_150110_().f_35936_ = true;
                p.m_6885_();
            }
        } else if (!creativeLike && p.m_150110_().f_35936_) {
            p.m_150110_().f_35936_ = false;
            p.m_150110_().f_35935_ = false;
            p.m_6885_();
            
            p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 80, 0, false, false)); // slow falling after losing flight
            
        }
    }

    /**
     * Handles only the END phase on the server side. cid keys the LANCE and GUARD maps, and pd
     * keeps the flight state from the previous tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;

        ServerLevel level = p.m_284548_();
        String cid = p.m_20149_();
        CompoundTag pd = p.getPersistentData();
        boolean active = p.m_19880_().contains("un_origin.active.azure_storm");

        // passive jump boost while the form is active
        
        if (active && p.f_19797_ % 30 == 0) {
            // A 40-tick effect refreshed every 30 ticks overlaps by 10 ticks, so the jump boost
            // never lapses while the form is active.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 40, 0, true, false));
        }

        // TORNADO — summon a wind vortex

        if (p.m_19880_().contains("un_origin.as_storm_trigger")) {
            // The trigger tag is removed before it is acted on, so one trigger toggles the storm
            // once; a second trigger turns it off at no cost.
            p.m_20137_("un_origin.as_storm_trigger");
            if (p.m_19880_().contains("un_origin.as_storm_on")) {
                p.m_20137_("un_origin.as_storm_on");
                p.m_5661_(Component.m_237113_("§bThe storm dies down."), true);
            } else {
                // Turning the storm on costs 6 aura and does not check aura first. If this leaves
                // 0, the check below ends the storm in the same tick with the collapse message.
                auraAdd(p, -6);
                p.m_20049_("un_origin.as_storm_on");
                // A tornado entity is spawned at the player's feet with the player as owner. The
                // hover and fling effects below come from this handler, not from the entity.
                TornadoEntity tor = new TornadoEntity(ModEntities.TORNADO.get(), level);
                tor.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
                tor.setOwnerId(p.m_20148_());
                level.m_7967_(tor);
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_11886_, SoundSource.PLAYERS, 0.5f, 1.3f);
            }
        }
        if (p.m_19880_().contains("un_origin.as_storm_on")) {
            // Checked every tick, so the storm ends as soon as the form is lost or aura reaches
            // zero.
            if (active && aura(p) > 0) {
                // Hovering — no horizontal drift and no upward motion
                p.m_20334_(0, Math.min(0, p.m_20184_().f_82480_), 0);
                // Flags the velocity change so the hover just set reaches the client.
                p.f_19864_ = true;
                p.m_6858_(false);

                // The query box is the player's box grown by 5, so its corners reach farther than
                // 5; the distance check below trims it to a radius of 5.
                double radius = 5.0;

                // Every 8 ticks, damage nearby mobs and push them outward
                if (p.f_19797_ % 8 == 0) {
                    // Skips the player and allies. Each listed mob takes 1.5 damage every 8 ticks.
                    for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(radius),
                            en -> en != p && en.m_6084_() && !en.m_7307_(p))) {
                        if (e.m_20270_(p) > radius) continue;
                        e.m_6469_(level.m_269111_().m_269075_(p), 1.5f);
                        Vec3 away = e.m_20182_().m_82546_(p.m_20182_());
                        Vec3 dir = new Vec3(away.f_82479_, 0, away.f_82481_);
                        // A mob almost straight above or below the player has no usable horizontal
                        // direction and is pushed along +x instead.
                        dir = dir.m_82556_() < 0.01 ? new Vec3(1, 0, 0) : dir.m_82541_();
                        // Entities whose m_21233_ value is at most 20 are lifted 0.45; others get
                        // 0.15. The lift is added to the current velocity along with a 0.5 outward
                        // push.
                        double lift = e.m_21233_() <= 20f ? 0.45 : 0.15;
                        e.m_20256_(e.m_20184_().m_82520_(dir.f_82479_ * 0.5, lift, dir.f_82481_ * 0.5));
                        e.f_19864_ = true;
                    }
                }

                // Turn back nearby projectiles, each only once
                for (Entity pr : level.m_6249_(p, p.m_20191_().m_82400_(radius),
                        en -> en instanceof Projectile proj && proj.m_19749_() != p && en.m_6084_())) {
                    // The tag marks a projectile as already turned, so it is not reversed again on
                    // later ticks and does not bounce back and forth. Projectiles owned by the
                    // player are excluded by the filter.
                    if (pr.m_19880_().contains("un_origin_deflected")) continue;
                    pr.m_20049_("un_origin_deflected");
                    pr.m_20256_(pr.m_20184_().m_82490_(-0.8));
                    pr.f_19864_ = true;
                }

                if (p.f_19797_ % 2 == 0) {
                    // On even ticks one dust and one extra particle are placed at a random angle,
                    // 1 to 4 blocks out and 0 to 4 blocks up; the second is offset 1.5 radians and
                    // drawn at half the height.
                    double ang = p.m_217043_().m_188500_() * Math.PI * 2, r = 1.0 + p.m_217043_().m_188500_() * 3.0;
                    double h = p.m_217043_().m_188500_() * 4.0;
                    level.m_8767_(new DustParticleOptions(AuraColor.dust(p, STORM_BLUE), 0.8f), p.m_20185_() + Math.cos(ang) * r, p.m_20186_() + h, p.m_20189_() + Math.sin(ang) * r, 1, 0.1, 0.1, 0.1, 0.0);
                    level.m_8767_(ParticleTypes.f_123796_, p.m_20185_() + Math.cos(ang + 1.5) * r, p.m_20186_() + h * 0.5, p.m_20189_() + Math.sin(ang + 1.5) * r, 1, 0.1, 0.05, 0.1, 0.01);
                }

                if (p.f_19797_ % 60 == 0) {
                    level.m_5594_(null, p.m_20183_(), SoundEvents.f_11886_, SoundSource.PLAYERS, 0.35f, 1.2f);
                }
            } else {
                // Reached when the storm tag is present but the form is gone or aura is 0. Only
                // the tag is removed here.
                p.m_20137_("un_origin.as_storm_on");
                p.m_5661_(Component.m_237113_("§bThe storm collapses §7- aura depleted."), true);
            }
        }

        // AURA GUARD — fling mobs/projectiles in front of the player, then hold a wind wall

        if (p.m_19880_().contains("un_origin.as_guard_trigger")) {
            p.m_20137_("un_origin.as_guard_trigger");
            Vec3 look = p.m_20154_();
            p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 1, false, false)); // Resistance II
            // The target point is the entity's mid-height measured from the player's eye; it must
            // be within 5.5 and have a dot product with the look vector of at least 0.3, which is
            // a cone of about 72 degrees.
            for (Entity e : level.m_6249_(p, p.m_20191_().m_82400_(5.0), en -> en.m_6084_())) {
                Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(p.m_146892_());
                if (to.m_82553_() > 5.5 || to.m_82541_().m_82526_(look) < 0.3) continue;
                if (e instanceof Projectile) {
                    e.m_20256_(e.m_20184_().m_82490_(-0.6));
                    e.f_19864_ = true;
                } else if (e instanceof LivingEntity le && !le.m_7307_(p)) {
                    Vec3 away = to.m_82541_();
                    le.m_6469_(level.m_269111_().m_269075_(p), 0.5f);
                    // Velocity is replaced, not added. Looking level at a mob gives y = max(0.25,
                    // 0.2) = 0.25, and a target up the slope with away.y 0.5 gets 0.4.
                    le.m_20334_(away.f_82479_ * 1.2, Math.max(0.25, away.f_82480_ * 0.4 + 0.2), away.f_82481_ * 1.2);
                    le.f_19864_ = true;
                }
            }
            for (int i = 0; i < 16; i++) {
                // a runs from -1.1 to 1.1 in 15 steps. Each of the 16 points is 1.6 ahead and
                // a*1.6 to the side, so the arc spans about ±1.76 blocks.
                double a = -1.1 + 2.2 * i / 15.0;
                Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
                // Looking straight up or down gives no horizontal heading, so +z is used.
                flat = flat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : flat.m_82541_();
                Vec3 perp = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
                Vec3 p_ = p.m_146892_().m_82549_(flat.m_82490_(1.6)).m_82549_(perp.m_82490_(a * 1.6));
                level.m_8767_(new DustParticleOptions(AuraColor.dust(p, STORM_BLUE), 1.0f), p_.f_82479_, p_.f_82480_ - 0.6 + p.m_217043_().m_188500_() * 1.4, p_.f_82481_, 2, 0.08, 0.3, 0.08, 0.0);
            }
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1f, 1.4f);

            // keep the wind wall up for 24 ticks

            GUARD.put(cid, 24);
        }
        // The guard runs for the ticks with values 24 through 1, which is 24 ticks, and the entry
        // is removed once it reads 0. Losing the form removes it at once.
        Integer guard = GUARD.get(cid);
        if (guard != null) {
            if (guard > 0 && active) {
                GUARD.put(cid, guard - 1);
                Vec3 gLook = p.m_20154_();
                Vec3 gFlat = new Vec3(gLook.f_82479_, 0, gLook.f_82481_);
                gFlat = gFlat.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : gFlat.m_82541_();
                Vec3 gPerp = new Vec3(-gFlat.f_82481_, 0, gFlat.f_82479_);
                // The spin grows with elapsed ticks: 0 on the trigger tick, 6.3 when guard reads
                // 10. It drives both the wobble and the vertical sweep of the wall.
                double spin = (24 - guard) * 0.45;
                for (int k = 0; k < 7; k++) {
                    // Seven columns run from a = -1.05 to 1.05, placed 1.9 ahead of the current
                    // look and up to about ±2 blocks to the side, so the wall turns with the
                    // player.
                    double a = -1.05 + 2.1 * k / 6.0;
                    double wobble = Math.sin(spin + k * 1.7) * 0.25;
                    Vec3 pcol = p.m_146892_().m_82549_(gFlat.m_82490_(1.9 + wobble)).m_82549_(gPerp.m_82490_(a * 1.9));
                    // The height cycles through [-1.1, 1.1). Each column is phased by k, so the
                    // particles climb at staggered heights.
                    double h = ((spin * 0.7 + k * 0.9) % 2.2) - 1.1;
                    level.m_8767_(new DustParticleOptions(AuraColor.dust(p, STORM_BLUE), 1.1f), pcol.f_82479_, pcol.f_82480_ + h, pcol.f_82481_, 1, 0.06, 0.12, 0.06, 0.0);
                    if (k % 2 == 0) level.m_8767_(ParticleTypes.f_123796_, pcol.f_82479_, pcol.f_82480_ - h * 0.6, pcol.f_82481_, 1, 0.08, 0.1, 0.08, 0.005);
                }
                // Runs at guard 24, 21, …, 3, which is 8 sweeps. Unlike the tornado there is no
                // per-projectile tag, so a projectile still in the cone can be reversed again.
                if (guard % 3 == 0) {
                    for (Entity pr : level.m_6249_(p, p.m_20191_().m_82400_(4.0), en -> en instanceof Projectile proj && proj.m_19749_() != p && en.m_6084_())) {
                        Vec3 to = pr.m_20182_().m_82546_(p.m_146892_());
                        // Uses a tighter radius (4.5) and a wider cone (dot 0.2, about 78 degrees)
                        // than the initial push.
                        if (to.m_82553_() > 4.5 || to.m_82541_().m_82526_(gLook) < 0.2) continue;
                        pr.m_20256_(pr.m_20184_().m_82490_(-0.6));
                        pr.f_19864_ = true;
                    }
                }
            } else {
                GUARD.remove(cid);
            }
        }

        // FLIGHT — toggle; staying aloft needs the form active and some aura left.

        if (p.m_19880_().contains("un_origin.as_fly_trigger")) {
            p.m_20137_("un_origin.as_fly_trigger");
            if (p.m_19880_().contains("un_origin.as_fly_on")) {
                p.m_20137_("un_origin.as_fly_on");
                setFlight(p, false);
                p.m_5661_(Component.m_237113_("§bThe winds set you down."), true);
            } else {
                // Only turning flight on costs aura; turning it off is free.
                auraAdd(p, -6);
                p.m_20049_("un_origin.as_fly_on");
                setFlight(p, true);
                p.m_5661_(Component.m_237113_("§bThe winds carry you §7- double-tap jump to ride them."), true);
            }
        }

        // flight maintenance

        boolean flying = p.m_19880_().contains("un_origin.as_fly_on");
        if (flying) {
            if (active && aura(p) > 0) {
                // Re-asserted every tick, so the permission comes back if anything else clears it
                // while the tag stays.
                setFlight(p, true);
                // f_19789_ is zeroed every tick while flying.
                p.f_19789_ = 0;
                // Trail particles appear only while f_35935_ is set, on even ticks, and circle at
                // radius 0.7 with an angle taken from the tick count.
                if (p.m_150110_().f_35935_ && p.f_19797_ % 2 == 0) {
                    double ang = p.f_19797_ * 0.5 % (Math.PI * 2);
                    level.m_8767_(new DustParticleOptions(AuraColor.dust(p, STORM_BLUE), 0.7f), p.m_20185_() + Math.cos(ang) * 0.7, p.m_20186_() - 0.4, p.m_20189_() + Math.sin(ang) * 0.7, 1, 0.05, 0.1, 0.05, 0.0);
                    level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() - 0.5, p.m_20189_(), 1, 0.15, 0.05, 0.15, 0.01);
                }
            } else {
                p.m_20137_("un_origin.as_fly_on");
                setFlight(p, false);
                p.m_5661_(Component.m_237113_("§bThe winds fail §7- aura depleted."), true);
            }
        } else if (pd.m_128471_("un_origin_as_was_flying")) {
            // Catches the fly tag disappearing without the toggle. After a normal toggle-off the
            // flag is already clear, so this second call does nothing.
            setFlight(p, false);
        }
        // Stored after every tick so the branch above sees the previous tick's state.
        pd.m_128379_("un_origin_as_was_flying", flying);

        // TEMPEST - piercing wind lance that flies for 18 ticks or until it hits a block

        if (p.m_19880_().contains("un_origin.as_lance_trigger")) {
            p.m_20137_("un_origin.as_lance_trigger");
            Vec3 look = p.m_20154_();
            Vec3 start = p.m_146892_().m_82549_(look.m_82490_(1.0));
            // Only one bolt per player. A new trigger replaces any bolt still flying, and its
            // start is 1 block ahead of the eye.
            LANCE.put(cid, new double[]{start.f_82479_, start.f_82480_, start.f_82481_, look.f_82479_, look.f_82480_, look.f_82481_, 18});
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 0.9f, 1.5f);
        }
        double[] lance = LANCE.get(cid);
        if (lance != null) {
            // Moves 1.6 blocks per tick along the unit look vector captured at cast time.
            lance[0] += lance[3] * 1.6;
            lance[1] += lance[4] * 1.6;
            lance[2] += lance[5] * 1.6;
            // The TTL drops before the check, so a fresh bolt (18) is drawn at TTL 17 down to 1,
            // which is 17 steps reaching 27.2 blocks past the start.
            lance[6] -= 1;
            Vec3 at = new Vec3(lance[0], lance[1], lance[2]);
            // The bolt also ends when the block at its new position has a non-empty shape, so it
            // stops at the first solid block it reaches.
            if (lance[6] <= 0 || !level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_)).m_60812_(level, BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_)).m_83281_()) {
                LANCE.remove(cid);
            } else {
                double spin = level.m_46467_() * 1.3;
                Vec3 lDir = new Vec3(lance[3], lance[4], lance[5]);
                // The side vector is the direction crossed with world up, with +x used when firing
                // straight up or down. lUp completes the frame so the ring lies across the flight
                // path.
                Vec3 lSide = lDir.m_82537_(new Vec3(0, 1, 0));
                lSide = lSide.m_82556_() < 0.01 ? new Vec3(1, 0, 0) : lSide.m_82541_();
                Vec3 lUp = lDir.m_82537_(lSide).m_82541_();
                for (int k = 0; k < 5; k++) {
                    // Five points 72 degrees apart at radius 0.75, turned by game time * 1.3, so
                    // the ring spins as it travels.
                    double a = spin + k * ((Math.PI * 2) / 5);
                    Vec3 ring = lSide.m_82490_(Math.cos(a) * 0.75).m_82549_(lUp.m_82490_(Math.sin(a) * 0.75));
                    level.m_8767_(new DustParticleOptions(AuraColor.dust(p, STORM_BLUE), 1.0f), at.f_82479_ + ring.f_82479_, at.f_82480_ + ring.f_82480_, at.f_82481_ + ring.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
                }
                level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.2, 0.2, 0.2, 0.03);
                // Adds the extra particle at TTL 16, 12, 8 and 4.
                if ((int) lance[6] % 4 == 0) {
                    level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.1, 0.1, 0.1, 0.0);
                }
                // Hits each mob in reach at most once every 15 ticks.
                for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(at.f_82479_ - 1.8, at.f_82480_ - 1.8, at.f_82481_ - 1.8, at.f_82479_ + 1.8, at.f_82480_ + 1.8, at.f_82481_ + 1.8), en -> en != p && en.m_6084_() && !en.m_7307_(p))) {
                    // The hit time is stored on the victim under one shared key, so the 15-tick
                    // cooldown covers bolts from all players. Example: hit at game time 100, no
                    // lance hit again until 115.
                    long lastHit = e.getPersistentData().m_128454_("un_origin_as_hit");
                    if (level.m_46467_() - lastHit < 15) continue;
                    e.getPersistentData().m_128356_("un_origin_as_hit", level.m_46467_());
                    e.m_6469_(level.m_269111_().m_269075_(p), 6.0f);
                    // Velocity is replaced with the bolt's horizontal direction * 1.3 and an
                    // upward 0.85, then Levitation adds more lift.
                    e.m_20334_(lance[3] * 1.3, 0.85, lance[5] * 1.3);
                    e.f_19864_ = true;
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 35, 1, false, false)); // Levitation II
                }
            }
        }
    }

    // Halve fall damage while the form is active.

    @SubscribeEvent
    public static void onFall(LivingHurtEvent event) {
        // Only acts on the server and only for players who have the form tag.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (!p.m_19880_().contains("un_origin.active.azure_storm")) return;
        // Only damage whose source is in this DamageTypeTags tag is scaled, for example 8 becomes
        // 4. Other damage passes through unchanged.
        if (event.getSource().m_269533_(net.minecraft.tags.DamageTypeTags.f_268549_)) {
            event.setAmount(event.getAmount() * 0.5f);
            return;
        }
    }
}
