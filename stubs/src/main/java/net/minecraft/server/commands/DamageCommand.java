// Stand-in for Minecraft's DamageCommand: damage <target> <amount> [<damageType> [by <entity> [from <cause>]]].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;

public class DamageCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("damage").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                        .then(Commands.m_82129_("amount", FloatArgumentType.floatArg(0))
                                .executes(c -> damage(c, new DamageSource(type(new ResourceLocation("generic")))))
                                .then(Commands.m_82129_("damageType", ResourceLocationArgument.id())
                                        .executes(c -> damage(c, new DamageSource(type(c))))
                                        .then(Commands.m_82127_("by").then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                                                .executes(c -> damage(c, new DamageSource(type(c), EntityArgument.m_91452_(c, "entity"),
                                                        EntityArgument.m_91452_(c, "entity"))))
                                                .then(Commands.m_82127_("from").then(Commands.m_82129_("cause", EntityArgument.m_91449_())
                                                        .executes(c -> damage(c, new DamageSource(type(c), EntityArgument.m_91452_(c, "entity"),
                                                                EntityArgument.m_91452_(c, "cause"))))))))))));
    }

    private static DamageType type(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return type(ResourceLocationArgument.getId(c, "damageType"));
    }

    private static DamageType type(ResourceLocation id) throws CommandSyntaxException {
        // Only minecraft-namespace types from the fixed table resolve in this stub; Minecraft
        // looks the id up in the damage type registry, data pack types included.
        DamageType type = id.m_135827_().equals("minecraft") ? DamageTypes.BY_ID.get(id.m_135815_()) : null;
        if (type == null) throw new CommandSyntaxException("Can't find element '" + id + "' of type 'minecraft:damage_type'");
        return type;
    }

    private static int damage(CommandContext<CommandSourceStack> c, DamageSource source) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(c, "target");
        float amount = FloatArgumentType.getFloat(c, "amount");
        if (!target.m_6469_(source, amount)) throw new CommandSyntaxException("Target either cannot take that type of damage or is invulnerable");
        Feedback.ok(c.getSource(), "Applied " + amount + " damage to " + target.m_7755_().getString());
        return 1;
    }
}
