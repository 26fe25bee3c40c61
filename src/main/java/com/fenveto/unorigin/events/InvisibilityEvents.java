/*
 * Runs a cloak driven by the player's tag set, with un_origin.invis_cloaked for the player's own
 * cloak and un_origin.invis_shared for one lent to an ally. The per-tick handler keeps m_6842_ and
 * a short f_19609_ effect in step with those tags, drains un_origin.aura on a drain tag, lends the
 * cloak along a ray on a trigger tag, and clears mob targets. A persistent counter,
 * un_origin_invis_distort, set to 20 by onAttack and lowered each tick, breaks the cloak briefly,
 * and onVisibility reads the same counter. Strength comes from the power_level score through
 * levelOf.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.group.GroupManager;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class InvisibilityEvents {

    /**
     * Score divided by 10 and clamped to 1–10; e.g. 45 gives 4.5 and 5 gives 1, and a missing
     * objective gives 1.
     */
    private static float levelOf(ServerPlayer p) {
        ServerScoreboard sb = p.f_8924_.m_129896_();
        Objective o = sb.m_83477_("power_level");
        if (o == null) return 1f;
        return Math.max(1f, Math.min(10f, sb.m_83471_(p.m_7755_().getString(), o).m_83400_() / 10f));
    }

    /**
     * Lowers aura by amount, not below 0; nothing happens when the un_origin.aura objective is
     * absent.
     */
    private static void drainAura(ServerPlayer p, int amount) {
        ServerScoreboard sb = p.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        Score s = sb.m_83471_(p.m_7755_().getString(), o);
        s.m_83402_(Math.max(0, s.m_83400_() - amount));
    }

    /**
     * A missing objective reads as 0, which makes the drain check in onPlayerTick end the cloak on
     * its first pass.
     */
    private static int auraOf(ServerPlayer p) {
        ServerScoreboard sb = p.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        return o == null ? 0 : sb.m_83471_(p.m_7755_().getString(), o).m_83400_();
    }

    /**
     * 1 below level 2, 2 from 2, 3 from 4, 4 from 7; e.g. 4.5 gives 3, which is shown in the
     * shared-cloak message.
     */
    private static int maxAllies(ServerPlayer p) {
        float L = levelOf(p);
        if (L >= 7) return 4;
        if (L >= 4) return 3;
        if (L >= 2) return 2;
        return 1;
    }

    /**
     * Samples points along m_20154_ from the eye every 0.5 blocks from 1 to range, 23 points for
     * range 12, and checks players in a 2-block cube around each; returns the first ally at the
     * nearest sample, or null.
     */
    private static LivingEntity rayAlly(ServerPlayer p, double range) {
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        for (double d = 1.0; d <= range; d += 0.5) {
            Vec3 pt = eye.m_82549_(look.m_82490_(d));
            for (Player t : p.m_284548_().m_6443_(Player.class,
                    new AABB(pt.f_82479_ - 1, pt.f_82480_ - 1, pt.f_82481_ - 1, pt.f_82479_ + 1, pt.f_82480_ + 1, pt.f_82481_ + 1),
                    e -> e != p && e.m_6084_())) {
                if (t instanceof ServerPlayer sp && isAlly(p, sp)) return t;
            }
        }
        return null;
    }

    /**
     * Allies share a GroupManager group by UUID or a faction.
     */
    private static boolean isAlly(ServerPlayer a, ServerPlayer b) {
        if (GroupManager.sameGroup(a.f_8924_, a.m_20148_(), b.m_20148_())) return true;
        if (GroupManager.sameFaction(a.f_8924_, a, b)) return true;
        return false;
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Only the player's own cloak halves the fall damage multiplier; a shared cloak does not.
        if (p.m_19880_().contains("un_origin.invis_cloaked")) {
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.5f);
        }
    }

    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // While the distort counter is positive the reduction is skipped, so a player who just
        // attacked is seen normally.
        if (p.getPersistentData().m_128451_("un_origin_invis_distort") > 0) return;
        if (p.m_19880_().contains("un_origin.invis_cloaked")
                || p.m_19880_().contains("un_origin.invis_shared")) {
            event.modifyVisibility(0.1);
        }
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer p)) return;
        if (p.m_19880_().contains("un_origin.invis_cloaked")
                || p.m_19880_().contains("un_origin.invis_shared")) {
            // Sets rather than adds, so each new hit restarts a 20-tick window.
            p.getPersistentData().m_128405_("un_origin_invis_distort", 20);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        long gt = level.m_46467_();

        CompoundTag data = player.getPersistentData();
        boolean cloaked = player.m_19880_().contains("un_origin.invis_cloaked");
        // Read before the decrement, so a value of 20 gives 20 flicker ticks.
        int distort = data.m_128451_("un_origin_invis_distort");
        boolean flick = distort > 0;
        if (flick) data.m_128405_("un_origin_invis_distort", distort - 1);

        if (cloaked) {
            // Flickering passes false to m_6842_ and removes f_19609_, with particles on every
            // fourth game tick.
            if (flick) {
                player.m_6842_(false);
                player.m_21195_(MobEffects.f_19609_);
                if (gt % 4 == 0)
                    level.m_8767_(ParticleTypes.f_123796_,
                            player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                            4, 0.25, 0.5, 0.25, 0.01);
            } else {
                // f_19609_ is added for 40 ticks only when absent, so it is re-added the tick
                // after it runs out rather than every tick.
                player.m_6842_(true);
                if (!player.m_21023_(MobEffects.f_19609_)) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 0, false, false));
                }
            }
        } else if (player.m_20145_() && !player.m_21023_(MobEffects.f_19609_)
                && data.m_128451_("un_origin_invis_was") == 1) {
            // Undoes m_6842_ only when un_origin_invis_was shows this handler set the cloak on an
            // earlier tick, and only after f_19609_ is gone.
            player.m_6842_(false);
            data.m_128405_("un_origin_invis_was", 0);
        }
        // Records the cloak for the branch above on later ticks.
        if (cloaked) data.m_128405_("un_origin_invis_was", 1);

        // ── aura drain — fine control ────────────────────────────────────────
        if (player.m_19880_().contains("un_origin.invis_drain_tick")) {
            player.m_20137_("un_origin.invis_drain_tick");
            // One aura per tick where game time is a multiple of 8 and the tag is present; with
            // the tag every tick, 100 aura lasts about 800 ticks.
            if (gt % 8 == 0) {                       // current drain rate
                drainAura(player, 1);
                // At 0 aura the cloak tag is passed to m_20137_ and m_6842_(false) applies at
                // once.
                if (auraOf(player) <= 0) {
                    player.m_20137_("un_origin.invis_cloaked");
                    player.m_6842_(false);
                    player.m_5661_(
                            Component.m_237113_("§7Your cloak fades as your aura empties..."), true);
                }
            }
        }

        // ── shared cloak ─────────────────────────────────────────────────────
        if (player.m_19880_().contains("un_origin.invis_shared_trigger")) {
            player.m_20137_("un_origin.invis_shared_trigger");
            // Searches up to 12 blocks along the view for an ally.
            LivingEntity at = rayAlly(player, 12.0);
            if (at instanceof ServerPlayer ally) {
                int cap = maxAllies(player);
                // 200 ticks plus 40 per level; e.g. 4.5 gives 380, stored on the ally as an
                // absolute game time that the ally's own tick checks.
                long dur = 200L + (long) (levelOf(player) * 40.0F);
                ally.getPersistentData().m_128356_("un_origin_shared_cloak_end", gt + dur);
                ally.m_20049_("un_origin.invis_shared");
                // Particle burst at the midpoint between the two players.
                Vec3 mid = player.m_20182_().m_82549_(ally.m_20182_()).m_82490_(0.5);
                level.m_8767_(ParticleTypes.f_123771_,
                        mid.f_82479_, mid.f_82480_ + 1, mid.f_82481_, 20, 0.6, 0.6, 0.6, 0.02);
                player.m_5661_(
                        Component.m_237113_("§b◈ Cloaked ally (up to " + cap + ")"), true);
                ally.m_5661_(
                        Component.m_237113_("§b◈ You have been cloaked"), true);
            } else {
                player.m_5661_(Component.m_237113_("§cNo ally in sight."), true);
            }
        }

        if (player.m_19880_().contains("un_origin.invis_shared")) {
            long end = data.m_128454_("un_origin_shared_cloak_end");
            // Comparing game time with the stored end needs no per-tick countdown on the ally.
            if (gt >= end) {
                player.m_20137_("un_origin.invis_shared");
                player.m_6842_(false);
                player.m_5661_(
                        Component.m_237113_("§7Your borrowed cloak fades."), true);
            } else {
                // Uses the same flicker rule as the player's own cloak, driven by this player's
                // distort counter.
                if (flick) {
                    player.m_6842_(false);
                    player.m_21195_(MobEffects.f_19609_);
                } else {
                    player.m_6842_(true);
                    if (!player.m_21023_(MobEffects.f_19609_)) {
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 0, false, false));
                    }
                }
            }
        }

        // ── mob retarget ─────────────────────────────────────────────────────
        boolean stealth = cloaked || player.m_19880_().contains("un_origin.invis_shared");
        // Mobs in the m_20191_ box grown by 24 whose m_5448_ is this player and whose m_20270_
        // exceeds 3 get m_6710_(null); closer mobs keep their target.
        if (stealth) {
            for (Mob m : level.m_6443_(
                    Mob.class,
                    player.m_20191_().m_82400_(24),
                    mb -> mb.m_5448_() == player)) {
                if (player.m_20270_(m) > 3) m.m_6710_(null);
            }
        }
    }
}
