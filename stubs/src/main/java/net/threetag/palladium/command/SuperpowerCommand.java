// Stand-in for Palladium's SuperpowerCommand: superpower set|add|remove <power> [entities], superpower query <entity>.
package net.threetag.palladium.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.Power;
import net.threetag.palladium.power.PowerHandler;
import net.threetag.palladium.power.PowerManager;

public class SuperpowerCommand {
    private enum Action { SET, ADD, REMOVE }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("superpower").requires(s -> s.m_6761_(2))
                .then(action("set", Action.SET))
                .then(action("add", Action.ADD))
                .then(action("remove", Action.REMOVE))
                .then(Commands.m_82127_("query").then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                        .executes(c -> query(c.getSource(), EntityArgument.m_91452_(c, "entity"))))));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> action(String name, Action action) {
        return Commands.m_82127_(name).then(Commands.m_82129_("power", ResourceLocationArgument.id())
                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                        PowerManager.getPowers().keySet().stream().map(ResourceLocation::toString).toList(), b))
                .executes(c -> run(c, action, List.of(self(c.getSource()))))
                .then(Commands.m_82129_("entities", EntityArgument.m_91460_())
                        .executes(c -> run(c, action, EntityArgument.m_91461_(c, "entities")))));
    }

    private static Entity self(CommandSourceStack source) throws CommandSyntaxException {
        if (source.m_81373_() == null) throw new CommandSyntaxException("An entity is required to run this command here");
        return source.m_81373_();
    }

    private static int run(CommandContext<CommandSourceStack> c, Action action, Collection<? extends Entity> entities)
            throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(c, "power");
        Power power = PowerManager.getPower(id);
        if (power == null) throw new CommandSyntaxException("Unknown power '" + id + "'");
        List<Entity> changed = new ArrayList<>();
        for (Entity e : entities) {
            if (!(e instanceof LivingEntity living)) continue;
            PowerHandler handler = PowerManager.getPowerHandler(living).orElseThrow();
            boolean had = handler.getPowerHolders().containsKey(id);
            if (action == Action.SET) {
                if (had && handler.getPowerHolders().size() == 1) continue;
                handler.getPowerHolders().clear();
                handler.addPower(power);
            } else if (action == Action.ADD) {
                if (had) continue;
                handler.addPower(power);
            } else {
                if (!had) continue;
                handler.removePower(id);
            }
            changed.add(e);
        }
        String who = who(entities);
        if (changed.isEmpty()) {
            throw new CommandSyntaxException(action == Action.REMOVE ? who + " does not have power " + id
                    : who + " already " + (entities.size() == 1 ? "has" : "have") + " power " + id);
        }
        String text = switch (action) {
            case SET -> "Set power of " + who(changed) + " to " + id;
            case ADD -> "Added power " + id + " to " + who(changed);
            case REMOVE -> "Removed power " + id + " from " + who(changed);
        };
        c.getSource().m_288197_(() -> Component.m_237113_(text), true);
        return changed.size();
    }

    private static int query(CommandSourceStack source, Entity entity) throws CommandSyntaxException {
        if (!(entity instanceof LivingEntity living)) throw new CommandSyntaxException(who(List.of(entity)) + " is not a living entity");
        List<String> ids = new ArrayList<>();
        for (ResourceLocation id : PowerManager.getPowerHandler(living).orElseThrow().getPowerHolders().keySet()) ids.add(id.toString());
        String name = who(List.of(entity));
        String text = ids.isEmpty() ? name + " has no powers" : name + " has the following powers: " + String.join(", ", ids);
        source.m_288197_(() -> Component.m_237113_(text), false);
        return ids.size();
    }

    /** "Dev" for one entity, "3 entities" for more. */
    private static String who(Collection<? extends Entity> entities) {
        return entities.size() == 1 ? entities.iterator().next().m_7755_().getString() : entities.size() + " entities";
    }
}
