// Stand-in for Minecraft's RotationArgument: yaw pitch, each absolute or ~relative to the source's rotation.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec2;

public class RotationArgument implements ArgumentType<WorldCoordinates> {
    public static RotationArgument rotation() { return new RotationArgument(); }

    /** {yaw, pitch} */
    public static float[] getRotation(CommandContext<CommandSourceStack> ctx, String name) {
        // Minecraft's getRotation returns the unresolved coordinates; this stub resolves them here
        // against the source's rotation.
        Vec2 rot = ctx.getSource().m_81376_();
        double[] v = ctx.getArgument(name, WorldCoordinates.class).resolve(rot.f_82471_, rot.f_82470_);
        return new float[] {(float) v[0], (float) v[1]};
    }

    @Override
    public WorldCoordinates parse(StringReader reader) throws CommandSyntaxException { return WorldCoordinates.parse(reader, 2); }
}
