/*
 * Registers the /unorigin turf branch. list and info read TurfData to show turfs, their owning
 * school and win streaks, while claim, challenge, accept and yield resolve the sender to a player
 * and hand off to TurfWarEvents, whose boolean becomes the command's 1 or 0. Per-school records
 * come from recordOf as an int array read as streak at index 0, wins at 1 and losses at 2.
 */
package com.fenveto.unorigin.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.fenveto.unorigin.events.TurfWarEvents;
import com.fenveto.unorigin.school.TurfData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 *  Players  —  /unorigin turf [list]
 *              /unorigin turf info                 zone you stand on
 *              /unorigin turf claim <name>
 *              /unorigin turf challenge <turf>
 *              /unorigin turf accept | yield
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TurfCommands {

    /**
     * When the source has no player, the lookup throws. An error is sent here and null is
     * returned, so callers just return 0 without sending another message.
     */
    private static ServerPlayer self(CommandSourceStack source) {
        try {
            return source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("[UnOrigin] Must be run by a player."));
            return null;
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Registering the shared unorigin root merges this branch with the others. The bare turf
        // node runs list, just like /unorigin turf list.
        dispatcher.register(Commands.m_82127_("unorigin")
                .then(Commands.m_82127_("turf")
                        .executes(ctx -> list(ctx.getSource()))
                        .then(Commands.m_82127_("list").executes(ctx -> list(ctx.getSource())))
                        .then(Commands.m_82127_("info").executes(ctx -> info(ctx.getSource())))
                        .then(Commands.m_82127_("accept").executes(ctx -> {
                            ServerPlayer p = self(ctx.getSource());
                            if (p == null) return 0;
                            return TurfWarEvents.accept(p) ? 1 : 0;
                        }))
                        .then(Commands.m_82127_("yield").executes(ctx -> {
                            ServerPlayer p = self(ctx.getSource());
                            if (p == null) return 0;
                            // The yield subcommand calls TurfWarEvents.concede. There is no
                            // separate concede subcommand.
                            return TurfWarEvents.concede(p) ? 1 : 0;
                        }))
                        // claim a fresh turf by name
                        .then(Commands.m_82127_("claim")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(ctx -> {
                                            ServerPlayer p = self(ctx.getSource());
                                            if (p == null) return 0;
                                            // The name is a word() argument, so a turf name cannot
                                            // contain spaces. Whether the sender may claim is
                                            // decided inside TurfWarEvents.claim; the empty-list
                                            // message points players to a King.
                                            return TurfWarEvents.claim(p,
                                                    StringArgumentType.getString(ctx, "name")) ? 1 : 0;
                                        })))
                        // turf challenge <name>, suggesting every known turf
                        .then(Commands.m_82127_("challenge")
                                .then(Commands.m_82129_("turf", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            java.util.List<String> names = new java.util.ArrayList<>();
                                            // The null check stops suggestion building from
                                            // failing when the source has no server, in which case
                                            // the suggestion list is simply empty.
                                            if (c.getSource().m_81377_() != null) {
                                                // Every known turf is suggested, whoever owns it.
                                                // The typed value is not checked against this list
                                                // here and is passed straight to challenge.
                                                for (TurfData.Turf t : TurfData.get(c.getSource().m_81377_()).all()) {
                                                    names.add(t.name);
                                                }
                                            }
                                            return SharedSuggestionProvider.m_82970_(names, b);
                                        })
                                        .executes(ctx -> {
                                            ServerPlayer p = self(ctx.getSource());
                                            if (p == null) return 0;
                                            return TurfWarEvents.challenge(p,
                                                    StringArgumentType.getString(ctx, "turf")) ? 1 : 0;
                                        })))
                )
        );
    }

    private static int list(CommandSourceStack source) {
        TurfData data = TurfData.get(source.m_81377_());
        java.util.List<TurfData.Turf> all = data.all();
        // An empty TurfData sends a hint about claiming and still returns 1, skipping the
        // per-school summary below.
        if (all.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_(
                    "§7No turf has been claimed yet. A King may use §f/unorigin turf claim <name>§7."), false);
            return 1;
        }
        for (TurfData.Turf t : all) {
            String name = t.name;
            // An empty owner string marks an unclaimed turf, so its streak is shown as 0 rather
            // than looked up with an empty id.
            String owner = t.owner.isEmpty() ? "unclaimed" : com.fenveto.unorigin.school.SchoolData.displayOf(t.owner);
            int streak = t.owner.isEmpty() ? 0 : data.recordOf(t.owner)[0];
            // The int casts truncate toward zero, so a turf at x = -12.7 is shown as -12.
            int bx = (int) t.x, bz = (int) t.z;
            source.m_288197_(() -> Component.m_237113_(
                    "§f" + name + " §8| §6" + owner + "§8 | §7streak §f" + streak
                            + " §8| §7" + bx + ", " + bz), false);
        }
        // After the turfs comes one record line per school id, including schools that own no turf.
        // The turf lines above show only the streak, index 0, from the same array.
        for (String sid : com.fenveto.unorigin.school.SchoolData.SCHOOL_IDS) {
            int[] rec = data.recordOf(sid);
            String disp = com.fenveto.unorigin.school.SchoolData.displayOf(sid);
            source.m_288197_(() -> Component.m_237113_(
                    "§e" + disp + "§8: §7wins §f" + rec[1]
                            + "§7, losses §f" + rec[2] + "§7, streak §f" + rec[0]), false);
        }
        return 1;
    }

    private static int info(CommandSourceStack source) {
        ServerPlayer p = self(source);
        if (p == null) return 0;
        TurfData data = TurfData.get(p.m_20194_());
        // The first argument is a string derived from the player's level, so the turf lookup uses
        // that level as well as the x, y and z position.
        TurfData.Turf t = data.containing(p.m_9236_().m_46472_().m_135782_().toString(), p.m_20185_(), p.m_20186_(), p.m_20189_());
        // Standing outside every turf is a normal outcome: a message is sent and the command
        // returns 1.
        if (t == null) {
            source.m_288197_(() -> Component.m_237113_("§7You stand on no school's turf."), false);
            return 1;
        }
        String owner = t.owner.isEmpty() ? "unclaimed" : com.fenveto.unorigin.school.SchoolData.displayOf(t.owner);
        // The streak is the owning school's overall streak from recordOf, not a per-turf count, so
        // turfs owned by the same school show the same number.
        int streak = t.owner.isEmpty() ? 0 : data.recordOf(t.owner)[0];
        String name = t.name;
        source.m_288197_(() -> Component.m_237113_(
                "§f" + name + " §8| §6" + owner + "§8 | §7streak §f" + streak), false);
        return 1;
    }
}
