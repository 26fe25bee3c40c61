// Stand-in for Minecraft's PlayerList: the server's logged-in players (MinecraftServer.m_6846_).
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    // The live list: logging in adds to it, logging out removes from it.
    public List<ServerPlayer> m_11314_() { return players; }

    // op: the profile gets permission level 4.
    public void m_5749_(GameProfile profile) { ops.add(profile.getId()); }

    public boolean m_11303_(GameProfile profile) { return ops.contains(profile.getId()); }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public void m_240416_(Component message, boolean actionBar) {
        server.m_213846_(message);
        for (ServerPlayer p : players) {
            if (actionBar) p.m_5661_(message, true);
            else p.m_213846_(message);
        }
    }
}
