package com.fenveto.unorigin.events;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dizzy Punch.
 *
 * <ul>
 *   <li>While active, every direct melee hit stacks Wooze on the victim; the
 *       third stack within the stack lifetime bursts for extra damage plus
 *       status effects.</li>
 *   <li><b>Sucker Punch</b>: a short hop forward that strikes the nearest foe
 *       in front. A foe facing the caster takes a heavier hit and is dazed.</li>
 *   <li><b>Punch Drunk</b>: for 6s incoming direct melee damage is reduced and
 *       the attacker is dazed.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class DizzyPunchEvents {

    /**
     * Each caster tracks at most six victims at once.
     */
    private static final int MAX_VICTIMS = 6;
    private static final int WOOZE_STACKS = 3;
    /**
     * Every hit pushes expiry to now + 100, so each stack only needs to land within 100 ticks of
     * the previous one. For example, hits at 0, 90 and 180 burst.
     */
    private static final int WOOZE_LIFE = 100;        // 5s to build 3 stacks
    private static final int WEAVE_LEN = 120;         // 6s
    private static final int BURST_IMMUNE_LEN = 120;  // no repeat burst effects within this window

    /** caster uuid -> victim uuid -> [stacks, expireTick] */
    private static final Map<UUID, Map<UUID, long[]>> WOOZE = new HashMap<>();
    /** caster uuid -> weave expire tick */
    private static final Map<UUID, Long> WEAVING = new HashMap<>();
    /** victim uuid -> tick until which burst effects are skipped */
    private static final Map<UUID, Long> BURST_IMMUNE = new HashMap<>();

    private static boolean active(ServerPlayer player) {
        return player.m_19880_().contains("un_origin.dizzy_punch_active");
    }

    // ---------- Sucker Punch ----------

    /**
     * Hops the caster forward and hits the closest living entity inside a cone
     * ahead. A victim facing the caster takes more damage and, unless recently
     * burst, gets status effects.
     */
    private static void suckerSwing(ServerPlayer player, ServerLevel level, long now) {
        Vec3 look = player.m_20154_();
        // Short hop forward as the swing launches.
        player.m_5997_(look.f_82479_ * 0.55, 0.1, look.f_82481_ * 0.55);
        player.f_19864_ = true;

        LivingEntity best = null;
        double bestDist = 999;
        for (LivingEntity e : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(3.0))) {
            if (e == player || !e.m_6084_()) continue;
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(player.m_146892_());
            // Foes outside a cone of roughly 53° each side of the look direction (dot product 0.6)
            // are skipped.
            if (to.m_82541_().m_82526_(look) < 0.6) continue;
            double d = e.m_20280_(player);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        if (best == null) {
            level.m_8767_(ParticleTypes.f_123766_,
                player.m_20185_() + look.f_82479_, player.m_20186_() + 1.2, player.m_20189_() + look.f_82481_,
                1, 0, 0, 0, 0);
            return;
        }

        // A victim facing the caster fell for the feint: heavier hit plus effects.
        Vec3 victimLook = best.m_20252_(1.0f);
        Vec3 toPlayer = player.m_20182_().m_82546_(best.m_20182_()).m_82541_();
        // The victim counts as facing when its look is within about 60° of the direction to the
        // caster.
        boolean facing = victimLook.m_82526_(toPlayer) > 0.5;
        float dmg = facing ? 4.5f : 3.0f;
        best.m_6469_(level.m_269111_().m_269075_(player), dmg);
        if (facing) {
            long immune = BURST_IMMUNE.getOrDefault(best.m_20148_(), 0L);
            // A victim that has never burst has immunity 0 and always takes effects. Sucker Punch
            // and the burst share this map, so either one blocks the other's effects.
            if (now >= immune) {
                best.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, true));
                best.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0, false, true));
                // Sucker Punch grants a 100-tick window, shorter than the burst's 120.
                BURST_IMMUNE.put(best.m_20148_(), now + 100);
            }
            player.m_5661_(Component.m_237113_("§d✴ The feint sold!"), true);
        }

        level.m_8767_(ParticleTypes.f_123797_,
            best.m_20185_(), best.m_20186_() + 1.2, best.m_20189_(), 6, 0.25, 0.25, 0.25, 0.1);
        level.m_5594_(null, best.m_20183_(), SoundEvents.f_12314_,
            SoundSource.PLAYERS, 0.8f, 1.3f);
    }

    // ---------- Wooze stacking on hit ----------

    private static void woozeBurst(ServerPlayer attacker, LivingEntity victim,
                                   ServerLevel level, long now, LivingHurtEvent event) {
        // The burst adds a flat 2 to the hit that completes it, even while effects are suppressed.
        event.setAmount(event.getAmount() + 2.0f);
        long immune = BURST_IMMUNE.getOrDefault(victim.m_20148_(), 0L);
        if (now >= immune) {
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, true));
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, true));
            BURST_IMMUNE.put(victim.m_20148_(), now + BURST_IMMUNE_LEN);
        }
        level.m_8767_(ParticleTypes.f_123759_, victim.m_20185_(), victim.m_20186_() + 1.6,
            victim.m_20189_(), 5, 0.25, 0.15, 0.25, 0.02);
        level.m_8767_(ParticleTypes.f_123797_, victim.m_20185_(), victim.m_20186_() + 1.6,
            victim.m_20189_(), 4, 0.25, 0.15, 0.25, 0.05);
        level.m_5594_(null, victim.m_20183_(), SoundEvents.f_144243_,
            SoundSource.PLAYERS, 0.9f, 0.6f);
        attacker.m_5661_(Component.m_237113_("§d☆ Wooze burst!"), true);
    }

    @SubscribeEvent
    public static void onWooze(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        if (event.getSource().m_7640_() != attacker) return;
        if (!active(attacker)) return;
        LivingEntity victim = event.getEntity();
        if (victim == attacker) return;
        ServerLevel level = attacker.m_284548_();
        long now = level.m_46467_();

        Map<UUID, long[]> mine = WOOZE.computeIfAbsent(attacker.m_20148_(), k -> new HashMap<>());
        // Victim cap: refresh existing, refuse new once full.
        long[] rec = mine.get(victim.m_20148_());
        if (rec == null) {
            // With six tracked victims, a seventh gets no stack until an entry bursts, is culled,
            // or the caster logs out.
            if (mine.size() >= MAX_VICTIMS) return;
            rec = new long[]{0, 0};
            mine.put(victim.m_20148_(), rec);
        }
        // This fires only when the gap since the last hit exceeds WOOZE_LIFE; the stack then
        // restarts at 1 with this hit.
        if (now > rec[1]) rec[0] = 0; // stacks expired
        rec[0] += 1;
        rec[1] = now + WOOZE_LIFE;

        if (rec[0] >= WOOZE_STACKS) {
            // The record is removed before bursting, so the next hit on this victim starts a fresh
            // count.
            mine.remove(victim.m_20148_());
            woozeBurst(attacker, victim, level, now, event);
        }
    }

    // ---------- Punch Drunk weave mitigation ----------

    @SubscribeEvent
    public static void onWeaveGuard(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer weaver)) return;
        Long until = WEAVING.get(weaver.m_20148_());
        if (until == null) return;
        ServerLevel level = weaver.m_284548_();
        long now = level.m_46467_();
        // The guard still holds on the expiry tick itself.
        if (now > until) return;
        // Mitigate only direct hits from a living attacker.
        var src = event.getSource();
        if (!(src.m_7640_() instanceof LivingEntity attacker)) return;
        // Projectile hits fail this check, because the direct entity is not the owner.
        // Self-inflicted hits are also excluded.
        if (attacker != src.m_7639_() || attacker == weaver) return;
        // This is a 25% cut; for example, 8 damage becomes 6.
        event.setAmount(event.getAmount() * 0.75f);
        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, true));
        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 0, false, true));
        level.m_8767_(ParticleTypes.f_123796_, weaver.m_20185_(), weaver.m_20186_() + 1.0,
            weaver.m_20189_(), 3, 0.3, 0.2, 0.3, 0.01);
    }

    // ---------- Cast triggers + state upkeep ----------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        UUID id = player.m_20148_();

        if (player.m_19880_().contains("un_origin.dizzy_sucker_trigger")) {
            player.m_20137_("un_origin.dizzy_sucker_trigger");
            // The trigger is consumed even when the ability is off, so a request made while
            // inactive is dropped, not queued.
            if (active(player)) suckerSwing(player, level, now);
        }
        if (player.m_19880_().contains("un_origin.dizzy_weave_trigger")) {
            player.m_20137_("un_origin.dizzy_weave_trigger");
            if (active(player)) {
                // Recasting resets expiry to now + 120 rather than adding time.
                WEAVING.put(id, now + WEAVE_LEN);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, WEAVE_LEN, 0, false, true));
                player.m_5661_(Component.m_237113_("§d〜 Punch drunk..."), true);
            }
        }

        // Upkeep: weave aura every half-second.
        if (now % 10 == 0) {
            Long until = WEAVING.get(id);
            if (until != null && now <= until) {
                level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(),
                    player.m_20186_() + 0.4, player.m_20189_(), 1, 0.25, 0.1, 0.25, 0.005);
            }
        }
        // Upkeep: cull expired wooze stacks + weave/immune records (every 2s).
        if (now % 40 == 0) {
            // Each player culls only the wooze and weave records stored under its own UUID;
            // expired immunity records are culled for every victim.
            Map<UUID, long[]> mine = WOOZE.get(id);
            if (mine != null) {
                mine.entrySet().removeIf(e -> now > e.getValue()[1]);
                if (mine.isEmpty()) WOOZE.remove(id);
            }
            Long until = WEAVING.get(id);
            if (until != null && now > until) WEAVING.remove(id);
            BURST_IMMUNE.values().removeIf(bi -> now > bi);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            UUID id = p.m_20148_();
            WOOZE.remove(id);
            WEAVING.remove(id);
            BURST_IMMUNE.remove(id);
        }
    }
}
