// Stand-in for Minecraft's DifficultyCommand: difficulty peaceful|easy|normal|hard.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.Difficulty;

public class DifficultyCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("difficulty").requires(s -> s.m_6761_(2));
        for (Difficulty d : Difficulty.values()) {
            String name = d.name().toLowerCase(Locale.ROOT);
            root.then(Commands.m_82127_(name).executes(c -> {
                // This always succeeds here; Minecraft fails when the difficulty is already the
                // one asked for.
                c.getSource().m_81377_().difficulty = d;
                Feedback.ok(c.getSource(), "The difficulty has been set to " + name);
                return 1;
            }));
        }
        dispatcher.register(root);
    }
}
