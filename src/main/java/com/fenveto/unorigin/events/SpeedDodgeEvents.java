package com.fenveto.unorigin.events;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Speeder passive DODGE: each incoming combat damage event has a chance to be
 * completely ignored (LivingAttackEvent is cancellable). Higher speed +
 * speed multiplier = higher chance, capped at DODGE_MAX_CHANCE.
 *
 * Every successful dodge puts a small particle puff + sound at the player.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpeedDodgeEvents {

    /** Dodge formula: chance = CAP × (spd_effective / 10). At effective speed 10 → CAP. */
    public static final double DODGE_MAX_CHANCE = 0.12;

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (p.m_9236_().m_5776_()) return;
        // Dead players never dodge.
        if (!p.m_6084_()) return;

        DamageSource src = event.getSource();
        // Matching is by substring, so any damage ID containing one of these words is excluded.
        String msgId = src.m_269150_().m_203543_().get().m_135782_().m_135815_();
        // Ignore environmental and magic damage so dodging only triggers on attacks.
        boolean isCombat = !msgId.contains("fall")
                && !msgId.contains("fire")
                && !msgId.contains("lava")
                && !msgId.contains("magic")
                && !msgId.contains("drown")
                && !msgId.contains("explosion")
                && !msgId.contains("wither")
                && !msgId.contains("starve")
                && !msgId.contains("cactus")
                && !msgId.contains("thorns")
                && !msgId.contains("freeze")
                && !msgId.contains("lightning")
                && !msgId.contains("hot_floor")
                && !msgId.contains("in_wall")
                && !msgId.contains("fly_into_wall")
                && !msgId.contains("out_of_world")
                && !msgId.contains("sweet_berry")
                && !msgId.contains("sting");
        if (!isCombat) return;

        // Effective speed = current speed stat × speed multiplier, capped at 10.
        double spdCurrent = PowerScalingEvents.statCurrent(p, "un_origin.pot_speed");
        double spdMult = PowerScalingEvents.statMultiplier(p, "un_origin.mult_speed");
        double effective = spdCurrent * spdMult;
        // The cap keeps the chance at or below DODGE_MAX_CHANCE. For example, effective 5 gives
        // 0.12 × 0.5 = 6%, and effective 10 or more gives 12%.
        if (effective > 10.0) effective = 10.0;
        // A zero or negative stat product disables dodging entirely.
        if (effective <= 0) return;

        double chance = DODGE_MAX_CHANCE * (effective / 10.0);
        // A roll of at least the chance means the hit lands normally.
        if (p.m_217043_().m_188500_() >= chance) return;

        // DODGE — cancel the event entirely.
        event.setCanceled(true);
        playDodgeFeedback(p);
    }

    private static void playDodgeFeedback(ServerPlayer p) {
        // FX is OPTIONAL: a failing particle/sound command must NEVER throw out of
        // the damage event. Best-effort only; any failure is silently ignored.
        try {
            String x = String.valueOf(p.m_20185_());
            String y = String.valueOf(p.m_20186_() + 1.0);
            String z = String.valueOf(p.m_20189_());
            // Coordinates are passed as plain decimal strings in the command text.
            p.f_8924_.m_129892_().m_230957_(p.f_8924_.m_129893_().m_81324_().m_81327_((ServerLevel) p.m_9236_()),
                "particle minecraft:cloud " + x + " " + y + " " + z + " 0.4 0.6 0.4 0.02 18 normal");
            p.f_8924_.m_129892_().m_230957_(p.f_8924_.m_129893_().m_81324_().m_81327_((ServerLevel) p.m_9236_()),
                "particle minecraft:crit " + x + " " + y + " " + z + " 0.4 0.6 0.4 0.1 12 normal");
            p.f_8924_.m_129892_().m_230957_(p.f_8924_.m_129893_().m_81324_().m_81327_((ServerLevel) p.m_9236_()),
                "playsound minecraft:entity.player.attack.sweep player @a " + x + " " + y + " " + z + " 0.7 1.6");
        } catch (Throwable ignored) {
            // Never fail the damage event over a cosmetic effect.
        }
    }
}
