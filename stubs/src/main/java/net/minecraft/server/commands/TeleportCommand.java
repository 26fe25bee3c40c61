// Stand-in for Minecraft's TeleportCommand: tp [<targets>] <x y z> [yaw pitch] (into the source's level), tp [<targets>] <destination> (into its level).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.RotationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Vanilla also has facing forms that aim the target at a position or an entity, and it
        // accepts relative rotation; only a plain yaw and pitch pair is registered here.
        var tp = Commands.m_82127_("tp").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("location", Vec3Argument.vec3())
                        .executes(c -> toPos(c.getSource(), List.of(self(c.getSource())), Vec3Argument.getVec3(c, "location"), null)))
                .then(Commands.m_82129_("destination", EntityArgument.m_91449_())
                        .executes(c -> toEntity(c.getSource(), List.of(self(c.getSource())), EntityArgument.m_91452_(c, "destination"))))
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                        .then(Commands.m_82129_("location", Vec3Argument.vec3())
                                .executes(c -> toPos(c.getSource(), EntityArgument.m_91461_(c, "targets"), Vec3Argument.getVec3(c, "location"), null))
                                .then(Commands.m_82129_("rotation", RotationArgument.rotation())
                                        .executes(c -> toPos(c.getSource(), EntityArgument.m_91461_(c, "targets"),
                                                Vec3Argument.getVec3(c, "location"), RotationArgument.getRotation(c, "rotation")))))
                        .then(Commands.m_82129_("destination", EntityArgument.m_91449_())
                                .executes(c -> toEntity(c.getSource(), EntityArgument.m_91461_(c, "targets"), EntityArgument.m_91452_(c, "destination")))));
        dispatcher.register(tp);
        dispatcher.register(Commands.m_82127_("teleport").requires(s -> s.m_6761_(2)).redirect(dispatcher.getRoot().getChild("tp")));
    }

    private static Entity self(CommandSourceStack source) throws CommandSyntaxException {
        if (source.m_81373_() == null) throw new CommandSyntaxException("An entity is required to run this command here");
        return source.m_81373_();
    }

    private static int toPos(CommandSourceStack source, Collection<? extends Entity> targets, Vec3 pos, float[] rotation) {
        for (Entity e : targets) {
            // Vanilla first refuses a position outside the world's spawnable bounds with an
            // invalid-position error, but here any coordinates are used as given.
            e.changeLevel(source.m_81372_());
            e.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            if (rotation != null) {
                e.m_146922_(rotation[0]);
                e.m_146926_(rotation[1]);
            }
        }
        Feedback.ok(source, String.format(Locale.ROOT, "Teleported %s to %f, %f, %f", Feedback.who(targets), pos.f_82479_, pos.f_82480_, pos.f_82481_));
        return targets.size();
    }

    private static int toEntity(CommandSourceStack source, Collection<? extends Entity> targets, Entity destination) {
        for (Entity e : targets) {
            e.changeLevel(destination.m_9236_());
            e.m_6021_(destination.m_20185_(), destination.m_20186_(), destination.m_20189_());
            e.m_146922_(destination.m_146908_());
            e.m_146926_(destination.m_146909_());
        }
        Feedback.ok(source, "Teleported " + Feedback.who(targets) + " to " + destination.m_7755_().getString());
        return targets.size();
    }
}
