// Stand-in for Minecraft's PlaySoundCommand: playsound <sound> <source> <targets> [x y z] [volume] [pitch] (sounds are only counted).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class PlaySoundCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("playsound").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("sound", ResourceLocationArgument.id())
                        .then(Commands.m_82129_("source", StringArgumentType.word())
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .executes(c -> play(c, c.getSource().m_81371_(), 1, 1))
                                        .then(Commands.m_82129_("pos", Vec3Argument.vec3())
                                                .executes(c -> play(c, Vec3Argument.getVec3(c, "pos"), 1, 1))
                                                .then(Commands.m_82129_("volume", FloatArgumentType.floatArg(0))
                                                        .executes(c -> play(c, Vec3Argument.getVec3(c, "pos"), FloatArgumentType.getFloat(c, "volume"), 1))
                                                        .then(Commands.m_82129_("pitch", FloatArgumentType.floatArg(0, 2))
                                                                .executes(c -> play(c, Vec3Argument.getVec3(c, "pos"),
                                                                        FloatArgumentType.getFloat(c, "volume"), FloatArgumentType.getFloat(c, "pitch"))))))))));
    }

    /** "player" is PLAYERS, "block" is BLOCKS, and so on. */
    private static SoundSource category(String name) throws CommandSyntaxException {
        for (SoundSource s : SoundSource.values()) {
            String n = s.name().toLowerCase(Locale.ROOT);
            // A lowercased enum name matches as it is or with a trailing s dropped, so "players",
            // "blocks" and "records" work here, while vanilla accepts only its singular literals
            // such as "player".
            if (n.equals(name) || n.equals(name + "s")) return s;
        }
        throw new CommandSyntaxException("Unknown sound source '" + name + "'");
    }

    /** One sound per listening player at the position (any id plays, as in vanilla; a registered one is used as is). */
    private static int play(CommandContext<CommandSourceStack> c, Vec3 pos, float volume, float pitch) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(c, "sound");
        SoundSource source = category(StringArgumentType.getString(c, "source"));
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(c, "targets");
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.containsKey(id) ? ForgeRegistries.SOUND_EVENTS.getValue(id) : SoundEvent.m_262824_(id);
        for (ServerPlayer player : targets) {
            // Vanilla sends each target its own sound packet and moves it nearer when the player
            // is out of range, and it takes a minimum volume argument; this stub has neither.
            player.m_9236_().m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, sound, source, volume, pitch);
        }
        Feedback.ok(c.getSource(), "Played sound " + id + " to " + Feedback.who(targets));
        return targets.size();
    }
}
