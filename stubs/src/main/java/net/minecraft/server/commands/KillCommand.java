// Stand-in for Minecraft's KillCommand: kill [<targets>] (living ones take generic_kill damage, others are removed).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class KillCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2))
                .executes(c -> {
                    if (c.getSource().m_81373_() == null) throw new CommandSyntaxException("An entity is required to run this command here");
                    return kill(c.getSource(), List.of(c.getSource().m_81373_()));
                })
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                        .executes(c -> kill(c.getSource(), EntityArgument.m_91461_(c, "targets")))));
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity e : targets) {
            if (e instanceof LivingEntity living) living.m_6469_(living.m_269291_().m_287172_(), Float.MAX_VALUE);
            else e.m_146870_();
        }
        Feedback.ok(source, "Killed " + Feedback.who(targets));
        return targets.size();
    }
}
