/*
 * Registers /unorigin reputation, which any player may run to see their own standing. The numeric
 * reputation is read from ReputationEvents, turned into a standing label there, and sent back as
 * coloured chat, with the raw number appended only for sources that pass the level-2 check.
 */
package com.fenveto.unorigin.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.fenveto.unorigin.events.ReputationEvents;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Ungated reputation reader — any player may check their own standing. */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ReputationCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Registering the shared unorigin root again makes Brigadier merge this reputation branch
        // into the existing node, so it sits beside the school and turf branches instead of
        // replacing them.
        dispatcher.register(Commands.m_82127_("unorigin")
                .then(Commands.m_82127_("reputation").executes(ctx -> show(ctx.getSource())))
        );
    }

    private static int show(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("[UnOrigin] Must be run by a player."));
            return 0;
        }
        int value = ReputationEvents.rep(player);
        String standing = ReputationEvents.standingOf(value);
        boolean detailed = source.m_6761_(2);
        source.m_288197_(() -> Component.m_237113_(
                "§7Your standing: §f" + standing + (detailed ? " §8(" + value + ")" : "")), false);
        return 1;
    }
}
