/*
 * Client-to-server counterpart of SettingsSyncPacket: carries a settings CompoundTag that
 * SettingsManager.apply applies to the sending player on the main thread. It carries no UUID; the
 * target is always the sender taken from the network context.
 */
package com.fenveto.unorigin.network;

import com.fenveto.unorigin.settings.SettingsManager;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SettingsUpdatePacket {
    public final CompoundTag tag;

    public SettingsUpdatePacket(CompoundTag tag) {
        this.tag = tag;
    }

    public static void encode(SettingsUpdatePacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.tag);
    }

    public static SettingsUpdatePacket decode(FriendlyByteBuf buf) {
        return new SettingsUpdatePacket(buf.m_130260_());
    }

    public static void handle(SettingsUpdatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // Without a sender there is no player to update, and a null tag is dropped here
            // instead of being passed to SettingsManager.apply.
            if (sender != null && msg.tag != null) {
                SettingsManager.apply(sender, msg.tag);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
