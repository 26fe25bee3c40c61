/*
 * Sends one player's settings, as a CompoundTag keyed by that player's UUID, to the client. On the
 * main thread they are stored in ClientSettingsCache. The UUID comes before the tag on the wire,
 * and decode reads them in that order.
 */
package com.fenveto.unorigin.network;

import com.fenveto.unorigin.client.ClientSettingsCache;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SettingsSyncPacket {
    public final UUID uuid;
    public final CompoundTag tag;

    public SettingsSyncPacket(UUID uuid, CompoundTag tag) {
        this.uuid = uuid;
        this.tag = tag;
    }

    public static void encode(SettingsSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.uuid);
        buf.m_130079_(msg.tag);
    }

    public static SettingsSyncPacket decode(FriendlyByteBuf buf) {
        return new SettingsSyncPacket(buf.m_130259_(), buf.m_130260_());
    }

    public static void handle(SettingsSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The cache is keyed by the UUID carried in the packet, not by the receiving player, so a
        // client can hold settings for several players.
        ctx.get().enqueueWork(() -> ClientSettingsCache.put(msg.uuid, msg.tag));
        ctx.get().setPacketHandled(true);
    }
}
