package com.fenveto.unorigin.events;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CombatEvents {

    // Max outgoing damage bonus when effective POWER is at cap (10).
    // Formula: damage × (1 + MAX_BONUS × (effectivePower / 10))
    // At POWER 10 → ×2.50  |  POWER 5 → ×1.75  |  POWER 1 → ×1.15
    public static final double POWER_MAX_BONUS = 1.5;

    // Max incoming damage reduction when effective DEFENSE is at cap (10).
    // Formula: damage × (1 − MAX_REDUCTION × (effectiveDef / 10))
    // At DEF 10 → ×0.75  |  DEF 5 → ×0.875  |  DEF 1 → ×0.975
    public static final double DEFENSE_MAX_REDUCTION = 0.25;

    // ── Outgoing damage: scale by POWER stat ─────────────────────
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only affect players as attacker; don't scale self-damage
        Entity attacker = event.getSource().m_7639_();
        // Outgoing scaling runs before incoming, so a hit between two players gets both. With
        // POWER 10 and DEF 10 the result is ×2.5 × 0.75 = ×1.875.
        if (attacker instanceof ServerPlayer player && !player.m_9236_().m_5776_() && event.getEntity() != player) {
            double powerCurrent = PowerScalingEvents.statCurrent(player, "un_origin.pot_power");
            double powerMult = PowerScalingEvents.statMultiplier(player, "un_origin.mult_power");
            // The stat is current times multiplier, capped at 10. A zero or negative product
            // leaves damage unchanged.
            double effective = Math.min(10.0, powerCurrent * powerMult);

            if (effective > 0) {
                // Normalise to 0–1 over the stat limit, then apply bonus
                double normalized = effective / 10.0;
                double multiplier = 1.0 + (POWER_MAX_BONUS * normalized);
                event.setAmount((float) (event.getAmount() * multiplier));
            }
        }

        // Incoming damage: scale by DEFENSE stat (defender is a player)
        if (event.getEntity() instanceof ServerPlayer victim) {
            // This return leaves the whole handler, so anything placed after this block would be
            // skipped as well.
            if (victim.m_9236_().m_5776_()) return;

            double defCurrent = PowerScalingEvents.statCurrent(victim, "un_origin.pot_defense");
            double defMult = PowerScalingEvents.statMultiplier(victim, "un_origin.mult_defense");
            double effectiveDef = Math.min(10.0, defCurrent * defMult);

            if (effectiveDef > 0) {
                // Reduction is at most 25%, so a player always takes at least 75% of the incoming
                // amount.
                double reduction = DEFENSE_MAX_REDUCTION * (effectiveDef / 10.0);
                event.setAmount((float) (event.getAmount() * (1.0 - reduction)));
            }
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        Entity attacker = event.getSource().m_7639_();
        LivingEntity target = event.getEntity();
        if (!(attacker instanceof LivingEntity attackerLiving)) return;
        if (target.m_9236_().m_5776_()) return;

        // ── Dizzy punch: dizzying effect on every hit ──
        if (attacker instanceof ServerPlayer player && player.m_19880_().contains("un_origin.dizzy_punch_active")) {
            // Lasts 200 ticks (ten seconds) and is applied anew on every hit.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0, false, true));
        }

        // ── Barrier: reflect half of the damage back to the attacker ──
        if (target instanceof ServerPlayer targetPlayer && targetPlayer.m_19880_().contains("un_origin.barrier_active")) {
            // Skip ranged and environmental damage
            String damageId = event.getSource().m_269150_().m_203543_().get().m_135782_().m_135815_();
            // This is a substring match on the damage type id. Any id containing one of these
            // words, such as "fireball", is excluded too.
            boolean isRanged = damageId.contains("arrow") || damageId.contains("projectile")
                    || damageId.contains("fall") || damageId.contains("fire")
                    || damageId.contains("explosion") || damageId.contains("magic");
            if (!isRanged) {
                // Reflects half of the amount seen at attack time, before the POWER and DEFENSE
                // scaling in onLivingHurt.
                attackerLiving.m_6469_(target.m_9236_().m_269111_().m_269264_(), event.getAmount() * 0.5F);
            }
        }
    }
}
