package com.fenveto.unorigin.events;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Late bloom passive:
 * - Only while power level is 11-13 and the player is flagged (tag: un_origin.late_bloom_pending)
 * - First time one hit would drop HP to 4 or below (within 2 hearts)
 * - Heals 6 HP, power level is set to 7 permanently
 * - One-time only per player (tag: un_origin.late_bloomed)
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class LateBloomEvents {

    @SubscribeEvent
    public static void onNearDeath(LivingHurtEvent event) {
        // Only the server side reads and changes the tags and scores below.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Already bloomed once — never again
        if (player.m_19880_().contains("un_origin.late_bloomed")) return;
        // Must have been flagged as pending
        if (!player.m_19880_().contains("un_origin.late_bloom_pending")) return;

        float incomingDamage = event.getAmount();
        // Zero or negative hits never use up the one-time trigger.
        if (incomingDamage <= 0) return;

        // Check current power level — late bloom activates only if PL is 11-13
        Scoreboard sb = player.m_36329_();
        Objective plObj = sb.m_83477_("power_level");
        if (plObj == null) return;
        int pl = sb.m_83471_(player.m_6302_(), plObj).m_83400_();
        // Range is inclusive. At PL 10 or 14 nothing happens and the pending tag stays for a later
        // hit.
        if (pl < 11 || pl > 13) return;

        // Only trigger if the hit would bring this player to 4 HP or below
        float hpAfter = player.m_21223_() - incomingDamage;
        // Compares current health with the event's amount. At 10 HP, a 6-point hit gives 4 and
        // triggers, while a 5.5-point hit gives 4.5 and does not.
        if (hpAfter > 4.0f) return;

        // Trigger: consume pending flag, mark as permanently bloomed, set power level to 7, heal 6 HP
        player.m_20137_("un_origin.late_bloom_pending");
        // Removing pending and adding bloomed each block a repeat on their own.
        player.m_20049_("un_origin.late_bloomed");

        // Permanently set power level to 7
        sb.m_83471_(player.m_6302_(), plObj).m_83393_(7);

        float healAmount = 6.0f;
        // The hit is not cancelled. The heal lands first and the damage is subtracted after, so 8
        // HP taking 5 ends at 9 if max health allows 14.
        player.m_5634_(healAmount);

        ServerLevel sl = player.m_284548_();
        sl.m_8767_(ParticleTypes.f_123767_,
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 40, 0.5, 0.8, 0.5, 0.25);
        sl.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12513_,
                SoundSource.PLAYERS, 0.7f, 1.4f);
        player.m_213846_(
                Component.m_237113_("\u00a7d\u2735 Your power awakens under pressure. Late bloomer!"));
        player.m_5661_(
                Component.m_237113_("\u00a7d\u2735 Power level surged permanently."), true);
    }
}
