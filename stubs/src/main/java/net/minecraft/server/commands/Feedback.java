// Stand-in helper for the host commands: the feedback lines vanilla's commands send, as plain text.
package net.minecraft.server.commands;

import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

final class Feedback {
    private Feedback() { }

    /** Tells the source that the command worked. */
    static void ok(CommandSourceStack source, String text) {
        source.m_288197_(() -> Component.m_237113_(text), true);
    }

    /** "Dev" for one entity, "3 entities" for more. */
    static String who(Collection<? extends Entity> entities) {
        return entities.size() == 1 ? entities.iterator().next().m_7755_().getString() : entities.size() + " entities";
    }
}
