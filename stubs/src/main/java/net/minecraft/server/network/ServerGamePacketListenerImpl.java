// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection (ServerPlayer.f_8906_).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_; // player
    private int sent;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.f_9743_ = player; }

    /** Client and server share one process here, so a packet to the client is only counted. */
    public void m_9829_(Packet<?> packet) { sent++; }
}
