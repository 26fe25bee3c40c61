/*
 * Registers the whole /unorigin command tree and implements each branch as a static handler that
 * resolves the calling player, checks preconditions and answers the source, returning 1 on success
 * and 0 on refusal. The handlers share no fields of their own. They read and write player tags,
 * player persistent data, scoreboard objectives named un_origin.* and the saved GroupData and
 * SchoolData. Point spending goes to PointsManager and structure building to the event classes.
 * Synthetic removal and the group advancement run as text commands through the server's
 * dispatcher. Group joining takes two steps: invite stores a group name and an expiry on the
 * target player, and accept or decline uses them up.
 */
package com.fenveto.unorigin.command;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the Forge event bus for the un_origin mod, so the static handler below is
 * discovered without manual registration.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class UnOriginCommands {

    /**
     * Builds a single literal root, unorigin, with eight branches attached directly to it:
     * synthetic, points, synthetics, mobspawn, faction, locate, structure and group. Synthetic
     * add, mobspawn, faction, locate and structure carry the level-2 permission requirement, so
     * lower-level sources cannot run them. Synthetic remove and everything under points,
     * synthetics and group have no such requirement. Each leaf passes a fixed key and display
     * label, so no handler parses a subcommand name itself.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Locate, structure and group are indented deeper, but the parentheses close the faction
        // branch first, so all three hang off the root. The unlock literals 2, 3 and 4 pass costs
        // 1, 2 and 3, the same slot-minus-one cost that showPoints displays. The mob and power
        // word arguments only suggest the arrays' values; typed words are not limited to them, so
        // mobSpawn checks both again. The remove branch has no requirement here because removeSyn
        // applies its own op-or-machine check.
        event.getDispatcher().register(Commands.m_82127_("unorigin")
                .then(Commands.m_82127_("synthetic")
                        .then(Commands.m_82127_("add")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82127_("speed").executes(ctx -> addSyn(ctx.getSource(), "speed", "Speed")))
                                .then(Commands.m_82127_("regeneration").executes(ctx -> addSyn(ctx.getSource(), "regeneration", "Regeneration")))
                                .then(Commands.m_82127_("flame_claw").executes(ctx -> addSyn(ctx.getSource(), "flame_claw", "Flame Claw")))
                                .then(Commands.m_82127_("lightning").executes(ctx -> addSyn(ctx.getSource(), "lightning", "Lightning")))
                        )
                        .then(Commands.m_82127_("remove")
                            // Ops may purge anywhere; everyone else must be standing
                            // at a Conversion Machine.
                            .then(Commands.m_82127_("speed").executes(ctx -> removeSyn(ctx.getSource(), "speed", "Speed")))
                            .then(Commands.m_82127_("regeneration").executes(ctx -> removeSyn(ctx.getSource(), "regeneration", "Regeneration")))
                            .then(Commands.m_82127_("flame_claw").executes(ctx -> removeSyn(ctx.getSource(), "flame_claw", "Flame Claw")))
                            .then(Commands.m_82127_("lightning").executes(ctx -> removeSyn(ctx.getSource(), "lightning", "Lightning")))
                                    )
                            )
                .then(Commands.m_82127_("points")
                        .executes(ctx -> showPoints(ctx.getSource()))
                        .then(Commands.m_82127_("stat")
                                .then(Commands.m_82127_("power").executes(ctx -> spendStat(ctx.getSource(), "power", "Power")))
                                .then(Commands.m_82127_("speed").executes(ctx -> spendStat(ctx.getSource(), "speed", "Speed")))
                                .then(Commands.m_82127_("trick").executes(ctx -> spendStat(ctx.getSource(), "trick", "Trick")))
                                .then(Commands.m_82127_("recovery").executes(ctx -> spendStat(ctx.getSource(), "recovery", "Recovery")))
                                .then(Commands.m_82127_("defense").executes(ctx -> spendStat(ctx.getSource(), "defense", "Defense")))
                        )
                        .then(Commands.m_82127_("unlock")
                                .then(Commands.m_82127_("2").executes(ctx -> spendUnlock(ctx.getSource(), 2, 1)))
                                .then(Commands.m_82127_("3").executes(ctx -> spendUnlock(ctx.getSource(), 3, 2)))
                                .then(Commands.m_82127_("4").executes(ctx -> spendUnlock(ctx.getSource(), 4, 3)))
                        )
                )
                .then(Commands.m_82127_("synthetics")
                        .executes(ctx -> showSynthetics(ctx.getSource()))
                )
                // MOB SPAWN - op testing
                .then(Commands.m_82127_("mobspawn")
                    .requires(src -> src.m_6761_(2))
                    .then(Commands.m_82129_("mob", StringArgumentType.word())
                        .suggests((ctx, builder) -> net.minecraft.commands.SharedSuggestionProvider.m_82967_(SPAWN_MOBS, builder))
                        .then(Commands.m_82129_("power", StringArgumentType.word())
                            .suggests((ctx, builder) -> net.minecraft.commands.SharedSuggestionProvider.m_82967_(SPAWN_POWERS, builder))
                            .executes(ctx -> mobSpawn(ctx.getSource(),
                                StringArgumentType.getString(ctx, "mob"),
                                StringArgumentType.getString(ctx, "power"))))))
                // FACTION JOIN - ties this player to a faction for quests
                .then(Commands.m_82127_("faction")
                    .requires(src -> src.m_6761_(2))
                    .then(Commands.m_82127_("join")
                        .then(Commands.m_82127_("spectre").executes(ctx -> factionJoin(ctx.getSource(), true)))
                        .then(Commands.m_82127_("ember").executes(ctx -> factionJoin(ctx.getSource(), false))))
                    .then(Commands.m_82127_("leave")
                        .executes(ctx -> factionLeave(ctx.getSource()))))
                        // LOCATE - op. Reports the coordinates recorded on the
                        // scoreboard when the structure was generated.
                        .then(Commands.m_82127_("locate")
                            .requires(src -> src.m_6761_(2))
                            .then(Commands.m_82127_("nxgen").executes(ctx -> locate(ctx.getSource(), "un_origin.nxgen", "nxgen", "NXGen Facility")))
                            .then(Commands.m_82127_("spectre_base").executes(ctx -> locate(ctx.getSource(), "un_origin.spectre_base", "base", "Spectre Base")))
                            .then(Commands.m_82127_("ember_camp").executes(ctx -> locate(ctx.getSource(), "un_origin.camp_last", "camp", "EMBER Camp (latest)")))
                            .then(Commands.m_82127_("hideout").executes(ctx -> locate(ctx.getSource(), "un_origin.tent_last", "tent", "Bandit Hideout (latest)"))))
                        // STRUCTURE SPAWN - op debug spawn of each structure.
                        .then(Commands.m_82127_("structure")
                            .requires(src -> src.m_6761_(2))
                            .then(Commands.m_82127_("spawn")
                                .then(Commands.m_82127_("nxgen").executes(ctx -> spawnStructure(ctx.getSource(), "nxgen")))
                                .then(Commands.m_82127_("spectre_base").executes(ctx -> spawnStructure(ctx.getSource(), "spectre_base")))
                                .then(Commands.m_82127_("ember_camp").executes(ctx -> spawnStructure(ctx.getSource(), "ember_camp")))
                                .then(Commands.m_82127_("hideout").executes(ctx -> spawnStructure(ctx.getSource(), "hideout")))))
                        // GROUPS - player squads
                        .then(Commands.m_82127_("group")
                            .then(Commands.m_82127_("create")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                    .executes(ctx -> groupCreate(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                            .then(Commands.m_82127_("invite")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                    .executes(ctx -> groupInvite(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))))
                            .then(Commands.m_82127_("accept").executes(ctx -> groupAccept(ctx.getSource())))
                            .then(Commands.m_82127_("decline").executes(ctx -> groupDecline(ctx.getSource())))
                            .then(Commands.m_82127_("leave").executes(ctx -> groupLeave(ctx.getSource())))
                            .then(Commands.m_82127_("disband").executes(ctx -> groupDisband(ctx.getSource())))
                            .then(Commands.m_82127_("list").executes(ctx -> groupList(ctx.getSource())))
                            .then(Commands.m_82127_("info").executes(ctx -> groupInfo(ctx.getSource())))
                            // group chat enable|disable|<msg> - private group chat routing
                            .then(Commands.m_82127_("chat")
                                .then(Commands.m_82127_("enable").executes(ctx -> groupChat(ctx.getSource(), true)))
                                .then(Commands.m_82127_("disable").executes(ctx -> groupChat(ctx.getSource(), false)))
                                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                    .executes(ctx -> groupChatSend(ctx.getSource(), StringArgumentType.getString(ctx, "message")))))));
    }

    // ======== MOB SPAWN ========
    // Testing aid: summons a mob carrying a chosen power.
    private static final String[] SPAWN_MOBS = {
        "villager", "zombie_villager", "zombie", "husk", "drowned", "skeleton", "stray",
        "wither_skeleton", "piglin", "piglin_brute", "zombified_piglin", "vindicator",
        "pillager", "evoker", "witch", "enderman"};
    /**
     * Valid power keys for mobspawn. Each key becomes the entity tag un_origin.power.<key>, and
     * once split on underscores it becomes the gold display name. Every entry has non-empty words
     * between its underscores, which the title-casing in mobSpawn relies on, since it reads the
     * first character of each word.
     */
    private static final String[] SPAWN_POWERS = {
        "stone_skin", "energy_discharge", "regeneration", "healing", "strong_punch",
        "strong_kick", "phase_shift", "dizzy_punch", "barrier", "explosion", "hydrofreeze",
        "illumination", "needles", "ability_gauging", "rock_arm", "heat_palm", "contact_shred",
        "speed", "nightmare", "conjure_disks", "shadow_flame", "lightning", "flame_claw",
        "demon_claw", "hypnosis", "whirlwind", "predator", "time_manipulation", "catalyst_ray",
        "blademaster", "telekinesis", "invisibility", "armor_suit", "hand_blade", "spikes",
        "crescent_slash", "quick_strike", "arcane_shot", "missiles", "conjure_vines",
        "energy_conduit", "phantom_push", "phantom_fist", "tremor", "spectral_claw",
        "umbral_shift", "azure_storm", "arachnid"};
    /**
     * Playtime needed to create a group, in ticks. At 20 ticks per second, 360000 / 20 / 3600 = 5
     * hours, matching the "Play for 5 hours" line shown by groupCreate.
     */
    private static final long REQ_PLAYTIME_TICKS = 360000L;
    /**
     * Minimum power level for group creation. It is compared with the power_level score divided by
     * 10, so a score of 30 (3.0) passes and 29 (2.9) fails.
     */
    private static final double REQ_POWER_LEVEL = 3.0;

    /**
     * Chooses the power-level tier tag for a spawned mob from its key. Villager gives 11. Piglin,
     * piglin_brute, zombified_piglin and enderman give 30. Every other mob in SPAWN_MOBS falls
     * through to 20, so a husk gets the tag un_origin.pl.20.
     */
    private static int plTier(String mob) {
        if (mob.equals("villager")) return 11;
        if (mob.equals("piglin") || mob.equals("piglin_brute") || mob.equals("zombified_piglin") || mob.equals("enderman")) return 30;
        return 20;
    }

    /**
     * Summons one mob of a listed type beside the calling player, stamps it with the tags that
     * mark it as carrying the chosen power, and names it after that power. Both inputs are
     * lowercased before matching, so "Zombie" and "FLAME_CLAW" are accepted.
     */
    private static int mobSpawn(CommandSourceStack source, String mobIn, String powerIn) {
        String mob = mobIn.toLowerCase();
        String power = powerIn.toLowerCase();
        ServerPlayer player;
        // Getting the player throws when the source is not a player, such as the console, so that
        // case reports an error and returns 0 before touching the world.
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command."));
            return 0;
        }
        // Linear scans of the two fixed arrays. These are the real gate, because argument
        // suggestions do not restrict what can be typed.
        boolean mobOk = false;
        for (String m : SPAWN_MOBS) if (m.equals(mob)) { mobOk = true; break; }
        boolean powerOk = false;
        for (String p : SPAWN_POWERS) if (p.equals(power)) { powerOk = true; break; }
        // When both inputs are unknown, only the mob error is reported.
        if (!mobOk || !powerOk) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_(
                    !mobOk ? "Unknown mob: " + mob : "Unknown power: " + power));
            return 0;
        }
        // The type is looked up only in the minecraft namespace, so every name in SPAWN_MOBS must
        // be a vanilla entity id to resolve.
        java.util.Optional<net.minecraft.world.entity.EntityType<?>> typeOpt =
                net.minecraft.world.entity.EntityType.m_20632_("minecraft:" + mob);
        if (typeOpt.isEmpty()) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Entity type not found: " + mob));
            return 0;
        }
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        net.minecraft.world.entity.Entity entity = typeOpt.get().m_20615_(level);
        if (entity == null) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Could not create entity."));
            return 0;
        }
        // Places the mob on a circle of radius 2.5 blocks around the player, at the player's
        // height and a random angle. A roll of 0.25 gives ang = π/2, so x stays the same and z
        // grows by 2.5. Yaw is a separate random value from 0 to 360 degrees, and pitch is 0.
        double ang = player.m_217043_().m_188500_() * Math.PI * 2.0;
        entity.m_7678_(player.m_20185_() + Math.cos(ang) * 2.5, player.m_20186_(), player.m_20189_() + Math.sin(ang) * 2.5,
                player.m_217043_().m_188501_() * 360f, 0f);
        // Full stamp: rolled + has + power tag + pl tier (entity-type default).
        entity.m_20049_("un_origin.power_rolled");
        entity.m_20049_("un_origin.has_power");
        entity.m_20049_("un_origin.power." + power);
        entity.m_20049_("un_origin.pl." + plTier(mob));
        // Title-cases the power key for display. "flame_claw" splits into flame and claw and
        // becomes "Flame Claw". A key with no underscore, like "speed", becomes "Speed".
        StringBuilder disp = new StringBuilder();
        for (String w : power.split("_")) {
            if (disp.length() > 0) disp.append(' ');
            disp.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        // Wrapped in brackets and coloured gold, so the example above reads "[Flame Claw]".
        entity.m_6593_(net.minecraft.network.chat.Component.m_237113_("[" + disp + "]").m_130940_(net.minecraft.ChatFormatting.GOLD));
        entity.m_20340_(true);
        // The pattern match limits the following call to Mob instances; other entity types skip
        // it.
        if (entity instanceof net.minecraft.world.entity.Mob mobEntity) {
            mobEntity.m_21530_();
        }
        // Adding the entity is the last world step. Every failure path above returns earlier, so a
        // refused request never places anything.
        level.m_7967_(entity);
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§aSpawned §f" + mob + " §awith §6" + disp + "§a."), false);
        return 1;
    }

    // ======== FACTION JOIN ========
    // Sets the membership score; quests are assigned later for the player.
    private static void setQuestScore(ServerPlayer p, String obj, int val) {
        // Writes only when the objective already exists; a missing objective makes this a silent
        // no-op, unlike setScoreOf, which creates it. The score holder is the player's name
        // string, not the UUID.
        net.minecraft.server.ServerScoreboard sb = p.f_8924_.m_129896_();
        net.minecraft.world.scores.Objective o = sb.m_83477_(obj);
        if (o == null) return;
        sb.m_83471_(p.m_7755_().getString(), o).m_83402_(val);
    }

    /**
     * Clears every faction tie before setting the chosen membership score to 1. Switching from
     * EMBER to Spectre therefore also wipes EMBER quest progress, bounties and the decline flag.
     */
    private static int factionJoin(CommandSourceStack source, boolean spectre) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command."));
            return 0;
        }
        factionClear(player); // clean slate: one faction at a time
        setQuestScore(player, spectre ? "un_origin.spectre_member" : "un_origin.ember_member", 1);
        // The click sound is played at the player's block position after the scores change.
        player.m_284548_().m_5594_(null, player.m_20183_(), com.fenveto.unorigin.init.ModSounds.BUTTON_CLICK.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.9f, 0.7f);
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§aJoined §f" + (spectre ? "Spectre" : "EMBER") + "§a. Quests auto-assign at the next dawn."), false);
        return 1;
    }

    /**
     * Performs the same reset as joining but sets no new membership, so both member scores end at
     * 0.
     */
    private static int factionLeave(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command."));
            return 0;
        }
        factionClear(player);
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§aAll faction ties severed. Quest state reset."), false);
        return 1;
    }

    // One cleanup for both faction commands: membership, quest state,
    // bounties, and the EMBER decline flag.
    private static void factionClear(ServerPlayer player) {
        // Zeroes twelve objectives: the membership score plus id, progress, state, start and next
        // for each quest line, sq_ for Spectre and eq_ for EMBER. Objectives that do not exist are
        // skipped inside setQuestScore.
        for (String o : new String[]{"spectre_member", "sq_id", "sq_prog", "sq_state",
                "sq_start", "sq_next", "ember_member", "eq_id", "eq_prog", "eq_state",
                "eq_start", "eq_next"}) {
            setQuestScore(player, "un_origin." + o, 0);
        }
        // Matching tags are gathered into a separate list and removed afterwards, so the player's
        // tag collection is not changed while it is being looped over. ember_declined is added
        // without checking whether the player has it.
        java.util.List<String> remove = new java.util.ArrayList<>();
        for (String t : player.m_19880_()) if (t.startsWith("un_origin.bounty.")) remove.add(t);
        remove.add("un_origin.ember_declined");
        for (String t : remove) player.m_20137_(t);
    }

    // Score reader that doesn't auto-create objectives; 0 if missing.
    private static int scoreOf(ServerPlayer player, String objName) {
        net.minecraft.server.ServerScoreboard sb = player.f_8924_.m_129896_();
        net.minecraft.world.scores.Objective o = sb.m_83477_(objName);
        if (o == null) return 0;
        // The holder is the player's name, the same key that setScoreOf and setQuestScore write
        // under.
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    /**
     * Create-if-missing counterpart of scoreOf. On first write the objective is made with integer
     * rendering and its own name as display title, then the value is set under the player's name.
     */
    private static void setScoreOf(ServerPlayer player, String objName, int value) {
        net.minecraft.server.ServerScoreboard sb = player.f_8924_.m_129896_();
        net.minecraft.world.scores.Objective o = sb.m_83477_(objName);
        if (o == null) {
            o = sb.m_83436_(objName, net.minecraft.world.scores.criteria.ObjectiveCriteria.f_83588_,
                    net.minecraft.network.chat.Component.m_237113_(objName),
                    net.minecraft.world.scores.criteria.ObjectiveCriteria.RenderType.INTEGER);
        }
        sb.m_83471_(player.m_7755_().getString(), o).m_83402_(value);
    }

    // Power level as a number clamped to 1-10.
    private static float levelOf(ServerPlayer player) {
        // The power_level score holds tenths, so 35 reads as 3.5. Anything under 10, including a
        // missing objective that reads 0, clamps up to 1, and anything over 100 clamps down to 10.
        float lvl = scoreOf(player, "power_level") / 10.0f;
        return lvl < 1 ? 1 : (lvl > 10 ? 10 : lvl);
    }

    /**
     * Builds one multi-line message of balances and costs and sends it only to the player. A
     * non-player source gets 0 and no message.
     */
    private static int showPoints(CommandSourceStack source) {
        ServerPlayer player;
        try { player = source.m_81375_(); } catch (Exception e) { return 0; }
        StringBuilder sb = new StringBuilder();
        sb.append("§b§lMASTERY POINTS\n");
        sb.append("§7Ability Points: §f").append(scoreOf(player, "un_origin.ability_pts")).append("\n");
        sb.append("§7Stat Points: §f").append(scoreOf(player, "un_origin.stat_pts")).append("\n");
        sb.append("§7Slot unlocks: ");
        // Slots 2 to 4 show in green when their unlock score is at least 1. Otherwise the shown
        // cost is the slot number minus one, so a locked slot 4 reads [4:3pt].
        for (int s = 2; s <= 4; s++) {
            boolean un = scoreOf(player, "un_origin.unlock_s" + s) >= 1;
            sb.append(un ? "§a[" + s + "]" : "§8[" + s + ":" + (s - 1) + "pt]").append(" ");
        }
        sb.append("\n§7Stat training (+0.5 each, next costs shown):\n");
        String[] keys = {"power", "speed", "trick", "recovery", "defense"};
        // Each allocation step is worth 0.5, and the next step costs one more than the number
        // already bought. With 3 allocations the line reads +1.5 and next 4pt; at 4 or more it
        // shows max instead of a cost.
        for (String k : keys) {
            int a = scoreOf(player, "un_origin.alloc_" + k);
            sb.append("§7  ").append(k).append(": §f+").append(a * 0.5f)
              .append(a >= 4 ? " §8(max)" : " §8(next: " + (a + 1) + "pt)").append("\n");
        }
        sb.append("§8/unorigin points stat <name> · /unorigin points unlock <slot>");
        player.m_213846_(net.minecraft.network.chat.Component.m_237113_(sb.toString()));
        return 1;
    }

    // Thin wrappers: the spending rules live in PointsManager.
    private static int spendStat(CommandSourceStack source, String key, String label) {
        ServerPlayer player;
        try { player = source.m_81375_(); } catch (Exception e) { return 0; }
        // PointsManager decides success and does any deduction; this wrapper only turns its
        // boolean into a message and a 1 or 0 result.
        boolean ok = com.fenveto.unorigin.points.PointsManager.spendStat(player, key, false);
        if (ok) {
            source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§a⬆ " + label + " trained §7(+0.5)"), false);
            return 1;
        }
        source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Cannot train " + label + " (maxed, no points, or no power)."));
        return 0;
    }

    private static int spendUnlock(CommandSourceStack source, int slot, int cost) {
        ServerPlayer player;
        try { player = source.m_81375_(); } catch (Exception e) { return 0; }
        // Same pattern as spendStat: PointsManager.spendUnlock checks and spends for the given
        // slot, and this method only reports the outcome.
        boolean ok = com.fenveto.unorigin.points.PointsManager.spendUnlock(player, slot, false);
        if (ok) {
            source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§a✔ Slot " + slot + " abilities unlocked"), false);
            return 1;
        }
        source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Cannot unlock slot " + slot + " (already unlocked or not enough points)."));
        return 0;
    }

    /**
     * Lists each synthetic passive the player holds, found by the tag un_origin.syn.<key>. Each
     * gets an efficiency that rises linearly with power level between a per-passive minimum and
     * maximum.
     */
    private static int showSynthetics(CommandSourceStack source) {
        ServerPlayer player;
        try { player = source.m_81375_(); } catch (Exception e) { return 0; }
        // Each row holds key, label, percent at level 1 and percent at level 10; the numbers are
        // kept as strings and parsed below.
        String[][] syns = {{"regeneration", "Regeneration", "10", "80"},{"lightning", "Lightning", "20", "90"},
            {"flame_claw", "Flame Claw", "20", "80"},{"speed", "Speed", "10", "80"}};
        // Maps levelOf's range of 1 to 10 onto 0 to 1: level 1 gives 0, level 10 gives 1 and level
        // 5.5 gives 0.5.
        float tt = (levelOf(player) - 1.0f) / 9.0f;
        StringBuilder sb = new StringBuilder();
        sb.append("§d§lSYNTHETIC PASSIVES\n");
        int held = 0;
        for (String[] s : syns) {
            if (player.m_19880_().contains("un_origin.syn." + s[0])) {
                held++;
                float min = Integer.parseInt(s[2]);
                float max = Integer.parseInt(s[3]);
                // Interpolates, then rounds. Regeneration at level 5.5 is 10 + 70 × 0.5 = 45%, and
                // Lightning at level 1 is 20%.
                int eff = Math.round(min + (max - min) * tt);
                sb.append("§7  ").append(s[1]).append(": §f").append(eff).append("% §8efficiency\n");
            }
        }
        // held counts the listed passives, so holding two reports "2x stacking".
        if (held == 0) sb.append("§8  None integrated."); else sb.append("§8  Passive drain: ").append(held).append("x stacking");
        player.m_213846_(net.minecraft.network.chat.Component.m_237113_(sb.toString()));
        return 1;
    }

    // ======== SYNTHETIC ADD ========
    // Op grant of a synthetic passive tag; bumps the synthetic count score.
    private static int addSyn(CommandSourceStack source, String shortName, String label) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command."));
            return 0;
        }
        // Refusals are checked in order: Aura Manipulation holders first, then the two mind
        // powers, then an existing integration. Every refusal returns before any tag or score
        // changes.
        if (player.m_19880_().contains("un_origin.has.aura_manipulation")) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_(
                    "Aura Manipulation rejects synthetic integration."));
            return 0;
        }
        if (shortName.equals("hypnosis") || shortName.equals("nightmare")) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_(
                    "The mind does not survive conversion."));
            return 0;
        }
        if (player.m_19880_().contains("un_origin.syn." + shortName)) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_(
                    "Synthetic " + label + " is already integrated."));
            return 0;
        }
        // The tag is what showSynthetics and removeSyn check. The count score rises only if the
        // un_origin.syn_count objective already exists, going from 0 to 1 on a first grant.
        player.m_20049_("un_origin.syn." + shortName);
        net.minecraft.server.MinecraftServer server = source.m_81377_();
        net.minecraft.server.ServerScoreboard sb = server.m_129896_();
        net.minecraft.world.scores.Objective o = sb.m_83477_("un_origin.syn_count");
        if (o != null) {
            net.minecraft.world.scores.Score sc = sb.m_83471_(player.m_7755_().getString(), o);
            sc.m_83402_(sc.m_83400_() + 1);
        }
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§aSynthetic " + label + " §fintegrated."), false);
        return 1;
    }

    // Scans an 11x7x11 box around the player for a Conversion Machine block.
    private static boolean nearConversionMachine(ServerPlayer player) {
        // Checks 11 × 7 × 11 = 847 positions offset from the player's block position and returns
        // at the first match. With no machine nearby, every position is read.
        net.minecraft.core.BlockPos base = player.m_20183_();
        for (int dx = -5; dx <= 5; dx++)
        for (int dy = -3; dy <= 3; dy++)
        for (int dz = -5; dz <= 5; dz++) {
            if (player.m_284548_().m_8055_(base.m_7918_(dx, dy, dz))
                    .m_60713_(com.fenveto.unorigin.init.ModBlocks.CONVERSION_MACHINE.get())) return true;
        }
        return false;
    }

    // ======== SYNTHETIC REMOVE ========
    // Reverses a synthesis: drops the power via the superpower command and
    // clears the integration tag and count.
    private static int removeSyn(CommandSourceStack source, String shortName, String label) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command."));
            return 0;
        }
        // Level-2 sources skip the scan entirely. Everyone else needs a machine within 5 blocks
        // horizontally and 3 vertically.
        if (!source.m_6761_(2) && !nearConversionMachine(player)) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_(
                    "You must be at a Conversion Machine to purge a synthetic ability."));
            return 0;
        }
        if (!player.m_19880_().contains("un_origin.syn." + shortName)) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_(
                    "You don't have Synthetic " + label + "."));
            return 0;
        }
        // Removing the power itself is handed to the superpower command, run through the server's
        // dispatcher with a source taken from the server rather than the caller. For speed the
        // text is "superpower remove un_origin:speed_syn <player name>".
        net.minecraft.server.MinecraftServer server = source.m_81377_();
        server.m_129892_().m_230957_(
                server.m_129893_().m_81324_(),
                "superpower remove un_origin:" + shortName + "_syn " + player.m_7755_().getString());
        // The tag is cleared after the command is dispatched. The count drops by one but never
        // below 0, so a count already at 0 stays 0.
        player.m_20137_("un_origin.syn." + shortName);
        net.minecraft.server.ServerScoreboard sb = server.m_129896_();
        net.minecraft.world.scores.Objective o = sb.m_83477_("un_origin.syn_count");
        if (o != null) {
            net.minecraft.world.scores.Score sc = sb.m_83471_(player.m_7755_().getString(), o);
            sc.m_83402_(Math.max(0, sc.m_83400_() - 1));
        }
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§dSynthetic " + label + " §fhas been purged from your body."), false);
        return 1;
    }

    // ======== STRUCTURE SPAWN ========
    private static int spawnStructure(CommandSourceStack source, String which) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command."));
            return 0;
        }
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        // Turns the player's yaw into a horizontal look direction: yaw 0 gives (0, 1), facing +z,
        // and yaw 90 gives (-1, 0), facing -x.
        double lx = -Math.sin(Math.toRadians(player.m_146908_()));
        double lz = Math.cos(Math.toRadians(player.m_146908_()));
        // Distance ahead per structure: nxgen 60 blocks, ember_camp 45, spectre_base 40, and
        // anything else, which here is only hideout, 18.
        int dist = which.equals("nxgen") ? 60 : which.equals("ember_camp") ? 45 : which.equals("spectre_base") ? 40 : 18;
        // The int cast truncates toward zero, so a target of -3.7 becomes -3, not -4.
        int tx = (int)(player.m_20185_() + lx * dist), tz = (int)(player.m_20189_() + lz * dist);
        // The chunk index is the block coordinate shifted right by 4 (16 blocks per chunk), so x =
        // -17 falls in chunk -2. That chunk is requested before the surface height is read.
        level.m_6325_(tx >> 4, tz >> 4);
        int ty = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, tx, tz);
        // The block just under the WORLD_SURFACE height is the topmost block. Any fluid there, not
        // only water, rejects the spot.
        if (!level.m_8055_(new net.minecraft.core.BlockPos(tx, ty - 1, tz)).m_60819_().m_76178_()) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Unsuitable spot (water ahead) - face somewhere else."));
            return 0;
        }
        net.minecraft.core.BlockPos spot = new net.minecraft.core.BlockPos(tx, ty, tz);
        boolean ok = true;
        // nxgen receives only x and z, while the others get the surface position. Camp and hideout
        // also receive the player's random source. Only NXGenEvents.generate returns a result, so
        // for the other three ok stays true.
        switch (which) {
            case "nxgen" -> ok = com.fenveto.unorigin.events.NXGenEvents.generate(level, tx, tz);
            case "spectre_base" -> com.fenveto.unorigin.events.SpectreEvents.generateBase(level, spot);
            case "ember_camp" -> com.fenveto.unorigin.events.BanditCampEvents.generateCamp(level, spot, player.m_217043_());
            case "hideout" -> com.fenveto.unorigin.events.BanditCampEvents.generateHideout(level, spot, player.m_217043_());
            default -> { }
        }
        if (!ok) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Generation failed - unsuitable terrain, try elsewhere."));
            return 0;
        }
        // The reported y is the surface height sampled before generation.
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§aSpawned §b" + which + " §aat §f" + tx + ", " + ty + ", " + tz), false);
        return 1;
    }

    // ======== LOCATE ========
    private static int locate(CommandSourceStack source, String objName, String prefix, String label) {
        // A structure's position is kept as four fake-holder scores on its own objective:
        // <prefix>_set, <prefix>_x, <prefix>_y and <prefix>_z. For nxgen that is objective
        // un_origin.nxgen with holders nxgen_set, nxgen_x and so on.
        net.minecraft.world.scores.Scoreboard sb = source.m_81377_().m_129896_();
        net.minecraft.world.scores.Objective obj = sb.m_83477_(objName);
        // Coordinates are read only when the _set score is exactly 1; a missing objective or any
        // other value is reported as not generated. The camp and hideout use the camp_last and
        // tent_last objectives, so only the position stored there is reported.
        if (obj == null || sb.m_83471_(prefix + "_set", obj).m_83400_() != 1) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_(label + " has not been generated in this world yet."));
            return 0;
        }
        int x = sb.m_83471_(prefix + "_x", obj).m_83400_();
        int y = sb.m_83471_(prefix + "_y", obj).m_83400_();
        int z = sb.m_83471_(prefix + "_z", obj).m_83400_();
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§b" + label + " §fis at §a" + x + ", " + y + ", " + z), false);
        return 1;
    }

    /**
     * Creates a group owned by the caller. Checks run in this order: name, existing membership,
     * school enrollment, duplicate name, then the three progression requirements. Nothing is saved
     * until every check passes.
     */
    private static int groupCreate(CommandSourceStack source, String name) {
        ServerPlayer player;
        try { player = source.m_81375_(); } catch (Exception e) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command.")); return 0; }
        // Removes every character outside letters, digits and underscore before checking length.
        // "my-group!" becomes "mygroup", while "!!!" becomes empty and is rejected.
        String clean = name.replaceAll("[^A-Za-z0-9_]", "");
        if (clean.isEmpty() || clean.length() > 16) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cGroup name must be 1-16 letters, numbers, or underscores."));
            return 0;
        }
        // One group per student.
        com.fenveto.unorigin.group.GroupData data = com.fenveto.unorigin.group.GroupData.get(player.f_8924_);
        if (data.byMember(player.m_20148_()) != null) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cYou are already in a group. Leave it first."));
            return 0;
        }
        // Only students enrolled in a school may form groups.
        if (com.fenveto.unorigin.school.SchoolData.get(player.f_8924_).byMember(player.m_20148_()) == null) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cGroups form inside a school. Enroll with a principal first."));
            return 0;
        }
        if (data.nameExists(clean)) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cA group with that name already exists."));
            return 0;
        }
        // Power level is the score divided by 10, playtime comes from the player's stats in ticks,
        // and nether kills come from un_origin.nether_kills. A missing objective reads as 0 for
        // both scores.
        double pl = scoreDouble(player, "power_level") / 10.0;
        long playtime = player.m_8951_().m_13015_(net.minecraft.stats.Stats.f_12988_.m_12902_(net.minecraft.stats.Stats.f_144255_));
        int netherKills = score(player, "un_origin.nether_kills");
        boolean c1 = pl >= REQ_POWER_LEVEL;
        boolean c2 = playtime >= REQ_PLAYTIME_TICKS;
        boolean c3 = netherKills >= 1;
        // When any requirement fails, all three lines are shown, each with a tick or cross.
        // Playtime is shown in hours by dividing by 72000 ticks, so 180000 ticks shows 2.5h.
        if (!(c1 && c2 && c3)) {
            player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§e§lGroup Requirements:"));
            player.m_213846_(reqLine(c1, "Reach Power Level " + REQ_POWER_LEVEL + " (you: " + String.format("%.1f", pl) + ")"));
            player.m_213846_(reqLine(c2, "Play for 5 hours (you: " + String.format("%.1f", playtime / 72000.0) + "h)"));
            player.m_213846_(reqLine(c3, "Slay a powered nether-born mob (Endermen count)"));
            return 0;
        }
        // The group stores the owner's UUID and current name; addGroup puts it in the saved
        // GroupData.
        com.fenveto.unorigin.group.GroupData.Group g = new com.fenveto.unorigin.group.GroupData.Group(
                clean, player.m_20148_(), player.m_7755_().getString());
        data.addGroup(g);
        String col = com.fenveto.unorigin.group.GroupManager.colorCode(player.f_8924_, g);
        // The formation notice goes out through the server's player list, not only to the creator.
        player.f_8924_.m_6846_().m_240416_(
                net.minecraft.network.chat.Component.m_237113_("§7A new group has formed: " + col + clean), false);
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§aGroup " + col + clean + "§a created. Invite members with §f/unorigin group invite <player>"), false);
        // Advancement unlock + chime
        try {
            // The advancement is granted by a command run as the server. The grant and the sound
            // sit inside a catch, so an exception there neither undoes the saved group nor changes
            // the result of 1.
            player.f_8924_.m_129892_().m_230957_(player.f_8924_.m_129893_().m_81324_(),
                    "advancement grant " + player.m_36316_().getName() + " only un_origin:found_group");
            player.m_284548_().m_5594_(null, player.m_20183_(), com.fenveto.unorigin.init.ModSounds.ADVANCEMENT_NOTIFICATION.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.0f);
        } catch (Exception ignored) { }
        // Runs last so the name refresh sees the new membership.
        com.fenveto.unorigin.events.AliasNameEvents.refresh(player);
        return 1;
    }
    private static net.minecraft.network.chat.Component reqLine(boolean met, String text) {
        return net.minecraft.network.chat.Component.m_237113_((met ? "§a✔ " : "§c✘ ") + text);
    }

    /**
     * Only an owner can invite. The target must not be the owner, must not already be in a group,
     * and must share the owner's school.
     */
    private static int groupInvite(CommandSourceStack source, ServerPlayer target) {
        ServerPlayer player;
        try { player = source.m_81375_(); } catch (Exception e) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command.")); return 0; }
        com.fenveto.unorigin.group.GroupData data = com.fenveto.unorigin.group.GroupData.get(player.f_8924_);
        com.fenveto.unorigin.group.GroupData.Group g = data.byMember(player.m_20148_());
        if (g == null) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cYou are not in a group.")); return 0; }
        if (!g.owner.equals(player.m_20148_())) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cOnly the group owner can invite.")); return 0; }
        if (target.m_20148_().equals(player.m_20148_())) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cYou cannot invite yourself.")); return 0; }
        if (data.byMember(target.m_20148_()) != null) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cThat player is already in a group.")); return 0; }
        if (!com.fenveto.unorigin.group.GroupManager.sameSchool(player.f_8924_, player.m_20148_(), target.m_20148_())) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cYou can only invite students of your own school.")); return 0;
        }
        // The invite is stored on the target, not in GroupData: the group name plus an expiry of
        // current game time + 1200 ticks, the 60 seconds the message mentions. A newer invite
        // overwrites an older one.
        target.getPersistentData().m_128359_("un_origin_group_invite", g.name);
        target.getPersistentData().m_128356_("un_origin_group_invite_time", player.f_8924_.m_129783_().m_46467_() + 1200L);
        String col = com.fenveto.unorigin.group.GroupManager.colorCode(player.f_8924_, g);
        target.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                "§e" + player.m_7755_().getString() + " invited you to " + col + g.name + "§e. §f/unorigin group accept§e or §f/unorigin group decline§e (60s)"));
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§aInvited §f" + target.m_7755_().getString() + "§a to " + col + g.name), false);
        return 1;
    }

    private static int groupAccept(CommandSourceStack source) {
        ServerPlayer player;
        try { player = source.m_81375_(); } catch (Exception e) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command.")); return 0; }
        net.minecraft.nbt.CompoundTag pd = player.getPersistentData();
        String inv = pd.m_128461_("un_origin_group_invite");
        // An empty name, which accept and decline both write, counts as no invite. Expiry is
        // exclusive: with an expiry of 5200, accepting at 5200 works and at 5201 fails.
        if (inv.isEmpty() || player.f_8924_.m_129783_().m_46467_() > pd.m_128454_("un_origin_group_invite_time")) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cYou have no pending invite.")); return 0;
        }
        com.fenveto.unorigin.group.GroupData data = com.fenveto.unorigin.group.GroupData.get(player.f_8924_);
        // The group is looked up by name when the invite is accepted, so a group disbanded in the
        // meantime is caught here.
        com.fenveto.unorigin.group.GroupData.Group g = data.byName(inv);
        if (g == null) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cThat group no longer exists.")); return 0; }
        if (data.byMember(player.m_20148_()) != null) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cYou are already in a group.")); return 0; }
        // Belt and braces: the owner's school could change after the invite.
        if (!com.fenveto.unorigin.group.GroupManager.sameSchool(player.f_8924_, g.owner, player.m_20148_())) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cThat group belongs to another school.")); return 0;
        }
        // Membership changes in place on the Group, and markDirty flags the saved data for
        // writing. The invite name is then blanked so it cannot be accepted twice.
        g.members.add(player.m_20148_());
        data.markDirty();
        pd.m_128359_("un_origin_group_invite", "");
        // The joiner takes the owner's faction. A value of 0 is treated as no faction in the
        // message.
        int faction = com.fenveto.unorigin.group.GroupManager.factionOf(player.f_8924_, g.owner);
        com.fenveto.unorigin.group.GroupManager.applyFaction(player, faction);
        String col = com.fenveto.unorigin.group.GroupManager.colorCode(player.f_8924_, g);
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                "§aYou joined " + col + g.name + (faction != 0 ? "§a and its faction." : "§a.")), false);
        notifyGroup(player.f_8924_, g, "§7" + player.m_7755_().getString() + " joined the group.");
        com.fenveto.unorigin.events.AliasNameEvents.refresh(player);
        return 1;
    }

    /**
     * Only blanks the invite name, which is enough for groupAccept to see no invite. It reports
     * success even when no invite was pending.
     */
    private static int groupDecline(CommandSourceStack source) {
        ServerPlayer player;
        try { player = source.m_81375_(); } catch (Exception e) { return 0; }
        player.getPersistentData().m_128359_("un_origin_group_invite", "");
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Invite declined."), false);
        return 1;
    }

    private static int groupLeave(CommandSourceStack source) {
        ServerPlayer player;
        try { player = source.m_81375_(); } catch (Exception e) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command.")); return 0; }
        com.fenveto.unorigin.group.GroupData data = com.fenveto.unorigin.group.GroupData.get(player.f_8924_);
        com.fenveto.unorigin.group.GroupData.Group g = data.byMember(player.m_20148_());
        if (g == null) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cYou are not in a group.")); return 0; }
        // Owners are refused here, so leaving can never take the owner out of a group that still
        // exists.
        if (g.owner.equals(player.m_20148_())) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cOwners must use §f/unorigin group disband§c instead.")); return 0; }
        g.members.remove(player.m_20148_());
        data.markDirty();
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7You left " + g.name), false);
        // The leaver is already removed, so the notice reaches only the remaining members.
        notifyGroup(player.f_8924_, g, "§7" + player.m_7755_().getString() + " left the group.");
        com.fenveto.unorigin.events.AliasNameEvents.refresh(player);
        return 1;
    }

    private static int groupDisband(CommandSourceStack source) {
        ServerPlayer player;
        try { player = source.m_81375_(); } catch (Exception e) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command.")); return 0; }
        com.fenveto.unorigin.group.GroupData data = com.fenveto.unorigin.group.GroupData.get(player.f_8924_);
        com.fenveto.unorigin.group.GroupData.Group g = data.byMember(player.m_20148_());
        if (g == null) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cYou are not in a group.")); return 0; }
        if (!g.owner.equals(player.m_20148_())) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cOnly the owner can disband.")); return 0; }
        // Members are notified while the group still exists. The member list is copied before
        // removeGroup so each online former member can have their name refreshed afterwards.
        notifyGroup(player.f_8924_, g, "§cGroup " + g.name + " has been disbanded.");
        java.util.List<java.util.UUID> members = new java.util.ArrayList<>(g.members);
        data.removeGroup(g.name);
        for (java.util.UUID m : members) {
            ServerPlayer mp = player.f_8924_.m_6846_().m_11259_(m);
            if (mp != null) com.fenveto.unorigin.events.AliasNameEvents.refresh(mp);
        }
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7Group disbanded."), false);
        return 1;
    }

    private static int groupList(CommandSourceStack source) {
        // Works from any source, including the console, because it never looks up a player.
        // "member" stays singular only when the count is exactly 1.
        com.fenveto.unorigin.group.GroupData data = com.fenveto.unorigin.group.GroupData.get(source.m_81377_());
        if (data.all().isEmpty()) {
            source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§7No groups exist yet."), false);
            return 1;
        }
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§e§lGroups:"), false);
        for (com.fenveto.unorigin.group.GroupData.Group g : data.all().values()) {
            String col = com.fenveto.unorigin.group.GroupManager.colorCode(source.m_81377_(), g);
            int count = g.members.size();
            source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(
                    col + g.name + " §7- " + g.ownerName + " §8(" + count + " member" + (count == 1 ? "" : "s") + ")"), false);
        }
        return 1;
    }

    private static int groupInfo(CommandSourceStack source) {
        ServerPlayer player;
        try { player = source.m_81375_(); } catch (Exception e) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command.")); return 0; }
        com.fenveto.unorigin.group.GroupData data = com.fenveto.unorigin.group.GroupData.get(player.f_8924_);
        com.fenveto.unorigin.group.GroupData.Group g = data.byMember(player.m_20148_());
        if (g == null) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cYou are not in a group.")); return 0; }
        String col = com.fenveto.unorigin.group.GroupManager.colorCode(player.f_8924_, g);
        player.m_213846_(net.minecraft.network.chat.Component.m_237113_(col + "§l" + g.name));
        player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§7Owner: §f" + g.ownerName));
        player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§7Members:"));
        // Offline members show as "(offline)" because a current name is taken only from an online
        // player.
        for (java.util.UUID m : g.members) {
            ServerPlayer mp = player.f_8924_.m_6846_().m_11259_(m);
            String nm = mp != null ? mp.m_7755_().getString() : "§8(offline)";
            player.m_213846_(net.minecraft.network.chat.Component.m_237113_("  §f" + nm));
        }
        return 1;
    }

    // ======== GROUP CHAT ========
    // group chat enable|disable toggles the personal flag; group chat <message>
    // sends one message to the group directly.
    private static int groupChat(CommandSourceStack source, boolean enable) {
        ServerPlayer player;
        try { player = source.m_81375_(); } catch (Exception e) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command.")); return 0; }
        com.fenveto.unorigin.group.GroupData data = com.fenveto.unorigin.group.GroupData.get(player.f_8924_);
        if (data.byMember(player.m_20148_()) == null) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cYou are not in a group.")); return 0; }
        // Only stores the flag in persistent data under un_origin_group_chat; nothing in this
        // class reads it.
        player.getPersistentData().m_128379_("un_origin_group_chat", enable);
        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(enable
                ? "§aGroup chat enabled. Your messages now go to your group only."
                : "§7Group chat disabled. You are back in public chat."), false);
        return 1;
    }

    private static int groupChatSend(CommandSourceStack source, String message) {
        ServerPlayer player;
        try { player = source.m_81375_(); } catch (Exception e) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Player-only command.")); return 0; }
        com.fenveto.unorigin.group.GroupData data = com.fenveto.unorigin.group.GroupData.get(player.f_8924_);
        com.fenveto.unorigin.group.GroupData.Group g = data.byMember(player.m_20148_());
        if (g == null) { source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cYou are not in a group.")); return 0; }
        String col = com.fenveto.unorigin.group.GroupManager.colorCode(player.f_8924_, g);
        // Builds one line in the group's colour and sends it to each online member. Offline
        // members miss it, and nothing is queued for them.
        net.minecraft.network.chat.Component line = net.minecraft.network.chat.Component.m_237113_(
                col + "[" + g.name + "] §f" + player.m_7755_().getString() + ": " + message);
        for (java.util.UUID m : g.members) {
            ServerPlayer mp = player.f_8924_.m_6846_().m_11259_(m);
            if (mp != null) mp.m_213846_(line);
        }
        return 1;
    }

    private static void notifyGroup(net.minecraft.server.MinecraftServer server, com.fenveto.unorigin.group.GroupData.Group g, String msg) {
        // Sends the same text to each member currently online and skips the rest.
        for (java.util.UUID m : g.members) {
            ServerPlayer mp = server.m_6846_().m_11259_(m);
            if (mp != null) mp.m_213846_(net.minecraft.network.chat.Component.m_237113_(msg));
        }
    }

    // Reads a score without creating the objective; 0 if it is missing.
    private static double scoreDouble(ServerPlayer p, String obj) {
        // Reaches the scoreboard through the player, where scoreOf goes through the server. A
        // missing objective still reads as 0.
        net.minecraft.world.scores.Scoreboard sb = p.m_36329_();
        net.minecraft.world.scores.Objective o = sb.m_83477_(obj);
        if (o == null) return 0;
        return sb.m_83471_(p.m_7755_().getString(), o).m_83400_();
    }

    // Integer variant of scoreDouble.
    private static int score(ServerPlayer p, String obj) {
        // Same lookup as scoreDouble without widening, used here for the nether kill count.
        net.minecraft.world.scores.Scoreboard sb = p.m_36329_();
        net.minecraft.world.scores.Objective o = sb.m_83477_(obj);
        if (o == null) return 0;
        return sb.m_83471_(p.m_7755_().getString(), o).m_83400_();
    }
}
