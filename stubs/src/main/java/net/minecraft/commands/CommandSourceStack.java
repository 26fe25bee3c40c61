// Stand-in for Minecraft's CommandSourceStack: only the members un_origin calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource output;
    private final Vec3 position;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permission;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource output, Vec3 position, Vec2 rotation, ServerLevel level, int permission, String textName,
                              Component displayName, MinecraftServer server, Entity entity) {
        this(output, position, rotation, level, permission, textName, displayName, server, entity, false);
    }

    private CommandSourceStack(CommandSource output, Vec3 position, Vec2 rotation, ServerLevel level, int permission, String textName,
                               Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.output = output;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permission = permission;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** withSuppressedOutput */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(output, position, rotation, level, permission, textName, displayName, server, entity, true);
    }

    /** withPermission */
    public CommandSourceStack m_81325_(int permission) {
        return new CommandSourceStack(output, position, rotation, level, permission, textName, displayName, server, entity, silent);
    }

    /** withEntity (execute as) */
    public CommandSourceStack m_81329_(Entity entity) {
        return new CommandSourceStack(output, position, rotation, level, permission, entity.m_7755_().getString(), entity.m_7755_(),
                server, entity, silent);
    }

    /** withLevel (execute in) */
    public CommandSourceStack m_81327_(ServerLevel level) {
        return new CommandSourceStack(output, position, rotation, level, permission, textName, displayName, server, entity, silent);
    }

    /** withPosition (execute at) */
    public CommandSourceStack m_81348_(Vec3 position) {
        return new CommandSourceStack(output, position, rotation, level, permission, textName, displayName, server, entity, silent);
    }

    /** withRotation (execute at) */
    public CommandSourceStack m_81346_(Vec2 rotation) {
        return new CommandSourceStack(output, position, rotation, level, permission, textName, displayName, server, entity, silent);
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permission >= level; }

    /** getTextName */
    public String m_81368_() { return textName; }
    /** getDisplayName */
    public Component m_81357_() { return displayName; }
    /** getPosition */
    public Vec3 m_81371_() { return position; }
    /** getRotation */
    public Vec2 m_81376_() { return rotation; }
    /** getLevel */
    public ServerLevel m_81372_() { return level; }
    /** getServer */
    public MinecraftServer m_81377_() { return server; }
    /** getEntity */
    public Entity m_81373_() { return entity; }
    /** getPlayer: null unless a player runs the command. */
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored in this stub. In Minecraft, when it is true and the source
        // informs admins, the message is also sent to operators.
        if (!silent && output.m_6999_()) output.m_213846_(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        if (!silent && output.m_7028_()) output.m_213846_(message);
    }
}
