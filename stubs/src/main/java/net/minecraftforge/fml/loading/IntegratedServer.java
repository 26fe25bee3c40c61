// Stand-in for the integrated server's start and tick: the overworld and the nether, the players, the Forge events around each tick.
package net.minecraftforge.fml.loading;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerFunctionManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class IntegratedServer {
    public final MinecraftServer server;
    private final ServerFunctionManager functions;
    /** Each player who left, as they left: what Minecraft's player data keeps for their next login. */
    private final Map<UUID, ServerPlayer> saved = new HashMap<>();

    private IntegratedServer(MinecraftServer server) {
        this.server = server;
        this.functions = new ServerFunctionManager(server);
    }

    /** Makes the server (overworld and nether, scoreboard, game rules, commands), posts the start events and logs in Dev (level 4). */
    public static IntegratedServer start() {
        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        IntegratedServer host = new IntegratedServer(server);
        host.login("Dev", true);
        return host;
    }

    public ServerLevel overworld() {
        return server.m_129783_();
    }

    /** The logged-in player with this name, or null. */
    public ServerPlayer player(String name) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) if (p.m_6302_().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Logs a player in at 0 64 0, or as saved when they left (an op gets permission level 4): joins the level, then PlayerLoggedInEvent. */
    public ServerPlayer login(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        if (op) server.m_6846_().m_5749_(profile);
        ServerPlayer player = new ServerPlayer(server, overworld(), profile);
        player.m_7678_(0, 64, 0, 0, 0);
        ServerPlayer before = saved.remove(id);
        if (before != null) load(player, before);
        server.m_6846_().m_11314_().add(player);
        overworld().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** PlayerLoggedOutEvent, then the player is saved and leaves the player list and the level. */
    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        saved.put(player.m_20148_(), player);
        server.m_6846_().m_11314_().remove(player);
        player.m_146870_();
        player.m_9236_().removeEntity(player);
    }

    /** The saved player data read into a new player: position, tags, Forge data, effects and inventory. */
    private static void load(ServerPlayer player, ServerPlayer from) {
        player.m_7678_(from.m_20185_(), from.m_20186_(), from.m_20189_(), from.m_146908_(), from.m_146909_());
        player.m_19880_().addAll(from.m_19880_());
        CompoundTag data = new CompoundTag();
        data.m_128365_("ForgeData", from.getPersistentData());
        player.m_20258_(data);
        from.m_21220_().forEach(player::m_7292_);
        Collections.copy(player.m_150109_().f_35974_, from.m_150109_().f_35974_);
        player.m_150109_().f_35977_ = from.m_150109_().f_35977_;
        for (EquipmentSlot slot : EquipmentSlot.values()) if (slot != EquipmentSlot.MAINHAND) player.m_8061_(slot, from.m_6844_(slot));
    }

    /** One server tick: START, the minecraft:tick functions, each level (its clock and block entities, then every entity), END; discarded entities leave (EntityLeaveLevelEvent). */
    public void tick() {
        server.tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        functions.tick();
        for (ServerLevel level : server.m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            level.loadChunksNearPlayers();
            for (Entity e : new ArrayList<>(level.entities())) {
                if (!e.m_213877_()) tickEntity(e);
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        for (ServerLevel level : server.m_129785_()) {
            for (Entity e : new ArrayList<>(level.entities())) if (e.m_213877_()) level.removeEntity(e);
        }
    }

    private static void tickEntity(Entity e) {
        if (e instanceof Player p) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
        e.m_8119_();
        if (e instanceof Player p) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
    }
}
