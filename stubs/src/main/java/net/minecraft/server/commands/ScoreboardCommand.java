// Stand-in for Minecraft's ScoreboardCommand: objectives add <name> <criteria> | remove <name>, players set|add|get.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ScoreHolderArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class ScoreboardCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only objectives add and remove and players set, add and get are registered here, while
        // vanilla also has list, modify, setdisplay, reset, enable and operation, and takes an
        // optional display name after the criteria.
        dispatcher.register(Commands.m_82127_("scoreboard").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("objectives").then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("objective", StringArgumentType.word())
                                .then(Commands.m_82129_("criteria", StringArgumentType.word()).executes(ScoreboardCommand::addObjective))))
                        .then(Commands.m_82127_("remove").then(Commands.m_82129_("objective", StringArgumentType.word()).executes(ScoreboardCommand::removeObjective))))
                .then(Commands.m_82127_("players")
                        .then(Commands.m_82127_("set").then(holderObjectiveScore(false)))
                        .then(Commands.m_82127_("add").then(holderObjectiveScore(true)))
                        .then(Commands.m_82127_("get").then(Commands.m_82129_("target", ScoreHolderArgument.scoreHolders())
                                .then(Commands.m_82129_("objective", StringArgumentType.word()).executes(ScoreboardCommand::get))))));
    }

    /**
     * Vanilla's add takes only non-negative scores, and vanilla's set and add refuse read-only
     * objectives such as health, but here any integer is taken and no objective is refused.
     */
    private static com.mojang.brigadier.builder.RequiredArgumentBuilder<CommandSourceStack, Object> holderObjectiveScore(boolean add) {
        return Commands.m_82129_("targets", ScoreHolderArgument.scoreHolders())
                .then(Commands.m_82129_("objective", StringArgumentType.word())
                        .then(Commands.m_82129_("score", IntegerArgumentType.integer()).executes(c -> set(c, add))));
    }

    private static Scoreboard board(CommandContext<CommandSourceStack> c) { return c.getSource().m_81377_().m_129896_(); }

    private static Objective objective(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String name = StringArgumentType.getString(c, "objective");
        Objective o = board(c).m_83477_(name);
        if (o == null) throw new CommandSyntaxException("Unknown scoreboard objective '" + name + "'");
        return o;
    }

    private static int addObjective(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String name = StringArgumentType.getString(c, "objective");
        String criteria = StringArgumentType.getString(c, "criteria");
        if (board(c).m_83477_(name) != null) throw new CommandSyntaxException("An objective already exists by that name");
        // Any word is accepted as criteria, and an unknown one gets a new ObjectiveCriteria,
        // whereas vanilla rejects criteria it does not know.
        board(c).m_83436_(name, criteria.equals("dummy") ? ObjectiveCriteria.f_83588_ : new ObjectiveCriteria(criteria),
                Component.m_237113_(name), ObjectiveCriteria.RenderType.INTEGER);
        Feedback.ok(c.getSource(), "Created new objective [" + name + "]");
        return 1;
    }

    private static int removeObjective(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Objective o = objective(c);
        board(c).m_83502_(o);
        Feedback.ok(c.getSource(), "Removed objective [" + o + "]");
        return 1;
    }

    private static int set(CommandContext<CommandSourceStack> c, boolean add) throws CommandSyntaxException {
        Objective o = objective(c);
        int value = IntegerArgumentType.getInteger(c, "score");
        Collection<String> holders = ScoreHolderArgument.getNames(c, "targets");
        int total = 0;
        for (String holder : holders) {
            var score = board(c).m_83471_(holder, o);
            if (add) score.m_83393_(value);
            else score.m_83402_(value);
            total += score.m_83400_();
        }
        String who = holders.size() == 1 ? holders.iterator().next() : holders.size() + " entities";
        Feedback.ok(c.getSource(), add ? "Added " + value + " to [" + o + "] for " + who + (holders.size() == 1 ? " (now " + total + ")" : "")
                : "Set [" + o + "] for " + who + " to " + value);
        return total;
    }

    private static int get(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Objective o = objective(c);
        Collection<String> holders = ScoreHolderArgument.getNames(c, "target");
        if (holders.size() != 1) throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        String holder = holders.iterator().next();
        if (!board(c).m_83461_(holder, o)) throw new CommandSyntaxException("Can't get value of " + o + " for " + holder + "; none is set");
        int value = board(c).m_83471_(holder, o).m_83400_();
        Feedback.ok(c.getSource(), holder + " has " + value + " [" + o + "]");
        return value;
    }
}
