// Stand-in for Minecraft's SummonCommand: summon <entity> [x y z] [nbt].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class SummonCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("entity", ResourceLocationArgument.id())
                        .executes(c -> spawn(c.getSource(), ResourceLocationArgument.getId(c, "entity"), c.getSource().m_81371_(), null))
                        .then(Commands.m_82129_("pos", Vec3Argument.vec3())
                                .executes(c -> spawn(c.getSource(), ResourceLocationArgument.getId(c, "entity"), Vec3Argument.getVec3(c, "pos"), null))
                                .then(Commands.m_82129_("nbt", CompoundTagArgument.compoundTag())
                                        .executes(c -> spawn(c.getSource(), ResourceLocationArgument.getId(c, "entity"),
                                                Vec3Argument.getVec3(c, "pos"), CompoundTagArgument.getCompoundTag(c, "nbt")))))));
    }

    /** Makes the entity, loads the nbt into it, puts it at pos and adds it to the source's level. */
    private static int spawn(CommandSourceStack source, ResourceLocation id, Vec3 pos, CompoundTag nbt) throws CommandSyntaxException {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        // Unlike vanilla, types that cannot be summoned are not refused and the position is not
        // checked against the world's spawnable bounds.
        if (type == null) throw new CommandSyntaxException("Can't find element '" + id + "' of type 'minecraft:entity_type'");
        Entity entity = type.m_20615_(source.m_81372_());
        if (entity == null) throw new CommandSyntaxException("Unable to summon entity");
        // Vanilla also spawns passengers named in the tag and runs finalizeSpawn on mobs summoned
        // without one; neither happens here.
        if (nbt != null) entity.m_20258_(nbt);
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, entity.m_146908_(), entity.m_146909_());
        if (!source.m_81372_().m_7967_(entity)) throw new CommandSyntaxException("Unable to summon entity");
        Feedback.ok(source, "Summoned new " + entity.m_7755_().getString());
        return 1;
    }
}
