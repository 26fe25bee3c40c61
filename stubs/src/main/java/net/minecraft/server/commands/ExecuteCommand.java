// Stand-in for Minecraft's ExecuteCommand: execute (as <targets> | at <targets> | in <dimension>)... run <command>.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;

public class ExecuteCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralCommandNode<CommandSourceStack> execute = dispatcher.register(Commands.m_82127_("execute").requires(s -> s.m_6761_(2)));
        // Only run, as, at and in are registered here, while vanilla's execute also has if,
        // unless, store, positioned, facing, rotated, anchored, align and more.
        dispatcher.register(Commands.m_82127_("execute")
                .then(Commands.m_82127_("run").redirect(dispatcher.getRoot()))
                .then(Commands.m_82127_("as").then(Commands.m_82129_("targets", EntityArgument.m_91460_()).fork(execute, c -> {
                    List<CommandSourceStack> out = new ArrayList<>();
                    for (Entity e : c.getArgument("targets", EntitySelector.class).find(c.getSource())) out.add(c.getSource().m_81329_(e));
                    return out;
                })))
                .then(Commands.m_82127_("at").then(Commands.m_82129_("targets", EntityArgument.m_91460_()).fork(execute, c -> {
                    List<CommandSourceStack> out = new ArrayList<>();
                    for (Entity e : c.getArgument("targets", EntitySelector.class).find(c.getSource())) {
                        out.add(c.getSource().m_81327_((ServerLevel) e.m_9236_()).m_81348_(e.m_20182_()).m_81346_(new Vec2(e.m_146909_(), e.m_146908_())));
                    }
                    return out;
                })))
                .then(Commands.m_82127_("in").then(Commands.m_82129_("dimension", ResourceLocationArgument.id()).fork(execute, c -> {
                    ResourceLocation id = ResourceLocationArgument.getId(c, "dimension");
                    for (ServerLevel level : c.getSource().m_81377_().m_129785_()) {
                        if (level.m_46472_().m_135782_().equals(id)) return List.of(c.getSource().m_81327_(level));
                    }
                    throw new CommandSyntaxException("No dimension " + id);
                }))));
    }
}
