// Stand-in for Minecraft's AdvancementCommands: advancement grant <targets> only <advancement>.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.advancements.Advancement;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class AdvancementCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("advancement").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("grant").then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82127_("only").then(Commands.m_82129_("advancement", ResourceLocationArgument.id())
                                .executes(c -> grant(c.getSource(), EntityArgument.m_91477_(c, "targets"),
                                        ResourceLocationArgument.getId(c, "advancement"))))))));
    }

    private static int grant(CommandSourceStack source, Collection<ServerPlayer> targets, ResourceLocation id) throws CommandSyntaxException {
        Advancement advancement = Advancement.find(id);
        if (advancement == null) throw new CommandSyntaxException("No advancement was found by the name '" + id + "'");
        List<ServerPlayer> granted = new ArrayList<>();
        for (ServerPlayer p : targets) if (advancement.grant(p)) granted.add(p);
        if (granted.isEmpty()) {
            throw new CommandSyntaxException("Couldn't grant advancement [" + id + "] to " + Feedback.who(targets) + " as they already have it");
        }
        // The advancement is named by its id here; Minecraft shows its display title in brackets.
        Feedback.ok(source, "Granted the advancement [" + id + "] to " + Feedback.who(granted));
        return granted.size();
    }
}
