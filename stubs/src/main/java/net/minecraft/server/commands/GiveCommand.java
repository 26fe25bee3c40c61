// Stand-in for Minecraft's GiveCommand: give <targets> <item> [count].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class GiveCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82129_("item", ResourceLocationArgument.id())
                                .executes(c -> give(c.getSource(), EntityArgument.m_91477_(c, "targets"), ResourceLocationArgument.getId(c, "item"), 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c.getSource(), EntityArgument.m_91477_(c, "targets"),
                                                ResourceLocationArgument.getId(c, "item"), IntegerArgumentType.getInteger(c, "count")))))));
    }

    /** Puts the stack in each player's inventory; what does not fit is dropped at the player's feet. */
    private static int give(CommandSourceStack source, Collection<ServerPlayer> targets, ResourceLocation id, int count)
            throws CommandSyntaxException {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) throw new CommandSyntaxException("Unknown item '" + id + "'");
        String name = new ItemStack(item, count).m_41786_().getString();
        for (ServerPlayer player : targets) {
            // Vanilla caps the total at 100 stacks of the item and hands the count out in stacks
            // of the item's max size, but this stub builds one stack of the full count with no
            // upper limit.
            ItemStack stack = new ItemStack(item, count);
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
        Feedback.ok(source, "Gave " + count + " [" + name + "] to " + Feedback.who(targets));
        return targets.size();
    }
}
