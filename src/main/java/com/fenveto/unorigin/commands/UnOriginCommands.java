/*
 * Registers the /unorigin command tree on Forge's command-registration event, with the subcommands
 * setlevel, potential, setpower, hud and setmulti. A bare subcommand falls through to
 * adminGateHint, while each argument node is gated by requires(source.m_6761_(2)). Each handler
 * gets the executing player from the source and writes integer scores into named scoreboard
 * objectives. It then hands off to PowerScalingEvents.applyScaling, PointsManager or
 * UnOriginNetwork, which act on those scores. Levels, potentials and multipliers are stored as
 * whole numbers in tenths and divided by 10 only for chat output.
 */
package com.fenveto.unorigin.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.fenveto.unorigin.events.PowerScalingEvents;
import com.fenveto.unorigin.network.UnOriginNetwork;
import com.fenveto.unorigin.points.PointsManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The annotation subscribes the static methods to the Forge event bus for mod id un_origin, so
 * onRegisterCommands runs whenever the server builds its command dispatcher.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class UnOriginCommands {

    /**
     * Shared executor for every subcommand literal typed without an argument. It chooses between a
     * usage line and an operator-permission explanation by calling source.m_6761_(2), the same
     * check the argument nodes use in requires.
     */
    private static int adminGateHint(CommandSourceStack source, String usage) {
        if (source.m_6761_(2)) {
            source.m_81352_(Component.m_237113_("[UnOrigin] Usage: " + usage));
        } else {
            source.m_81352_(Component.m_237113_(
                    "[UnOrigin] This command needs operator permissions (level 2+). "
                    + "Singleplayer: enable cheats, or Esc, Open to LAN, Allow Cheats ON. "
                    + "Servers: /op or permission level 2 in ops.json."));
        }
        // Always returns 0, so these hint executions never report a successful command result.
        return 0;
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The root and subcommand literals carry no requires clause, so any source can reach them
        // and get a hint. Only the argument nodes below them are gated at level 2.
        dispatcher.register(Commands.m_82127_("unorigin")
            // /unorigin — usage hints (level 0 so non-op players never get "You can't do that")
            .then(Commands.m_82127_("setlevel")
                .executes(ctx -> adminGateHint(ctx.getSource(), "/unorigin setlevel <11-100>"))
                // /unorigin setlevel <level> — 11–49 maps to Low/Mid/Elite; 50–59 to High; 60–100 to God
                .then(Commands.m_82129_("level", IntegerArgumentType.integer(11, 100))
                    .requires(source -> source.m_6761_(2))
                    .executes(ctx -> {
                        // IntegerArgumentType.integer(11, 100) rejects out-of-range input during
                        // parsing, so level is always within 11–100 here.
                        int level = IntegerArgumentType.getInteger(ctx, "level");
                        CommandSourceStack source = ctx.getSource();

                        ServerPlayer player;
                        try {
                            // Any exception from m_81375_ becomes the "Must be run by a player"
                            // reply and a 0 result instead of escaping the handler. The same
                            // pattern is repeated in every subcommand.
                            player = source.m_81375_();
                        } catch (Exception e) {
                            source.m_81352_(Component.m_237113_("[UnOrigin] Must be run by a player."));
                            return 0;
                        }

                        ServerScoreboard scoreboard = player.f_8924_.m_129896_();
                        // The objective is looked up but never created here. If it is missing, the
                        // command fails with a hint instead of writing anything.
                        Objective obj = scoreboard.m_83477_("power_level");
                        if (obj == null) {
                            source.m_81352_(Component.m_237113_("[UnOrigin] power_level scoreboard not found. Join a world first."));
                            return 0;
                        }

                        // Scoreboard stores tenths, so 48 is shown as 4.8
                        scoreboard.m_83471_(player.m_7755_().getString(), obj).m_83402_(level);

                        // Runs only after the score write, so scaling is applied with the new
                        // level already on the scoreboard.
                        PowerScalingEvents.applyScaling(player);

                        // Converts tenths for display, for example 48 becomes 4.8 and is printed
                        // as "4.8" by the %.1f format.
                        double displayLevel = level / 10.0;
                        String rarity;
                        // The thresholds give these bands: 11–19 Low, 20–34 Mid, 35–49 Elite,
                        // 50–59 High and 60–100 God. For example, 48 fails the first two tests and
                        // lands in Elite.
                        if      (level < 20) rarity = "Low";
                        else if (level < 35) rarity = "Mid";
                        else if (level < 50) rarity = "Elite";
                        else if (level < 60) rarity = "High";
                        else                 rarity = "God";

                        // The § sequences are Minecraft formatting codes that colour the parts of
                        // the message. The reply goes to the player, not to the command source.
                        player.m_213846_(Component.m_237113_(
                                "§7[UnOrigin] §fPower level set to §d" + String.format("%.1f", displayLevel) +
                                " §8(§e" + rarity + "§8)"
                        ));
                        return 1;
                    })
                )
            )
            // /unorigin potential <stat> <value> — sets a stat potential (0–10)
            .then(Commands.m_82127_("potential")
                .executes(ctx -> adminGateHint(ctx.getSource(), "/unorigin potential <stat> <value>"))
                .then(Commands.m_82129_("stat", StringArgumentType.word())
                    .requires(source -> source.m_6761_(2))
                    .suggests((ctx, builder) -> SharedSuggestionProvider.m_82967_(
                            new String[]{"power", "speed", "trick", "recovery", "defense"}, builder))
                    .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 10))
                    .executes(ctx -> {
                        // Lowercasing lets "Power" or "SPEED" match the lowercase cases in
                        // statObjective. The suggestion list only proposes names and does not
                        // restrict what word may be typed.
                        String stat  = StringArgumentType.getString(ctx, "stat").toLowerCase();
                        int    value = IntegerArgumentType.getInteger(ctx, "value");

                        CommandSourceStack source = ctx.getSource();
                        ServerPlayer player;
                        try {
                            player = source.m_81375_();
                        } catch (Exception e) {
                            source.m_81352_(Component.m_237113_("[UnOrigin] Must be run by a player."));
                            return 0;
                        }

                        // A null result means the word is not one of the five stats, so the
                        // command stops before touching the scoreboard.
                        String obj = statObjective(stat);
                        if (obj == null) {
                            source.m_81352_(Component.m_237113_("[UnOrigin] Unknown stat. Use: power, speed, trick, recovery, defense."));
                            return 0;
                        }

                        ServerScoreboard scoreboard = player.f_8924_.m_129896_();
                        Objective o = scoreboard.m_83477_(obj);
                        // Only the one objective for the chosen stat is checked, so the other stat
                        // objectives may be absent without failing this command.
                        if (o == null) {
                            source.m_81352_(Component.m_237113_("[UnOrigin] Stat scoreboards not found. Join a world first."));
                            return 0;
                        }

                        // Stored in tenths
                        scoreboard.m_83471_(player.m_7755_().getString(), o).m_83402_(value * 10);
                        // The same tenths value goes to both the scoreboard and PointsManager, for
                        // example value 7 stores 70 in each.
                        PointsManager.writeStatTenths(player, stat, value * 10);

                        // Adds the "un_origin.potentials_rolled" string via m_20049_ before
                        // scaling and sync run, so both calls happen with it already applied.
                        player.m_20049_("un_origin.potentials_rolled");
                        PowerScalingEvents.applyScaling(player);
                        // Sync is sent last, after both stores and the scaling pass have been
                        // updated.
                        PointsManager.sendSync(player);

                        player.m_213846_(Component.m_237113_(
                                "§7[UnOrigin] §f" + capitalize(stat) + " potential set to §b" +
                                String.format("%.1f", (double) value)
                        ));
                        return 1;
                    })))
                )
            // /unorigin setpower <power> — writes the power's index to the setpower trigger scoreboard
            .then(Commands.m_82127_("setpower")
                .executes(ctx -> adminGateHint(ctx.getSource(), "/unorigin setpower <power>"))
                .then(Commands.m_82129_("power", StringArgumentType.word())
                    .requires(source -> source.m_6761_(2))
                    .suggests((ctx, builder) -> SharedSuggestionProvider.m_82967_(
                            new String[]{"stone_skin", "energy_discharge", "regeneration", "healing", "strong_punch", "strong_kick", "phase_shift", "dizzy_punch", "barrier", "aura_manipulation", "explosion", "hydrofreeze", "illumination", "needles", "ability_gauging", "rock_arm", "heat_palm", "contact_shred", "speed", "nightmare", "conjure_disks", "shadow_flame", "lightning", "flame_claw", "demon_claw", "hypnosis", "whirlwind", "predator", "time_manipulation", "catalyst_ray", "blademaster", "telekinesis", "invisibility", "armor_suit", "hand_blade", "spikes", "crescent_slash", "quick_strike", "arcane_shot", "missiles", "conjure_vines", "energy_conduit", "phantom_push", "phantom_fist", "tremor", "spectral_claw", "umbral_shift", "azure_storm", "arachnid"},
                            builder))
                    .executes(ctx -> {
                        // Lowercased before lookup, because powerIndex matches only lowercase
                        // names.
                        String power = StringArgumentType.getString(ctx, "power").toLowerCase();
                        CommandSourceStack source = ctx.getSource();
                        ServerPlayer player;
                        try { player = source.m_81375_(); }
                        catch (Exception e) { source.m_81352_(Component.m_237113_("[UnOrigin] Must be run by a player.")); return 0; }

                        // powerIndex returns 0 for any unrecognised name, so the check idx < 1
                        // catches every unknown input. The valid list in the message must be kept
                        // in step with powerIndex and the suggestion array.
                        int idx = powerIndex(power);
                        if (idx < 1) {
                            source.m_81352_(Component.m_237113_(
                                    "§7[UnOrigin] §cUnknown power: " + power +
                                    ". Valid: stone_skin, energy_discharge, regeneration, healing, strong_punch, strong_kick, phase_shift, dizzy_punch, barrier, aura_manipulation, explosion, hydrofreeze, illumination, needles, ability_gauging, rock_arm, heat_palm, contact_shred, speed, nightmare, conjure_disks, shadow_flame, lightning, flame_claw, demon_claw, hypnosis, whirlwind, predator, time_manipulation, catalyst_ray, blademaster, telekinesis, invisibility, armor_suit, hand_blade, spikes, crescent_slash, quick_strike, arcane_shot, missiles, conjure_vines, energy_conduit, phantom_push, phantom_fist, tremor, spectral_claw, umbral_shift, azure_storm, arachnid"));
                            return 0;
                        }

                        ServerScoreboard scoreboard = player.f_8924_.m_129896_();
                        Objective obj = scoreboard.m_83477_("un_origin.setpower_trigger");
                        // Unlike the other subcommands, setpower creates its objective when it is
                        // missing. It uses criteria f_83588_, the objective name as its display
                        // text and integer rendering.
                        if (obj == null) {
                            obj = scoreboard.m_83436_("un_origin.setpower_trigger",
                                    ObjectiveCriteria.f_83588_,
                                    Component.m_237113_("un_origin.setpower_trigger"),
                                    ObjectiveCriteria.RenderType.INTEGER);
                        }
                        // Writes the index as the player's score, for example "lightning" stores
                        // 23. No chat confirmation is sent, and the result is 1.
                        scoreboard.m_83471_(player.m_7755_().getString(), obj).m_83402_(idx);
                        return 1;
                    })
                )
            )
            // /unorigin hud <new|classic|toggle> — switches which HUD renders
            .then(Commands.m_82127_("hud")
                .executes(ctx -> adminGateHint(ctx.getSource(), "/unorigin hud <mode>"))
                .then(Commands.m_82129_("mode", StringArgumentType.word())
                    .requires(source -> source.m_6761_(2))
                    .suggests((ctx, builder) ->
                        SharedSuggestionProvider.m_82967_(new String[]{"new", "classic", "toggle"}, builder))
                    .executes(ctx -> {
                        String mode = StringArgumentType.getString(ctx, "mode").toLowerCase();
                        CommandSourceStack source = ctx.getSource();
                        ServerPlayer player;
                        try { player = source.m_81375_(); }
                        catch (Exception e) { source.m_81352_(Component.m_237113_("[UnOrigin] Must be run by a player.")); return 0; }

                        int target;
                        // Mode 0 means the new RPG HUD and 1 means Classic, matching the text of
                        // the confirmation message.
                        if (mode.equals("new"))          target = 0;
                        else if (mode.equals("classic")) target = 1;
                        else if (mode.equals("toggle")) {
                            // Toggle derives the target from the player's current
                            // un_origin.hud_mode score instead of from any state held in this
                            // class.
                            ServerScoreboard sb  = player.f_8924_.m_129896_();
                            Objective        obj = sb.m_83477_("un_origin.hud_mode");
                            // cur stays 0 when the objective is missing or m_83461_ is false for
                            // the player. In that case the first toggle selects 1 (Classic).
                            int cur = 0;
                            if (obj != null && sb.m_83461_(player.m_7755_().getString(), obj))
                                cur = sb.m_83471_(player.m_7755_().getString(), obj).m_83400_();
                            // Any nonzero current value, not only 1, toggles back to 0.
                            target = (cur == 0) ? 1 : 0;
                        } else {
                            source.m_81352_(Component.m_237113_("§7[UnOrigin] §cUse: new, classic, or toggle."));
                            return 0;
                        }

                        // This command writes no hud_mode score itself. Applying the chosen mode
                        // is left entirely to UnOriginNetwork.setHudMode.
                        UnOriginNetwork.setHudMode(player, target);

                        player.m_213846_(Component.m_237113_("§7[UnOrigin] §fHUD set to §b" +
                                (target == 0 ? "New RPG HUD" : "Classic")));
                        return 1;
                    })
                )
            )
            // /unorigin setmulti <10-20> — sets all 5 stat multipliers at once (value/10 = multiplier)
            .then(Commands.m_82127_("setmulti")
                .executes(ctx -> adminGateHint(ctx.getSource(), "/unorigin setmulti <10-20>"))
                .then(Commands.m_82129_("value", IntegerArgumentType.integer(10, 20))
                    .requires(source -> source.m_6761_(2))
                    .executes(ctx -> {
                        // integer(10, 20) bounds the value during parsing, so the stored value
                        // spans 100–200.
                        int value = IntegerArgumentType.getInteger(ctx, "value");
                        CommandSourceStack source = ctx.getSource();
                        ServerPlayer player;
                        try { player = source.m_81375_(); }
                        catch (Exception e) { source.m_81352_(Component.m_237113_("[UnOrigin] Must be run by a player.")); return 0; }

                        ServerScoreboard scoreboard = player.f_8924_.m_129896_();
                        // These are the five multiplier objectives, in the same order as the five
                        // stats handled by the potential subcommand.
                        String[] multObjs = {
                            "un_origin.mult_power",  "un_origin.mult_speed",  "un_origin.mult_trick",
                            "un_origin.mult_recovery", "un_origin.mult_defense"
                        };
                        // For example, an input of 15 stores 150 in all five objectives and is
                        // shown as "1.5x".
                        int stored = value * 10; // 10-20 → 100-200
                        // The loop stops at the first missing objective. Any objectives earlier in
                        // the array have already been written, and applyScaling is skipped.
                        for (String mo : multObjs) {
                            Objective o = scoreboard.m_83477_(mo);
                            if (o == null) {
                                source.m_81352_(Component.m_237113_("[UnOrigin] Multiplier scoreboards not found. Join a world first."));
                                return 0;
                            }
                            scoreboard.m_83471_(player.m_7755_().getString(), o).m_83402_(stored);
                        }
                        // Scaling runs once, after all five multipliers are written.
                        PowerScalingEvents.applyScaling(player);
                        player.m_213846_(Component.m_237113_("§7[UnOrigin] §fMultiplier set to §b" +
                                String.format("%.1f", value / 10.0) + "x"));
                        return 1;
                    })
                )
            )
        );
    }

    /** Maps short power name to positive scoreboard trigger index (1–49). Returns 0 if unknown. */
    private static int powerIndex(String shortName) {
        // Index values are tied to the trigger score written by setpower. Changing a number
        // changes what an already stored score refers to, and any name added here must also be
        // added to the suggestion array and the error message.
        return switch (shortName) {
            case "stone_skin"       -> 1;
            case "energy_discharge" -> 2;
            case "regeneration"   -> 3;
            case "healing"         -> 4;
            case "strong_punch"   -> 5;
            case "strong_kick"    -> 6;
            case "phase_shift"   -> 7;
            case "dizzy_punch"  -> 8;
            case "barrier"       -> 9;
            case "aura_manipulation" -> 10;
            case "explosion"  -> 11;
            case "hydrofreeze"   -> 12;
            case "illumination"  -> 13;
            case "needles"  -> 14;
            case "ability_gauging" -> 15;
            case "rock_arm" -> 16;
            case "heat_palm" -> 17;
            case "contact_shred" -> 18;
            case "speed" -> 19;
            case "nightmare" -> 20;
            case "conjure_disks" -> 21;
            case "shadow_flame" -> 22;
            case "lightning" -> 23;
            case "flame_claw" -> 24;
            case "demon_claw" -> 25;
            case "hypnosis" -> 26;
            case "whirlwind" -> 27;
            case "predator" -> 28;
            case "time_manipulation" -> 29;
            case "catalyst_ray" -> 30;
            case "blademaster" -> 31;
            case "telekinesis" -> 32;
            case "invisibility" -> 33;
            case "armor_suit" -> 34;
            case "hand_blade" -> 35;
            case "spikes" -> 36;
            case "crescent_slash" -> 37;
            case "quick_strike" -> 38;
            case "arcane_shot" -> 39;
            case "missiles" -> 40;
            case "conjure_vines" -> 41;
            case "energy_conduit" -> 42;
            case "phantom_push" -> 43;
            case "phantom_fist" -> 44;
            case "tremor" -> 45;
            case "spectral_claw" -> 46;
            case "umbral_shift" -> 47;
            case "azure_storm" -> 48;
            case "arachnid" -> 49;
            // Unknown names map to 0, which lies outside 1–49, and the setpower handler rejects it
            // with idx < 1.
            default -> 0;
        };
    }

    /**
     * Maps a lowercase stat name to its potential objective name, following the pattern
     * un_origin.pot_ plus the stat. Returns null for anything else, and the potential handler
     * treats null as an unknown stat.
     */
    private static String statObjective(String stat) {
        return switch (stat) {
            case "power"    -> "un_origin.pot_power";
            case "speed"    -> "un_origin.pot_speed";
            case "trick"    -> "un_origin.pot_trick";
            case "recovery" -> "un_origin.pot_recovery";
            case "defense"  -> "un_origin.pot_defense";
            default         -> null;
        };
    }

    /**
     * Used only for the confirmation message. Null or empty input is returned unchanged, and
     * otherwise only the first character is uppercased, for example "recovery" becomes "Recovery".
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
