/*
 * Handles main-hand right-clicks by a server player on a villager that lacks the recruited tag
 * while an Emerald Block is held. Without sneaking it shows a hint and consumes the click. With
 * sneaking it spends one block and tags and renames the villager. It then resets the profession
 * and level, appends the specialty trades (the last one by chance) and plays sound, particle and
 * message feedback.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.init.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Sneak + right-click a villager with an Emerald Block to recruit them as a specialty trader. */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RecruitEvents {

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Work is done only on the server side, so the block is spent and the trades are added
        // once rather than on both sides.
        if (event.getLevel().m_5776_()) return;
        // The interact event can fire for each hand, and this filter keeps the off-hand pass from
        // repeating the hint or the recruitment.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof Villager villager)) return;
        // The tag makes recruitment one-time, and a villager that already has it falls through to
        // its normal interaction.
        if (villager.m_19880_().contains("un_origin.recruited")) return;

        ItemStack held = player.m_21205_();
        if (!held.m_150930_(Items.f_42110_)) return;

        // Without sneaking nothing is spent, and cancelling with SUCCESS uses up the click so only
        // the hint is shown.
        if (!player.m_6144_()) {
            player.m_5661_(Component.m_237113_(
                    "§6Sneak §f+ right-click with the Emerald Block to recruit this villager."),
                    true);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        held.m_41774_(1);
        villager.m_20049_("un_origin.recruited");
        villager.m_6593_(Component.m_237113_("[Contact]").m_130940_(ChatFormatting.GOLD));
        villager.m_20340_(true);
        villager.m_21530_();

        // The profession is set before the trades are added, since a new profession clears them.
        villager.m_34375_(villager.m_7141_()
                .m_35565_(VillagerProfession.f_35589_).m_35561_(5));
        // Add specialty goods to the trades.
        villager.m_6616_().add(new MerchantOffer(
                new ItemStack(Items.f_42616_, 1), new ItemStack(Items.f_42406_, 4), 16, 2, 0.05f));
        // Each offer costs the same currency item as the first one: 12 for the Amplifier with 3
        // uses, then 24 for the Deamplifier with 2 uses.
        villager.m_6616_().add(new MerchantOffer(
                new ItemStack(Items.f_42616_, 12), new ItemStack(ModItems.AMPLIFIER.get()), 3, 10, 0.1f));
        villager.m_6616_().add(new MerchantOffer(
                new ItemStack(Items.f_42616_, 24), new ItemStack(ModItems.DEAMPLIFIER.get()), 2, 15, 0.1f));
        // A random double below 0.3 gives about a 30% chance of adding the single-use Disabler
        // offer for 64, rolled once per recruitment.
        if (villager.m_217043_().m_188500_() < 0.3) {
            villager.m_6616_().add(new MerchantOffer(
                    new ItemStack(Items.f_42616_, 64), new ItemStack(ModItems.DISABLER.get()), 1, 30, 0.2f));
        }
        villager.m_35546_(250);

        // Feedback
        player.m_9236_().m_6263_(null, villager.m_20185_(), villager.m_20186_(), villager.m_20189_(),
                SoundEvents.f_12504_, SoundSource.NEUTRAL, 1f, 1f);
        // The pattern match gives the ServerLevel type that the particle call needs.
        if (villager.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123748_,
                    villager.m_20185_(), villager.m_20186_() + 1.2, villager.m_20189_(),
                    12, 0.4, 0.5, 0.4, 0.02);
        }
        player.m_5661_(Component.m_237113_(
                "§6[Contact] §frecruited. They now deal in... specialty goods."), true);

        // Cancelling here stops the normal villager interaction from following the recruitment on
        // the same click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
