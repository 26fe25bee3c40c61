/*
 * Stores one player's power string, keyed by UUID, in ClientEyeCache. The UUID is written before
 * the string and read back in that order, and the cache update is deferred to the main thread.
 */
package com.fenveto.unorigin.network;

import com.fenveto.unorigin.client.ClientEyeCache;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class EyeStatePacket {
    public final UUID uuid;
    public final String power;

    public EyeStatePacket(UUID uuid, String power) {
        this.uuid = uuid;
        this.power = power;
    }

    public static void encode(EyeStatePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.uuid);
        buf.m_130070_(msg.power);
    }

    public static EyeStatePacket decode(FriendlyByteBuf buf) {
        return new EyeStatePacket(buf.m_130259_(), buf.m_130277_());
    }

    public static void handle(EyeStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // No dist check guards this call, so ClientEyeCache.put runs on whichever side receives
        // the packet.
        ctx.get().enqueueWork(() -> ClientEyeCache.put(msg.uuid, msg.power));
        ctx.get().setPacketHandled(true);
    }
}
