package com.fenveto.unorigin.events;

import java.util.Collection;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.threetag.palladium.condition.CooldownType;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.ability.AbilityUtil;

/**
 * "Trick Cooldown Reduction": abilities come back faster the higher the player's
 * trick stat is.
 *
 * <p>Each server tick, every ability instance the player has is inspected. A cooldown
 * that rose above last tick's value (and is above 1) is treated as a fresh cast; if the
 * ability uses a STATIC cooldown, that cooldown is multiplied down by
 * {@code reduction = TRICK_MAX_REDUCTION * (effective / 10)}, where
 * {@code effective = pot_trick * mult_trick}, capped at 10.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TrickCooldownEvents {

    /**
     * Maximum cooldown shrink at the cap (effective trick = 10).
     */
    public static final double TRICK_MAX_REDUCTION = 0.4;

    // Weak-keyed so abandoned ability instances don't accumulate.
    private static final WeakHashMap<AbilityInstance, Integer> PREV_CD = new WeakHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Example: effective 5 gives reduction 0.2, so a 100-tick cooldown becomes 80. At the cap,
        // 10, it becomes 60.
        double trickCurrent = PowerScalingEvents.statCurrent(player, "un_origin.pot_trick");
        double trickMult = PowerScalingEvents.statMultiplier(player, "un_origin.mult_trick");
        double effective = trickCurrent * trickMult;
        if (effective > 10.0) effective = 10.0;
        // A zero or negative stat gives reduction at most 0, and the check below then leaves
        // cooldowns untouched.
        double reduction = TRICK_MAX_REDUCTION * (effective / 10.0);

        Collection<AbilityInstance> instances;
        try {
            instances = AbilityUtil.getInstances(player);
        } catch (Throwable t) {
            return; // Be quiet if Palladium's API differs.
        }
        if (instances == null || instances.isEmpty()) return;

        for (AbilityInstance instance : instances) {
            if (instance == null) continue;
            int cd = instance.cooldown;
            // An instance not yet tracked counts as prev 0, so a cooldown already running when it
            // is first seen is shortened as well.
            Integer prevObj = PREV_CD.get(instance);
            int prev = prevObj == null ? 0 : prevObj;
            // A strictly-greater jump in a single tick is the signature of a fresh cast.
            boolean rose = cd > prev && cd > 1;
            // Only shorten STATIC cooldowns; other cooldown types are left alone.
            if (rose && reduction > 0) {
                CooldownType type = CooldownType.STATIC;
                try {
                    if (instance.getConfiguration() != null
                            && instance.getConfiguration().getCooldownType() != null)
                        type = instance.getConfiguration().getCooldownType();
                } catch (Throwable ignored) {
                    // If configuration's not reachable, fall back to treating this
                    // ability as STATIC and shorten normally below.
                }
                if (type == CooldownType.STATIC) {
                    // Floor rounds in the player's favor: with a 0.3 reduction, 7 ticks becomes 4.
                    int reduced = (int) Math.floor(cd * (1.0 - reduction));
                    if (reduced < 0) reduced = 0;
                    instance.cooldown = reduced;
                    cd = reduced; // remember the final value we just set, not the inflated one
                    try {
                        instance.syncState(player);
                    } catch (Throwable ignored) {
                        // Never let a sync hiccup crash the tick.
                    }
                }
            }
            // The stored value is the shortened one. The countdown that follows is then never a
            // rise, so each cast is reduced only once.
            PREV_CD.put(instance, cd);
        }
    }
}
