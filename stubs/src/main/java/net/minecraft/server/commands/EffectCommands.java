// Stand-in for Minecraft's EffectCommands: effect give <targets> <effect> [seconds] [amplifier], effect clear [<targets>] [<effect>].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class EffectCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("effect").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("clear")
                        .executes(c -> clear(c.getSource(), List.of(self(c)), null))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .executes(c -> clear(c.getSource(), EntityArgument.m_91461_(c, "targets"), null))
                                .then(Commands.m_82129_("effect", ResourceLocationArgument.id())
                                        .executes(c -> clear(c.getSource(), EntityArgument.m_91461_(c, "targets"), effect(c))))))
                .then(Commands.m_82127_("give").then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                        .then(Commands.m_82129_("effect", ResourceLocationArgument.id())
                                .executes(c -> give(c, 30, 0))
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 1000000))
                                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                        .then(Commands.m_82129_("amplifier", IntegerArgumentType.integer(0, 255))
                                                .executes(c -> give(c, IntegerArgumentType.getInteger(c, "seconds"),
                                                        IntegerArgumentType.getInteger(c, "amplifier")))))))));
    }

    private static Entity self(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        if (c.getSource().m_81373_() == null) throw new CommandSyntaxException("An entity is required to run this command here");
        return c.getSource().m_81373_();
    }

    private static MobEffect effect(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(c, "effect");
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null) throw new CommandSyntaxException("Can't find element '" + id + "' of type 'minecraft:mob_effect'");
        return effect;
    }

    private static int give(CommandContext<CommandSourceStack> c, int seconds, int amplifier) throws CommandSyntaxException {
        MobEffect effect = effect(c);
        Collection<? extends Entity> targets = EntityArgument.m_91461_(c, "targets");
        List<Entity> done = new ArrayList<>();
        for (Entity e : targets) {
            // Instant effects also get seconds × 20 ticks here, 600 by default; Minecraft gives
            // them the seconds as ticks, and 1 tick by default.
            if (e instanceof LivingEntity living && living.m_7292_(new MobEffectInstance(effect, seconds * 20, amplifier, false, true))) done.add(e);
        }
        if (done.isEmpty()) throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
        // Here and in clear, the effect is named by its id; Minecraft shows the effect's display
        // name.
        Feedback.ok(c.getSource(), "Applied effect " + ResourceLocationArgument.getId(c, "effect") + " to " + Feedback.who(done));
        return done.size();
    }

    private static int clear(CommandSourceStack source, Collection<? extends Entity> targets, MobEffect only) throws CommandSyntaxException {
        List<Entity> done = new ArrayList<>();
        for (Entity e : targets) {
            if (!(e instanceof LivingEntity living)) continue;
            List<MobEffect> active = new ArrayList<>();
            for (MobEffectInstance i : living.m_21220_()) if (only == null || i.m_19544_() == only) active.add(i.m_19544_());
            for (MobEffect effect : active) living.m_21195_(effect);
            if (!active.isEmpty()) done.add(e);
        }
        if (done.isEmpty()) throw new CommandSyntaxException(only == null ? "Target has no effects to remove" : "Target doesn't have the requested effect");
        Feedback.ok(source, (only == null ? "Removed every effect from " : "Removed effect " + ForgeRegistries.MOB_EFFECTS.getKey(only) + " from ")
                + Feedback.who(done));
        return done.size();
    }
}
