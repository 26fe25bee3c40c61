// Stand-in for Minecraft's ServerPlayer: only the members un_origin calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Server player whose messages are printed to standard output instead of sent, whose play_time
 * stat gains one per tick, and whose tab-list name comes from a Forge event.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;                 // server
    public ServerGamePacketListenerImpl f_8906_;          // connection
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private Component tabListName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0f, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public ServerStatsCounter m_8951_() { return stats; }

    /** Each tick played counts toward the play_time stat, as the host's player tick awards it. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        stats.m_13023_(this, net.minecraft.stats.Stats.f_12988_.m_12902_(net.minecraft.stats.Stats.f_144255_), 1);
    }
    @Override protected int m_8088_() { return f_8924_.m_129944_(m_36316_()); }

    /** What the player is told is printed, each line prefixed with the player's name (formatting codes dropped). */
    @Override public void m_213846_(Component message) { print(": ", message); }

    @Override
    public void m_5661_(Component message, boolean actionBar) { print(actionBar ? " [action bar]: " : ": ", message); }

    private void print(String kind, Component message) {
        for (String line : message.getString().replaceAll("\u00a7.", "").split("\n")) System.out.println(m_6302_() + kind + line);
    }

    @Override public boolean m_6102_() { return true; }

    public void refreshTabListName() {
        PlayerEvent.TabListNameFormat e = new PlayerEvent.TabListNameFormat(this);
        MinecraftForge.EVENT_BUS.post(e);
        tabListName = e.getDisplayName();
    }

    public Component getTabListDisplayName() { return tabListName; }
}
