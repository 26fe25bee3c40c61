// Stand-in for Minecraft's TagCommand: tag <targets> add|remove <name>, tag <targets> list.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.TreeSet;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.entity.Entity;

public class TagCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("tag").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                        .then(Commands.m_82127_("add").then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(c -> change(c.getSource(), EntityArgument.m_91461_(c, "targets"),
                                        StringArgumentType.getString(c, "name"), true))))
                        .then(Commands.m_82127_("remove").then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(c -> change(c.getSource(), EntityArgument.m_91461_(c, "targets"),
                                        StringArgumentType.getString(c, "name"), false))))
                        .then(Commands.m_82127_("list")
                                .executes(c -> list(c.getSource(), EntityArgument.m_91461_(c, "targets"))))));
    }

    private static int change(CommandSourceStack source, Collection<? extends Entity> targets, String tag, boolean add)
            throws CommandSyntaxException {
        int changed = 0;
        for (Entity e : targets) if (add ? e.m_20049_(tag) : e.m_20137_(tag)) changed++;
        if (changed == 0) {
            throw new CommandSyntaxException(add ? "Nothing changed. The entities already have that tag or have too many tags"
                    : "Nothing changed. The entities do not have that tag");
        }
        Feedback.ok(source, (add ? "Added tag '" + tag + "' to " : "Removed tag '" + tag + "' from ") + Feedback.who(targets));
        return changed;
    }

    private static int list(CommandSourceStack source, Collection<? extends Entity> targets) {
        TreeSet<String> tags = new TreeSet<>();
        for (Entity e : targets) tags.addAll(e.m_19880_());
        String who = Feedback.who(targets);
        // For several targets Minecraft's wording differs ("The 3 entities have 2 total tags:
        // ..."), while this stub writes "3 entities have 2 tags: ...".
        Feedback.ok(source, tags.isEmpty() ? who + (targets.size() == 1 ? " has no tags" : " have no tags")
                : who + (targets.size() == 1 ? " has " : " have ") + tags.size() + " tags: " + String.join(", ", tags));
        return tags.size();
    }
}
