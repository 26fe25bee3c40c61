package com.fenveto.unorigin.events;

import com.fenveto.unorigin.init.ModEffects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Early punch + required-branch abilities. Triggered/toggled by the entity tags
 * {@code un_origin.punch_haymaker_trigger} / {@code un_origin.stone_harden_trigger} /
 * {@code un_origin.regen_adrenaline_trigger} / {@code un_origin.heal_triage_trigger} /
 * {@code un_origin.stone_immovable} / {@code un_origin.regen_martyr} and others.
 *
 * <ul>
 *   <li><b>Punch / Haymaker</b> — armed 5s; next melee hit deals bonus damage and launches the target.</li>
 *   <li><b>Stone / Harden</b> — strong damage reduction window + reflect chip on hits from living attackers.</li>
 *   <li><b>Stone / Immovable</b> — while tagged: 25% damage reduction + heavy slow, no jumping (drains Aura over time).</li>
 *   <li><b>Regen / Adrenaline</b> — instant heal + short buff.</li>
 *   <li><b>Regen / Martyr</b> — while tagged: takes a slice of the damage dealt to the nearest
 *       player within 8 blocks (drains own Aura over time).</li>
 *   <li><b>Regen / Triage</b> — heal all other players within 6 blocks.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EarlyPowerEvents {

    private static final Map<UUID, Long> HAYMAKER_ARMED = new HashMap<>();
    private static final Map<UUID, Long> HARDENED = new HashMap<>();
    /**
     * Set only around the reflect and martyr hurt calls. Those calls fire this handler again, and
     * the flag stops the nested event from reflecting or redistributing, so damage never loops
     * between players.
     */
    private static boolean redirecting = false;
    /** Set around the Kick Axe's own hits, so they do not spend an armed punch. */
    private static boolean kicking = false;

    private static final Map<UUID, Long> GUARDBREAK_ARMED = new HashMap<>();
    private static final Map<UUID, Long> GUARD_BROKEN = new HashMap<>(); // shattered → take more

    private static final Map<UUID, Long> SPIN_ARMED = new HashMap<>();
    /** Anti-stunlock: end tick of DISORIENTED immunity (last apply + 290 ticks). */
    private static final Map<UUID, Long> DIZZY_IMMUNE = new HashMap<>();

    private static void drainAura(ServerPlayer player, int amount) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        // Clamped so Aura never goes below 0. A missing objective makes this a no-op.
        sc.m_83402_(Math.max(0, sc.m_83400_() - amount));
    }

    /** Power level from the power_level score divided by 10, clamped to 1..10. */
    private static float levelOf(ServerPlayer player) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("power_level");
        if (o == null) return 1.0F;
        // Float division keeps fractional levels. A missing objective or a score under 10 gives
        // level 1.
        float lvl = sb.m_83471_(player.m_7755_().getString(), o).m_83400_() / 10.0F;
        if (lvl < 1.0F) return 1.0F;
        if (lvl > 10.0F) return 10.0F;
        return lvl;
    }

    /**
     * Linear in level. A power_level score of 55 gives level 5.5, t = 0.5, so scale(3, 8) returns
     * 5.5.
     */
    private static float scale(ServerPlayer player, float min, float max) {
        float t = (levelOf(player) - 1.0F) / 9.0F; // 0 at L1 -> 1 at L10
        return min + (max - min) * t;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both phases, so this runs once per tick. Client-side players
        // are skipped below.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();

        // Arm punch haymaker (lasts 5s)
        if (player.m_19880_().contains("un_origin.punch_haymaker_trigger")) {
            player.m_20137_("un_origin.punch_haymaker_trigger");
            // 100 ticks is 5 seconds at 20 ticks per second. Re-triggering resets the window
            // rather than stacking it.
            HAYMAKER_ARMED.put(player.m_20148_(), now + 100L);
            player.m_5661_(Component.m_237113_("§6⚡ Haymaker armed!"), true);
        }

        // Arm Guard Break (next melee shatters the target's guard; 5s)
        if (player.m_19880_().contains("un_origin.punch_guardbreak_trigger")) {
            player.m_20137_("un_origin.punch_guardbreak_trigger");
            GUARDBREAK_ARMED.put(player.m_20148_(), now + 100L);
            player.m_5661_(Component.m_237113_("§c⚔ Guard Break armed!"), true);
        }

        // Arm Haymaker Spin (next melee applies nausea + loop-guarded disorientation; 5s)
        if (player.m_19880_().contains("un_origin.dizzy_spin_trigger")) {
            player.m_20137_("un_origin.dizzy_spin_trigger");
            SPIN_ARMED.put(player.m_20148_(), now + 100L);
            player.m_5661_(Component.m_237113_("§d⟳ Haymaker Spin armed!"), true);
        }

        // Heal Triage
        if (player.m_19880_().contains("un_origin.heal_triage_trigger")) {
            player.m_20137_("un_origin.heal_triage_trigger");
            float amt = scale(player, 3.0F, 8.0F);
            int healed = 0;
            for (ServerPlayer other : level.m_6907_()) {
                if (other == player || !other.m_6084_()) continue;
                // 36 is 6 blocks squared. The caster is excluded and still gets the effect below
                // when nobody was healed.
                if (other.m_20280_(player) <= 36.0) {
                    other.m_5634_(amt);
                    level.m_8767_(ParticleTypes.f_123750_,
                            other.m_20185_(), other.m_20186_() + 1.4, other.m_20189_(), 4, 0.3, 0.3, 0.3, 0.0);
                    healed++;
                }
            }
            player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 0, false, true));
            player.m_5661_(Component.m_237113_("§a✚ Triage: " + healed + " healed"), true);
        }

        // Stone Harden (80 ticks)
        if (player.m_19880_().contains("un_origin.stone_harden_trigger")) {
            player.m_20137_("un_origin.stone_harden_trigger");
            // Re-triggering while hardened restarts the 80-tick window.
            HARDENED.put(player.m_20148_(), now + 80L);
            player.m_5661_(Component.m_237113_("§7■ Hardened!"), true);
            level.m_8767_(ParticleTypes.f_123783_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 20, 0.4, 0.8, 0.4, 0.02);
        }

        // Regen Adrenaline
        if (player.m_19880_().contains("un_origin.regen_adrenaline_trigger")) {
            player.m_20137_("un_origin.regen_adrenaline_trigger");
            player.m_5634_(scale(player, 4.0F, 10.0F));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, 0, false, true));
            level.m_8767_(ParticleTypes.f_123750_,
                    player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 6, 0.4, 0.5, 0.4, 0.0);
        }

        // Stone Immovable: constant heavy slow, no jumping; drain 1 Aura every 20 ticks.
        if (player.m_19880_().contains("un_origin.stone_immovable")) {
            player.m_6858_(false);
            // The 8-tick duration is refreshed every tick, so the slow lapses shortly after the
            // tag is removed.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 9, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 8, 128, false, false)); // can't jump
            // World game time is shared, so every Immovable player drains on the same tick, once
            // per second.
            if (now % 20L == 0L) {
                drainAura(player, 1);
            }
        }

        // Regen Martyr: constant small Aura drain; the damage share is handled in onLivingHurt.
        if (player.m_19880_().contains("un_origin.regen_martyr")) {
            // Drains one Aura every 30 ticks, which is 1.5 seconds.
            if (now % 30L == 0L) {
                drainAura(player, 1);
            }
        }

        // Stone Kick Axe: heavy slam 2 blocks ahead — AoE burst damage + slow.
        if (player.m_19880_().contains("un_origin.kick_axe_trigger")) {
            player.m_20137_("un_origin.kick_axe_trigger");
            Vec3 look = player.m_20154_();
            // Only the horizontal look is used, so the strike point stays at foot height when
            // looking up or down.
            Vec3 center = player.m_20182_().m_82520_(look.f_82479_ * 2.0, 0.0, look.f_82481_ * 2.0);
            // The box is 5 blocks wide and deep. It reaches 1.5 below and 2.5 above the strike
            // point.
            AABB box = new AABB(center.f_82479_ - 2.5, center.f_82480_ - 1.5, center.f_82481_ - 2.5,
                    center.f_82479_ + 2.5, center.f_82480_ + 2.5, center.f_82481_ + 2.5);
            float dmg = scale(player, 5.0F, 11.0F);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                    e -> e != player && e.m_6084_())) {
                kicking = true;
                e.m_6469_(level.m_269111_().m_269075_(player), dmg);
                kicking = false;
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true));
            }
            // Strong impact at the strike point
            level.m_8767_(ParticleTypes.f_123766_,
                    center.f_82479_, center.f_82480_ + 0.6, center.f_82481_, 8, 1.2, 0.4, 1.2, 0.0);
            level.m_8767_(ParticleTypes.f_123797_,
                    center.f_82479_, center.f_82480_ + 0.4, center.f_82481_, 14, 1.4, 0.3, 1.4, 0.05);
        }

        // Stone Kick Sweep: push back and slow nearby targets in front of the player.
        if (player.m_19880_().contains("un_origin.kick_sweep_trigger")) {
            player.m_20137_("un_origin.kick_sweep_trigger");
            Vec3 look = player.m_20154_();
            List<LivingEntity> near = level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82377_(3.0, 1.2, 3.0),
                    e -> e != player && e.m_6084_());
            for (LivingEntity e : near) {
                Vec3 to = e.m_20182_().m_82546_(player.m_20182_());
                Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
                // Targets almost directly above or below have no usable direction. They skip the
                // front check and are pushed along the look vector.
                if (flat.m_82556_() > 0.01) {
                    double dot = flat.m_82541_().m_82526_(new Vec3(look.f_82479_, 0.0, look.f_82481_).m_82541_());
                    // A dot product below 0 means the target is more than 90 degrees from the
                    // horizontal look.
                    if (dot < 0.0) continue; // not in front
                }
                Vec3 push = flat.m_82556_() > 0.01
                        ? flat.m_82541_().m_82490_(0.42)
                        : look.m_82490_(0.42);
                e.m_20334_(push.f_82479_, 0.35, push.f_82481_);
                if (e instanceof ServerPlayer other) {
                    other.m_6858_(false);
                    // Player motion is handled client-side, so the new velocity has to be sent to
                    // that player's client.
                    other.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(e));
                }
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 2, false, true));
            }
            level.m_8767_(ParticleTypes.f_123766_,
                    player.m_20185_(), player.m_20186_() + 0.3, player.m_20189_(), 10, 1.6, 0.2, 1.6, 0.0);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Client-side hurt events are ignored.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();

        // Haymaker payoff (attacker side)
        if (!redirecting && !kicking && event.getSource().m_7640_() instanceof ServerPlayer attacker
                && event.getEntity() != attacker) {
            Long exp = HAYMAKER_ARMED.get(attacker.m_20148_());
            // The expiry tick is inclusive. An expired entry is only removed when its owner next
            // deals damage, or on logout.
            if (exp != null && now <= exp) {
                HAYMAKER_ARMED.remove(attacker.m_20148_());
                event.setAmount(event.getAmount() + scale(attacker, 8.0F, 16.0F));
                Vec3 look = attacker.m_20154_();
                LivingEntity target = event.getEntity();
                // Horizontal launch is 1.6 times the look direction, with a fixed upward 0.5.
                target.m_20334_(look.f_82479_ * 1.6, 0.5, look.f_82481_ * 1.6);
                if (target instanceof ServerPlayer other) {
                    // Sent so a player target's client actually receives the launch.
                    other.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(target));
                }
                level.m_8767_(ParticleTypes.f_123813_,
                        target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            } else if (exp != null) {
                HAYMAKER_ARMED.remove(attacker.m_20148_());
            }

            // Haymaker Spin payoff: nausea + loop-guarded disorientation
            Long spin = SPIN_ARMED.get(attacker.m_20148_());
            if (spin != null && now <= spin) {
                SPIN_ARMED.remove(attacker.m_20148_());
                LivingEntity tgt = event.getEntity();
                // Nausea is applied on every spin, without the immunity check.
                tgt.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, true));
                // Disorientation, loop-guarded so it can't be spun into stunlock:
                // apply only if off cooldown, then start the immunity window.
                Long imm = DIZZY_IMMUNE.get(tgt.m_20148_());
                // DISORIENTED lasts 50 ticks and immunity runs 290 ticks from application. That
                // leaves 240 ticks after it ends when a new spin cannot reapply it.
                if (imm == null || now > imm) {
                    tgt.m_7292_(new MobEffectInstance(
                            ModEffects.DISORIENTED.get(),
                            50, 0, false, true));
                    // Keyed by target UUID, so non-player targets get entries too. Logout cleanup
                    // never reaches those, so expired entries are culled here.
                    DIZZY_IMMUNE.values().removeIf(t -> now > t);
                    DIZZY_IMMUNE.put(tgt.m_20148_(), now + 290L);
                }
                level.m_8767_(ParticleTypes.f_123771_,
                        tgt.m_20185_(), tgt.m_20186_() + 1.6, tgt.m_20189_(), 10, 0.3, 0.3, 0.3, 0.02);
            } else if (spin != null) {
                SPIN_ARMED.remove(attacker.m_20148_());
            }

            // Guard Break payoff: disables a player target's shield + the target takes extra damage
            Long gb = GUARDBREAK_ARMED.get(attacker.m_20148_());
            if (gb != null && now <= gb) {
                GUARDBREAK_ARMED.remove(attacker.m_20148_());
                LivingEntity target = event.getEntity();
                if (target instanceof Player p) {
                    p.m_36384_(true); // cooldown the target's shield (if any)
                }
                // Any living target gets an entry, not only players; expired entries are culled here.
                GUARD_BROKEN.values().removeIf(t -> now > t);
                GUARD_BROKEN.put(target.m_20148_(), now + 100L); // 5s of increased damage taken
                level.m_8767_(ParticleTypes.f_123808_,
                        target.m_20185_(), target.m_20186_() + 1.1, target.m_20189_(), 12, 0.3, 0.4, 0.3, 0.1);
                attacker.m_5661_(Component.m_237113_("§cGuard shattered!"), true);
            } else if (gb != null) {
                GUARDBREAK_ARMED.remove(attacker.m_20148_());
            }
        }

        // Victim-side order matters. The Haymaker bonus is already added, Harden and Immovable cut
        // it next, and the martyr split uses the reduced amount.
        if (event.getEntity() instanceof ServerPlayer victim) {
            // Stone Harden: damage reduction + reflect chip to a living attacker
            Long hard = HARDENED.get(victim.m_20148_());
            if (hard != null) {
                if (now <= hard) {
                    // At level 1 the reduction is 0.6, so the victim takes 40%. At level 10 it is
                    // 0.85, so the victim takes 15%.
                    event.setAmount(event.getAmount() * (1.0F - scale(victim, 0.6F, 0.85F)));
                    if (!redirecting && event.getSource().m_7640_() instanceof LivingEntity melee
                            && melee != victim && melee.m_6084_()) {
                        redirecting = true;
                        // Fixed 1.5 damage regardless of the incoming amount or power level.
                        melee.m_6469_(level.m_269111_().m_269374_(victim), 1.5F);
                        redirecting = false;
                    }
                } else {
                    HARDENED.remove(victim.m_20148_());
                }
            }

            // Stone Immovable: constant 25% damage reduction
            if (victim.m_19880_().contains("un_origin.stone_immovable")) {
                event.setAmount(event.getAmount() * 0.75F);
            }

            // Regen Martyr: the nearest martyr takes a slice of the damage instead
            if (!redirecting && !victim.m_19880_().contains("un_origin.regen_martyr")) {
                ServerPlayer martyr = null;
                // Distances are squared: 64 is 8 blocks.
                double best = 64.0; // 8 blocks
                for (ServerPlayer other : level.m_6907_()) {
                    if (other == victim || !other.m_6084_()) continue;
                    if (!other.m_19880_().contains("un_origin.regen_martyr")) continue;
                    double distSq = other.m_20280_(victim);
                    // Using <= means that on an exact distance tie the later player in the list
                    // wins.
                    if (distSq <= best) { best = distSq; martyr = other; }
                }
                if (martyr != null) {
                    float orig = event.getAmount();
                    event.setAmount(orig * 0.7F); // victim takes 70%
                    redirecting = true;
                    // This nested hurt runs the martyr through Harden reduction, Immovable and
                    // guard-broken scaling. Reflect and redistribution are skipped because the
                    // flag is set.
                    martyr.m_6469_(level.m_269111_().m_269425_(), orig * 0.3F); // martyr takes 30%
                    redirecting = false;
                    level.m_8767_(ParticleTypes.f_123750_,
                            martyr.m_20185_(), martyr.m_20186_() + 1.4, martyr.m_20189_(), 2, 0.2, 0.2, 0.2, 0.0);
                }
            }
        }

        // Guard-broken target takes increased damage
        Long broken = GUARD_BROKEN.get(event.getEntity().m_20148_());
        if (broken != null) {
            if (now <= broken) {
                event.setAmount(event.getAmount() * 1.25F);
            } else {
                GUARD_BROKEN.remove(event.getEntity().m_20148_());
            }
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears only this player's own entries. Immunity or guard-broken entries held for mobs
        // stay in the maps until culled after they expire.
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            HAYMAKER_ARMED.remove(id);
            HARDENED.remove(id);
            GUARDBREAK_ARMED.remove(id);
            GUARD_BROKEN.remove(id);
            SPIN_ARMED.remove(id);
            DIZZY_IMMUNE.remove(id);
        }
    }
}
