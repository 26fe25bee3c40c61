package com.fenveto.unorigin.network;

import com.fenveto.unorigin.events.BarrierEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from client to server when the player punches a barrier from inside it. The packet carries no data.
 */
public class BarrierPunchPacket {

    public static void encode(BarrierPunchPacket msg, FriendlyByteBuf buf) {
    }

    public static BarrierPunchPacket decode(FriendlyByteBuf buf) {
        return new BarrierPunchPacket();
    }

    public static void handle(BarrierPunchPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            BarrierEvents.punchFromInside(player);
        });
        context.setPacketHandled(true);
    }
}
