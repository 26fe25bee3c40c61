// Stand-in for Minecraft's ParticleCommand: particle <name> [x y z] [dx dy dz] [speed] [count] [normal|force] (particles are only counted).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class ParticleCommand {
    /** Touching ParticleTypes registers the vanilla particle types by id. */
    private static final ParticleType<?> FLAME = ParticleTypes.f_123744_;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        var count = Commands.m_82129_("count", IntegerArgumentType.integer(0))
                .executes(c -> show(c, Vec3Argument.getVec3(c, "pos"), Vec3Argument.getVec3(c, "delta"), FloatArgumentType.getFloat(c, "speed"),
                        IntegerArgumentType.getInteger(c, "count")));
        // Both mode words run the count node's own command, so force acts like normal here, while
        // vanilla's force shows the particles to players much farther away.
        for (String mode : new String[] {"normal", "force"}) count.then(Commands.m_82127_(mode).executes(count.getCommand()));
        dispatcher.register(Commands.m_82127_("particle").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("name", ResourceLocationArgument.id())
                        .executes(c -> show(c, c.getSource().m_81371_(), Vec3.f_82478_, 0, 0))
                        .then(Commands.m_82129_("pos", Vec3Argument.vec3())
                                .executes(c -> show(c, Vec3Argument.getVec3(c, "pos"), Vec3.f_82478_, 0, 0))
                                .then(Commands.m_82129_("delta", Vec3Argument.vec3())
                                        .then(Commands.m_82129_("speed", FloatArgumentType.floatArg(0)).then(count))))));
    }

    private static int show(CommandContext<CommandSourceStack> c, Vec3 pos, Vec3 delta, float speed, int count) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(c, "name");
        // Only a registered type that is itself a ParticleOptions passes, so types that take
        // parameters, such as dust, fail here instead of being parsed as in vanilla.
        if (!(BuiltInRegistries.f_257034_.m_7745_(id) instanceof ParticleOptions particle)) {
            throw new CommandSyntaxException("Unknown particle: " + id);
        }
        c.getSource().m_81372_().m_8767_(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, count, delta.f_82479_, delta.f_82480_, delta.f_82481_, speed);
        Feedback.ok(c.getSource(), "Displaying particle " + id);
        return 1;
    }
}
