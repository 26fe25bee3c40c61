// Stand-in for Minecraft's MinecraftServer: only the members un_origin calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

// A plain holder of the server's parts; the run loop (elsewhere) ticks the levels and advances tickCount.
public class MinecraftServer implements CommandSource {
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final GameRules gameRules = new GameRules();
    private final Commands commands = new Commands();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final PlayerList playerList = new PlayerList(this);
    private final List<ServerLevel> levels = new ArrayList<>();
    public int tickCount;
    /**
     * This is a plain field here; Minecraft keeps the difficulty in the world data and tells
     * players when it changes.
     */
    public Difficulty difficulty = Difficulty.NORMAL;

    public MinecraftServer() {
        levels.add(new ServerLevel(this));
        levels.add(new ServerLevel(this, Level.f_46429_));
    }

    public ServerLevel m_129783_() { return levels.get(0); }

    public Iterable<ServerLevel> m_129785_() { return levels; }

    public PlayerList m_6846_() { return playerList; }

    public ServerScoreboard m_129896_() { return scoreboard; }

    public GameRules m_129900_() { return gameRules; }

    public Commands m_129892_() { return commands; }

    public StructureTemplateManager m_236738_() { return structureManager; }

    // Ops (PlayerList.m_5749_) have level 4, everyone else 0.
    public int m_129944_(GameProfile profile) { return playerList.m_11303_(profile) ? 4 : 0; }

    public int m_129921_() { return tickCount; }

    // The server console as a command source: permission level 4, in the overworld.
    public CommandSourceStack m_129893_() {
        // The console is placed at the origin here; Minecraft places it at the overworld's spawn
        // point.
        return new CommandSourceStack(this, Vec3.f_82478_, new Vec2(0, 0), m_129783_(), 4, "Server",
                Component.m_237113_("Server"), this, null);
    }

    @Override public void m_213846_(Component message) { System.out.println("[Server] " + message.getString()); }
}
