/*
 * Applies Synthetics passives from two server-side hooks, each gated by the synthetics config
 * switch and a per-ability tag on the player. Strength comes from levelOf, which reads the
 * power_level score clamped to 1..10, and from scale, which maps that level linearly onto a
 * min..max range. The tick handler refreshes the sprint speed modifier every 10 ticks and heals
 * every 40. The hurt handler reflects damage at attackers and adds fire to bare-handed hits, and
 * the reflecting flag stops the reflected hit from coming back in.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.config.UnOriginConfig;
import com.fenveto.unorigin.settings.AuraColor;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Synthetics passives.
 * <ul>
 *   <li>Ethereal Speed — a speed boost while sprinting (scales with level).</li>
 *   <li>Regeneration — slow healing over time.</li>
 *   <li>Lightning — striking you discharges damage back at the attacker.</li>
 *   <li>Flame Claw — bare-handed hits deal bonus damage and set the target on fire (scales with level).</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SyntheticPassiveEvents {

    /**
     * Fixed modifier id, so the speed bonus can be removed and added again on each refresh without
     * stacking.
     */
    private static final UUID SYN_SPEED_UUID = UUID.fromString("7c1f2a3e-9b4d-4c6a-8e2f-5d0a1b3c4e6f");
    private static final Vector3f SPARK_BLUE = new Vector3f(0.42f, 0.75f, 1.0f);

    /**
     * Shared static guard that is true only while a reflected hit is being dealt. While it is set,
     * every hurt event returns early, Flame Claw included.
     */
    private static boolean reflecting = false;

    /**
     * Reads the config on every call, so a change takes effect on the next tick or hit.
     */
    private static boolean enabled() {
        return UnOriginConfig.SYNTHETICS_ENABLED.get();
    }

    /** Power level 1..10 from the scoreboard (power_level / 10). */
    private static float levelOf(ServerPlayer p) {
        var sb = p.f_8924_.m_129896_();
        var o = sb.m_83477_("power_level");
        if (o == null) return 1f;
        // The integer score is divided by 10. A score of 55 gives 5.5, a score of 5 gives 0.5 and
        // is raised to 1, and 150 is capped at 10.
        float lvl = sb.m_83471_(p.m_7755_().getString(), o).m_83400_() / 10f;
        return lvl < 1f ? 1f : (lvl > 10f ? 10f : lvl);
    }

    /** Interpolates from min to max over levels 1..10. */
    private static float scale(ServerPlayer p, float min, float max) {
        // t is 0 at level 1 and 1 at level 10. Level 5.5 gives t = 0.5, so scale(p, 0.10, 0.80)
        // returns 0.45.
        float t = (levelOf(p) - 1f) / 9f;
        return min + (max - min) * t;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Ethereal Speed — recompute every 10 ticks
        if (player.f_19797_ % 10 == 0) {
            var ai = player.m_21051_(Attributes.f_22279_);
            if (ai != null) {
                boolean want = enabled() && player.m_20142_()
                        && player.m_19880_().contains("un_origin.syn.speed");
                // The old modifier is always removed first, so its amount follows the current
                // level. It is also cleared when the config is off or the player stops sprinting.
                if (ai.m_22111_(SYN_SPEED_UUID) != null) ai.m_22120_(SYN_SPEED_UUID);
                if (want) {
                    // The MULTIPLY_TOTAL amount runs from 0.022 at level 1 to 0.176 at level 10.
                    double amount = scale(player, 0.10f, 0.80f) * 0.22; // grows with level
                    ai.m_22118_(new AttributeModifier(SYN_SPEED_UUID, "un_origin_syn_speed",
                            amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            }
        }
        // Only the speed refresh runs while disabled, so the modifier can still be taken off.
        if (!enabled()) return;

        // Regeneration — slow, constant
        if (player.f_19797_ % 40 == 0 && player.m_19880_().contains("un_origin.syn.regeneration")
                && player.m_21223_() < player.m_21233_() && !player.m_21224_()) {
            player.m_5634_(scale(player, 0.10f, 0.80f) * 2f); // ~0.2 .. 1.6 hp every 2s
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (reflecting) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;

        // Lightning — discharge back at your attacker
        if (event.getEntity() instanceof ServerPlayer victim) {
            // Needs a living source entity that is not the victim.
            if (enabled() && victim.m_19880_().contains("un_origin.syn.lightning")
                    && event.getSource().m_7640_() instanceof LivingEntity attacker
                    && attacker != victim && !attacker.m_21224_()) {
                float t = (levelOf(victim) - 1f) / 9f;
                float shock = 6f + 5f * t;                      // lvl10 = 11
                // Both factors grow with level. At t = 0.5 the shock is 8.5 and the multiplier
                // 0.55, giving about 4.7 damage, and the victim's own damage is left unchanged.
                float dmg = scale(victim, 0.20f, 0.90f) * shock; // ~1.2 .. 9.9 at full
                // Guard against the reflected hit re-entering this handler
                reflecting = true;
                attacker.m_6469_(level.m_269111_().m_269075_(victim), dmg);
                // The flag is cleared right after the call, so later hurt events are handled
                // again.
                reflecting = false;
                level.m_8767_(new DustParticleOptions(SPARK_BLUE, 0.9f),
                        attacker.m_20185_(), attacker.m_20186_() + 1.0, attacker.m_20189_(), 6, 0.3, 0.4, 0.3, 0.0);
            }
        }

        // Flame Claw — bare-handed hits burn
        if (event.getSource().m_7640_() instanceof ServerPlayer clawAttacker) {
            // Applies only when the attacker's held item is empty and the target is not the
            // attacker. A synthetic hit by another synthetic can trigger both Lightning and Flame
            // Claw in one event.
            if (enabled() && clawAttacker.m_19880_().contains("un_origin.syn.flame_claw")
                    && clawAttacker.m_21205_().m_41619_() && event.getEntity() != clawAttacker) {
                float t = (levelOf(clawAttacker) - 1f) / 9f;
                float clawBase = 2f + 6f * t;                                  // lvl10 = 8
                float bonus = scale(clawAttacker, 0.20f, 0.80f) * clawBase;    // +0.4 .. +6.4 at full
                // The bonus is added to this event's amount, so it lands as part of the same hit.
                // At t = 0.5 the base is 5 and the multiplier 0.5, adding 2.5.
                event.setAmount(event.getAmount() + bonus);
                // scale gives 0..2 before rounding, so level 5.5 yields 1.0 and 2 seconds of fire.
                int fire = 1 + Math.round(scale(clawAttacker, 0.0f, 2.0f));    // 1..3 seconds
                event.getEntity().m_20254_(fire);
                // The particle colour comes from AuraColor.dust for the attacker, with a fixed
                // colour passed in.
                Vector3f aura = AuraColor.dust(clawAttacker, new Vector3f(0.94f, 0.41f, 0.09f));
                level.m_8767_(new DustParticleOptions(aura, 0.8f),
                        event.getEntity().m_20185_(), event.getEntity().m_20186_() + 1.1, event.getEntity().m_20189_(),
                        5, 0.25, 0.3, 0.25, 0.0);
            }
        }
    }
}
