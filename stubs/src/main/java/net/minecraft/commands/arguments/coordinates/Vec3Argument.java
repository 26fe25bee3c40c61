// Stand-in for Minecraft's Vec3Argument: x y z, each absolute or ~relative to the source's position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<WorldCoordinates> {
    public static Vec3Argument vec3() { return new Vec3Argument(); }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> ctx, String name) {
        Vec3 at = ctx.getSource().m_81371_();
        // This stub keeps whole x and z as typed, so 10 gives 10.0, while Minecraft centres them
        // to 10.5. The ^ local form is not read here.
        double[] v = ctx.getArgument(name, WorldCoordinates.class).resolve(at.f_82479_, at.f_82480_, at.f_82481_);
        return new Vec3(v[0], v[1], v[2]);
    }

    @Override
    public WorldCoordinates parse(StringReader reader) throws CommandSyntaxException { return WorldCoordinates.parse(reader, 3); }
}
