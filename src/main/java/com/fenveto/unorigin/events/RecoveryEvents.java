package com.fenveto.unorigin.events;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Recovery stat restores HP over time and shortens HARMFUL status effects
 * (anything categorized harmful). At Recovery of 10 the player regenerates
 * 1 HP per second and harmful effects wear off twice as fast.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RecoveryEvents {

    // ── tuning ────────────────────────────────────────────────────────────
    /** HP healed per second at Recovery 10. */
    public static final double  RECOVERY_MAX_HPS = 1.0;
    /** Ticks between heal and debuff-shortening passes. */
    private static final int     HEAL_INTERVAL    = 4;

    /**
     * Runs on the END phase for server players only. Recovery times its multiplier is capped at
     * 10, and nothing happens at 0 or below, so frac is always in (0, 1].
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;
        if (!player.m_6084_()) return;

        double recCurrent = PowerScalingEvents.statCurrent(player, "un_origin.pot_recovery");
        double recMult    = PowerScalingEvents.statMultiplier(player, "un_origin.mult_recovery");
        double effective  = recCurrent * recMult;
        // Recovery above 10 gives no further benefit.
        if (effective > 10.0) effective = 10.0;
        if (effective <= 0)   return;

        double frac = effective / 10.0;  // 0..1 normalized

        // ── passive HP regen (every HEAL_INTERVAL ticks) ──────────────────
        if ((player.f_19797_ % HEAL_INTERVAL) == 0) {
            if (player.m_21223_() < player.m_21233_()) {
                double healPerSecond = RECOVERY_MAX_HPS * frac;   // HP/sec at this Recovery level
                // Converts per-second healing to one 4-tick pass, e.g. Recovery 10 gives 1.0 * 4 /
                // 20 = 0.2 HP per pass, and Recovery 5 gives 0.1.
                double healPerInterval = healPerSecond * HEAL_INTERVAL / 20.0;
                if (healPerInterval > 0) {
                    player.m_5634_((float) healPerInterval);
                }
            }

            // ── shorten harmful effects ──────────────────────────────────
            // Each cycle, trim up to HEAL_INTERVAL extra ticks (scaled by Recovery)
            // from every harmful effect so it wears off faster.
            int extraTicks = (int) Math.round(HEAL_INTERVAL * frac); // extra ticks trimmed per cycle
            // round(4 * frac) is 0 below Recovery 1.25, so weak Recovery heals but never shortens
            // effects. At Recovery 10, 4 extra ticks per 4-tick cycle makes harmful effects end
            // twice as fast; at 5, 2 ticks makes them 1.5x as fast.
            if (extraTicks <= 0) return;
            shortenDebuffs(player, extraTicks);
        }
    }

    /**
     * The replacement keeps every field of the old instance except the shortened duration.
     */
    private static void shortenDebuffs(ServerPlayer player, int extraTicks) {
        // Collect debuffs first so we don't modify the list being iterated.
        List<MobEffectInstance> harmful = new ArrayList<>();
        for (MobEffectInstance inst : player.m_21220_()) {
            if (inst.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                harmful.add(inst);
            }
        }
        for (MobEffectInstance inst : harmful) {
            // Remove and re-add with shorter duration to actually reduce total time.
            // Infinite effects report a negative duration and cannot be shortened.
            if (inst.m_19557_() < 0) continue;
            int remaining = inst.m_19557_() - extraTicks;
            player.m_21195_(inst.m_19544_());
            // An effect with extraTicks or fewer ticks left is removed and not added back.
            if (remaining > 0) {
                player.m_7292_(new MobEffectInstance(
                        inst.m_19544_(),
                        remaining,
                        inst.m_19564_(),
                        inst.m_19571_(),
                        inst.m_19572_(),
                        inst.m_19575_()
                ));
            }
        }
    }
}
