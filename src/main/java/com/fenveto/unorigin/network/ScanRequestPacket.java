package com.fenveto.unorigin.network;

import com.fenveto.unorigin.events.AbilityGaugingEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from client to server when the player right-clicks empty air; asks for an aura scan. The packet carries no data.
 */
public class ScanRequestPacket {

    public static void encode(ScanRequestPacket msg, FriendlyByteBuf buf) {
    }

    public static ScanRequestPacket decode(FriendlyByteBuf buf) {
        return new ScanRequestPacket();
    }

    public static void handle(ScanRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            AbilityGaugingEvents.tryScan(player);
        });
        context.setPacketHandled(true);
    }
}
