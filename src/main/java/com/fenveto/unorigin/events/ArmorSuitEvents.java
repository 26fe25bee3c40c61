/*
 * Runs three armor-suit abilities for server players from trigger tags, and reduces incoming
 * damage while the suit is active. Each tag is removed on every tick it appears, but its ability
 * fires only when the active tag is present. BRACE stores an expiry game time per UUID in BRACING.
 * onHurt reads that time through bracing to halve damage and shove melee attackers, and
 * onPlayerTick draws stance particles and clears expired entries every 40 ticks. guardCrash and
 * plateShed act within the tick and keep no state.
 */
package com.fenveto.unorigin.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Armor suit abilities, driven by trigger tags while the suit is active.
 *
 * Three abilities:
 *   BRACE      — brief stance: damage you take is halved and direct melee
 *                attackers are shoved back; you are slowed while it lasts.
 *   PLATE CRASH — a lunge: the nearest foe in front of the player takes a light
 *                 hit, is slowed, weakened and knocked back, and loses any
 *                 pending ability triggers.
 *   SHEDDING   — shoves nearby foes back and grants the caster Speed and
 *                Resistance.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ArmorSuitEvents {

    /**
     * The brace window lasts 60 ticks of game time, the same length as the effect applied when
     * bracing begins.
     */
    private static final int BRACE_LEN = 60;
    /**
     * Applied after any source-based reduction, so the two stack.
     */
    private static final float BRACE_FACTOR = 0.5f;
    private static final double BRACE_SHOVE = 0.7;

    private static final double CRASH_LUNGE = 0.85;
    private static final float CRASH_DAMAGE = 1.0f;

    private static final double SHED_RADIUS = 3.5;
    private static final double SHED_PUSH = 0.9;

    /**
     * Maps a player UUID to the last game time, inclusive, at which bracing still applies.
     */
    private static final Map<UUID, Long> BRACING = new HashMap<>();

    private static boolean active(ServerPlayer player) {
        return player.m_19880_().contains("un_origin.active.armor_suit");
    }

    /**
     * The end is inclusive. If the trigger lands at now 1000, until is 1060 and bracing holds from
     * 1000 through 1060, which is 61 ticks. A missing entry means not bracing.
     */
    private static boolean bracing(ServerPlayer player, long now) {
        Long until = BRACING.get(player.m_20148_());
        return until != null && now <= until;
    }

    // ------------------------------------------------------------------
    //  PLATE CRASH — closest foe in the cone ahead.
    // ------------------------------------------------------------------
    private static void guardCrash(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.m_20154_();
        // The lunge follows look's horizontal parts scaled by 0.85, with a small 0.1 lift, and it
        // happens whether or not a foe is found.
        player.m_5997_(look.f_82479_ * CRASH_LUNGE, 0.1, look.f_82481_ * CRASH_LUNGE);
        player.f_19864_ = true;

        LivingEntity best = null;
        double bestDist = 999;
        // Searches the box grown by 3.0 and keeps the nearest entity whose direction from eye,
        // toward its mid-height, scores 0.6 or more against look.
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(3.0))) {
            if (e == player || !e.m_6084_()) continue;
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0)
                    .m_82546_(player.m_146892_()).m_82541_();
            if (look.m_82526_(to) < 0.6) continue;
            double d = e.m_20280_(player);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        // With nothing in the cone, a small puff of particles marks the miss and the method
        // returns.
        if (best == null) {
            level.m_8767_(ParticleTypes.f_123796_,
                    player.m_20185_() + look.f_82479_, player.m_20186_() + 1.0, player.m_20189_() + look.f_82481_,
                    2, 0.1, 0.1, 0.1, 0.01);
            return;
        }
        // Deals 1.0 damage, then applies one effect for 40 ticks at amplifier 2 and another for 60
        // ticks at amplifier 0.
        best.m_6469_(level.m_269111_().m_269075_(player), CRASH_DAMAGE);
        best.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2, false, true));
        best.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, false, true));
        // The knockback is horizontal, from the player outward, at 0.6 with 0.15 upward.
        Vec3 away = best.m_20182_().m_82546_(player.m_20182_());
        Vec3 flat = new Vec3(away.f_82479_, 0, away.f_82481_).m_82541_();
        best.m_5997_(flat.f_82479_ * 0.6, 0.15, flat.f_82481_ * 0.6);
        best.f_19864_ = true;

        // a struck player loses any ability triggers still pending
        if (best instanceof ServerPlayer struck) {
            // Iterates a copy so that removing tags does not change the set being looped over.
            // Every tag that starts with un_origin. and ends in _trigger is removed, for example
            // un_origin.ar_lash_trigger, which cancels that ability if the struck player's tick
            // has not consumed the tag yet.
            for (String tag : new ArrayList<String>(struck.m_19880_())) {
                if (tag.startsWith("un_origin.") && tag.endsWith("_trigger")) {
                    struck.m_20137_(tag);
                }
            }
        }

        level.m_8767_(ParticleTypes.f_123797_,
                best.m_20185_(), best.m_20186_() + 1.0, best.m_20189_(), 8, 0.3, 0.3, 0.3, 0.1);
        level.m_5594_(null, best.m_20183_(), SoundEvents.f_12057_,
                SoundSource.PLAYERS, 0.8f, 1.2f);
        player.m_5661_(Component.m_237113_("§7⚔ Staggered!"), true);
    }

    // ------------------------------------------------------------------
    //  SHEDDING
    // ------------------------------------------------------------------
    private static void plateShed(ServerPlayer player, ServerLevel level) {
        // Every living entity in the box grown by 3.5, except the player, is pushed outward 0.9
        // horizontally with 0.3 upward. One standing directly on the player is pushed along (1, 0,
        // 0).
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(SHED_RADIUS))) {
            if (e == player || !e.m_6084_()) continue;
            Vec3 away = e.m_20182_().m_82546_(player.m_20182_());
            Vec3 flat = new Vec3(away.f_82479_, 0, away.f_82481_);
            if (flat.m_82556_() < 0.01) flat = new Vec3(1, 0, 0);
            flat = flat.m_82541_();
            e.m_5997_(flat.f_82479_ * SHED_PUSH, 0.3, flat.f_82481_ * SHED_PUSH);
            e.f_19864_ = true;
        }
        // The caster gets two effects lasting 60 and 40 ticks, both at amplifier 0.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 0, false, true));
        level.m_8767_(new BlockParticleOption(
                        ParticleTypes.f_123794_, Blocks.f_50075_.m_49966_()),
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 40, 1.2, 0.8, 1.2, 0.15);
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(),
                player.m_20186_() + 0.8, player.m_20189_(), 12, 1.0, 0.4, 1.0, 0.05);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11668_,
                SoundSource.PLAYERS, 0.6f, 1.4f);
        player.m_5661_(Component.m_237113_("§7⚒ Plates shed and reforged."), true);
    }

    // ------------------------------------------------------------------
    //  PASSIVE: brace halves damage; barbed-plate counter-knockback.
    // ------------------------------------------------------------------
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only server players with the suit active get any reduction.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!active(player)) return;

        // reinforced plates: lighter falls and blasts
        if (event.getSource().m_269533_(DamageTypeTags.f_268415_)) {
            event.setAmount(event.getAmount() * 0.6f);
        } else if (event.getSource().m_269533_(DamageTypeTags.f_268549_)) {
            event.setAmount(event.getAmount() * 0.5f);
        }

        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // Bracing multiplies on top of the tag reduction, so a 10-point hit in the first tag
        // becomes 6 and then 3.
        if (!bracing(player, now)) return;

        event.setAmount(event.getAmount() * BRACE_FACTOR);

        // direct melee: knock the attacker back
        if (event.getSource().m_7640_() instanceof LivingEntity attacker
                && attacker == event.getSource().m_7639_()
                && attacker != player) {
            Vec3 away = attacker.m_20182_().m_82546_(player.m_20182_());
            Vec3 flat = new Vec3(away.f_82479_, 0, away.f_82481_);
            if (flat.m_82556_() < 0.01) flat = new Vec3(1, 0, 0);
            flat = flat.m_82541_();
            attacker.m_5997_(flat.f_82479_ * BRACE_SHOVE, 0.2, flat.f_82481_ * BRACE_SHOVE);
            attacker.f_19864_ = true;
            level.m_8767_(ParticleTypes.f_123797_,
                    player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 5, 0.3, 0.3, 0.3, 0.1);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11669_,
                    SoundSource.PLAYERS, 0.5f, 1.8f);
        }
    }

    // ------------------------------------------------------------------
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        UUID id = player.m_20148_();

        // Each tag is removed even while the suit is inactive, so a tag set while inactive is
        // discarded rather than saved for later.
        if (player.m_19880_().contains("un_origin.as_brace_trigger")) {
            player.m_20137_("un_origin.as_brace_trigger");
            if (active(player)) {
                // Writing now + BRACE_LEN replaces any earlier expiry, so bracing again restarts
                // the 60-tick window from now.
                BRACING.put(id, now + BRACE_LEN);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, BRACE_LEN, 3, false, true));
                player.m_5661_(Component.m_237113_("§7⚙ Braced."), true);
            }
        }

        // All three tags are checked in order, so brace, crash and shed can all fire in the same
        // tick.
        if (player.m_19880_().contains("un_origin.as_crash_trigger")) {
            player.m_20137_("un_origin.as_crash_trigger");
            if (active(player)) guardCrash(player, level);
        }

        if (player.m_19880_().contains("un_origin.as_shed_trigger")) {
            player.m_20137_("un_origin.as_shed_trigger");
            if (active(player)) plateShed(player, level);
        }

        // Stance particles follow game time, every 10 ticks, not the moment the brace began.
        if (now % 10 == 0 && bracing(player, now)) {
            level.m_8767_(new BlockParticleOption(
                            ParticleTypes.f_123794_, Blocks.f_50075_.m_49966_()),
                    player.m_20185_(), player.m_20186_() + 0.6, player.m_20189_(), 2, 0.35, 0.3, 0.35, 0.02);
        }
        // Expired entries stay until a 40-tick boundary. bracing already treats them as over, so
        // this step only trims the map.
        if (now % 40 == 0) {
            Long until = BRACING.get(id);
            if (until != null && now > until) BRACING.remove(id);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the brace entry, so a player who logs back in starts unbraced.
        if (event.getEntity() instanceof ServerPlayer p) BRACING.remove(p.m_20148_());
    }
}
