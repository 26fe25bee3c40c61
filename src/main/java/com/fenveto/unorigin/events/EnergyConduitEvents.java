package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.LassoEntity;
import com.fenveto.unorigin.entity.LinkEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handlers run on the Forge event bus and are registered by this annotation alone; every method
 * that handles events must stay static.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EnergyConduitEvents {

    /** Max simultaneous Aura Links per user. */
    private static final int MAX_LINKS = 2;
    /** Sneak-drain leaves the target at least this much aura — never drains them to zero. */
    private static final int DRAIN_FLOOR = 20;

    /**
     * Adds delta and clamps at 0, so a large negative delta empties the pool rather than making it
     * negative. Does nothing when the objective is missing.
     */
    private static void auraAdd(ServerPlayer player, int delta) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        sc.m_83402_(Math.max(0, sc.m_83400_() + delta));
    }

    /**
     * Reads 0 when the objective is missing, so every channel that pays upkeep stops at once.
     */
    private static int aura(ServerPlayer player) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    /** This owner's live Aura Links, nearby. */
    private static List<LinkEntity> linksOf(ServerPlayer player) {
        // Only links inside the player's box grown by 38 blocks, and owned by this player, are
        // found. Only these count toward MAX_LINKS or take part in channelling.
        return player.m_284548_().m_6443_(LinkEntity.class,
                player.m_20191_().m_82400_(38),
                l -> player.m_20148_().equals(l.getOwnerId()));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player per tick, on the server only, after the tick's own updates.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        CompoundTag pd = player.getPersistentData();

        // Returns early, so nothing below runs while the origin is inactive.
        if (!player.m_19880_().contains("un_origin.active.energy_conduit")) {
            // Origin inactive → clear any stray conduit input tags and the channel state.
            boolean stray = false;
            if (player.m_19880_().contains("un_origin.ec_transfer_on"))  { player.m_20137_("un_origin.ec_transfer_on");  stray = true; }
            if (player.m_19880_().contains("un_origin.ec_restore_on"))   { player.m_20137_("un_origin.ec_restore_on");   stray = true; }
            if (player.m_19880_().contains("un_origin.ec_control_on"))   { player.m_20137_("un_origin.ec_control_on");   stray = true; }
            if (stray || pd.m_128471_("un_origin_ec_channeling")) {
                pd.m_128379_("un_origin_ec_channeling", false);
                pd.m_128405_("un_origin_ec_restraint", 0);
            }
            return;
        }

        // ── PRIMARY: cast an Aura Link (lasso). Hold up to 2. ─────────────────
        if (player.m_19880_().contains("un_origin.ec_lasso_trigger")) {
            // The trigger tag is consumed at once, so one press acts on exactly one tick.
            player.m_20137_("un_origin.ec_lasso_trigger");
            List<LinkEntity> links = linksOf(player);

            // Explicit SNEAK + primary = sever the most recently placed Aura Link.
            if (player.m_6144_()) {
                auraAdd(player, 8);
                if (links.isEmpty()) {
                    player.m_5661_(Component.m_237113_("§bNo Aura Links to sever."), true);
                } else {
                    // Newest = highest entity id.
                    links.sort(Comparator.comparingInt(Entity::m_19879_));
                    LinkEntity newest = links.get(links.size() - 1);
                    LivingEntity t = newest.resolveTarget();
                    // Clears the target's link tag before the link is removed, so the target is
                    // not left marked.
                    if (t != null) t.m_20137_("un_origin.aura_linked");
                    newest.m_146870_();
                    player.m_5661_(Component.m_237113_("§bMost recent Aura Link severed."), true);
                }
            } else if (links.size() >= MAX_LINKS) {
                // At the cap: cast nothing and tell the player how to free a link.
                auraAdd(player, 8);
                player.m_5661_(Component.m_237113_(
                        "§c✖ All Aura Links in use §7(SNEAK-press to sever one)."), true);
            } else {
                Vec3 look = player.m_20154_();
                // Spawn point is 0.7 blocks ahead of the eyes along the look vector, and 0.15
                // lower. The lasso moves at 1.4 times the unit look vector.
                Vec3 pos = player.m_146892_().m_82549_(look.m_82490_(0.7)).m_82520_(0, -0.15, 0);
                LassoEntity lasso = new LassoEntity(ModEntities.LASSO.get(), level);
                lasso.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                lasso.configure(player.m_20148_(), look.m_82490_(1.4));
                level.m_7967_(lasso);
            }
        }

        // ── SECONDARY: Sustained Channel ─────────────────────────────────────
        boolean transfer = player.m_19880_().contains("un_origin.ec_transfer_on");
        boolean restore  = player.m_19880_().contains("un_origin.ec_restore_on");
        boolean control  = player.m_19880_().contains("un_origin.ec_control_on");

        if (!transfer && !restore && !control) {
            // Resetting here means the next sneak-control hold starts again at amplifier 1.
            if (pd.m_128451_("un_origin_ec_restraint") > 0) pd.m_128405_("un_origin_ec_restraint", 0);
            // Flows are reset only on the change from channelling to idle, not on every idle tick.
            if (pd.m_128471_("un_origin_ec_channeling")) {
                pd.m_128379_("un_origin_ec_channeling", false);
                // Rest all links when idle.
                for (LinkEntity link : linksOf(player)) link.setFlow(0);
            }
            return;
        }

        pd.m_128379_("un_origin_ec_channeling", true);
        // SNEAK switches each channel to its alternate mode.
        boolean sneakMode = player.m_6144_();
        List<LinkEntity> links = linksOf(player);
        if (links.isEmpty()) {
            // Limits the message to one tick in 40.
            if (player.f_19797_ % 40 == 0)
                player.m_5661_(Component.m_237113_("§bNo Aura Links to channel through."), true);
            return;
        }

        // Pulling (sneak with TRANSFER or RESTORE) draws from the targets and pays no upkeep.
        boolean pullMode = sneakMode && (transfer || restore);

        if (!pullMode) {
            // Channel upkeep: 1 aura every 10 ticks; nothing flows once your pool is empty.
            if (player.f_19797_ % 10 == 0) auraAdd(player, -1);
            // Checked after the upkeep step. A player at 1 aura on a multiple-of-10 tick drops to
            // 0 and nothing flows that tick.
            if (aura(player) <= 0) return;
        }

        if (transfer) {
            // Normal: feed a tethered player's aura from yours.
            // Sneak: pull aura from a tethered player, or a small trickle from a mob.
            for (LinkEntity link : links) {
                LivingEntity t = link.resolveTarget();
                if (t == null) continue;
                if (sneakMode) {
                    // Pull from a player's bar, never below DRAIN_FLOOR.
                    link.setFlow(-1);
                    if (player.f_19797_ % 10 == 0) {
                        if (t instanceof ServerPlayer enemy) {
                            int their = aura(enemy);
                            if (their > DRAIN_FLOOR) {
                                // Never takes more than the excess over the floor: at 21 aura this
                                // takes 1, and at 30 it takes 2.
                                int take = Math.min(2, their - DRAIN_FLOOR);
                                auraAdd(enemy, -take);
                                auraAdd(player, take);
                            } else if (player.f_19797_ % 40 == 0) {
                                player.m_5661_(Component.m_237113_(
                                        "§bTheir aura is too thin to draw from."), true);
                            }
                        } else {
                            // Mobs have no aura bar: bank a small trickle instead.
                            auraAdd(player, 1);
                            if (player.f_19797_ % 20 == 0) {
                                level.m_8767_(ParticleTypes.f_123809_,
                                        t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6, t.m_20189_(),
                                        3, 0.25, 0.3, 0.25, 0.4);
                            }
                        }
                    }
                } else {
                    // Feed a tethered player: 2 of your aura every 10 ticks while you have more than 15.
                    link.setFlow(1);
                    if (t instanceof ServerPlayer ap) {
                        if (player.f_19797_ % 10 == 0) {
                            // Checked once per link, so a second player link sees the already
                            // reduced pool. At 16 aura one transfer leaves 14 and stops the next.
                            if (aura(player) > 15) {
                                auraAdd(player, -2);
                                auraAdd(ap, 2);
                            }
                        }
                    }
                }
            }
        }

        if (restore) {
            // Normal: spend 4 aura to heal a hurt target by 2.
            // Sneak: heal yourself from a tethered player's aura, or by hurting a mob.
            for (LinkEntity link : links) {
                LivingEntity t = link.resolveTarget();
                if (t == null) continue;
                if (sneakMode) {
                    // Only while you are hurt; a player's aura is never drained below DRAIN_FLOOR.
                    link.setFlow(-1);
                    if (player.f_19797_ % 10 == 0) {
                        if (player.m_21223_() >= player.m_21233_()) {
                            if (player.f_19797_ % 40 == 0) player.m_5661_(
                                    Component.m_237113_("§bYou are already at full health."), true);
                            // Skips only this link. Other links are still visited on the same
                            // tick.
                            continue;
                        }
                        if (t instanceof ServerPlayer enemy) {
                            int their = aura(enemy);
                            if (their > DRAIN_FLOOR) {
                                auraAdd(enemy, -Math.min(3, their - DRAIN_FLOOR));
                                player.m_5634_(2);
                                level.m_8767_(ParticleTypes.f_123750_,
                                        player.m_20185_(), player.m_20186_() + 1.4, player.m_20189_(),
                                        1, 0.25, 0.2, 0.25, 0.0);
                            } else if (player.f_19797_ % 40 == 0) {
                                player.m_5661_(Component.m_237113_(
                                        "§bTheir aura is too thin to draw from."), true);
                            }
                        } else {
                            // Mobs have no aura bar: take a little of their health instead.
                            t.m_6469_(level.m_269111_().m_269425_(), 1.5f);
                            player.m_5634_(1.5f);
                            level.m_8767_(ParticleTypes.f_123750_,
                                    player.m_20185_(), player.m_20186_() + 1.4, player.m_20189_(),
                                    1, 0.25, 0.2, 0.25, 0.0);
                        }
                    }
                } else {
                    link.setFlow(1);
                    // Needs more than 4 aura: at 5 one heal leaves 1. Full-health targets cost
                    // nothing.
                    if (player.f_19797_ % 10 == 0 && aura(player) > 4 && t.m_21223_() < t.m_21233_()) {
                        auraAdd(player, -4);
                        t.m_5634_(2);
                        ServerLevel tl = player.m_284548_();
                        tl.m_8767_(ParticleTypes.f_123750_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.7,
                                t.m_20189_(), 1, 0.25, 0.2, 0.25, 0.0);
                    }
                }
            }
        }

        if (control) {
            // Normal: reel every link target toward you.
            // Sneak: restrain them with effects that grow the longer the hold lasts.
            if (!sneakMode) {
                for (LinkEntity link : links) {
                    LivingEntity t = link.resolveTarget();
                    if (t == null) continue;
                    link.setFlow(-1);
                    Vec3 pull = player.m_20182_().m_82520_(0, 0.5, 0)
                            .m_82546_(t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0))
                            .m_82490_(0.12); // gentle drift, not a yank
                    // Clamps the pull to 0.6 blocks per tick. At 10 blocks apart, 0.12 × 10 = 1.2
                    // is cut to 0.6; at 4 blocks, 0.48 passes unchanged.
                    if (pull.m_82553_() > 0.6) pull = pull.m_82541_().m_82490_(0.6);
                    // Keeps 40% of the target's current motion, so repeated pulls do not stack
                    // without limit.
                    t.m_20256_(t.m_20184_().m_82490_(0.4).m_82549_(pull));
                    t.f_19864_ = true;
                    t.f_19789_ = 0f; // no lethal drop while held
                }
                pd.m_128405_("un_origin_ec_restraint", 0);
            } else {
                int rt = pd.m_128451_("un_origin_ec_restraint") + 1;
                pd.m_128405_("un_origin_ec_restraint", rt);
                // Amplifier rises every 40 ticks of holding, up to 5; past 40 ticks a second effect is added.
                int amp = Math.min(5, 1 + rt / 40);
                // Short durations are renewed every tick while held, so the effects end soon after
                // the hold stops.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 2, false, false));
                for (LinkEntity link : links) {
                    LivingEntity t = link.resolveTarget();
                    if (t == null) continue;
                    link.setFlow(2);
                    // This cost sits inside the loop, so it is charged per resolved link, on top
                    // of the per-player upkeep.
                    if (player.f_19797_ % 8 == 0) auraAdd(player, -1);
                    t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, amp, false, false));
                    if (rt > 40) t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 12, 128, false, false));
                }
            }
        }
    }
}
