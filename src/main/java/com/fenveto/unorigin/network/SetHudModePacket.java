/*
 * Client-to-server request to change the sender's HUD mode. The mode is sent as an int and handed
 * unchanged to UnOriginNetwork.setHudMode on the main thread. No range check is applied in this
 * packet.
 */
package com.fenveto.unorigin.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SetHudModePacket {

    private final int mode;

    public SetHudModePacket(int mode) {
        this.mode = mode;
    }

    public static void encode(SetHudModePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.mode);
    }

    public static SetHudModePacket decode(FriendlyByteBuf buf) {
        return new SetHudModePacket(buf.readInt());
    }

    public static void handle(SetHudModePacket msg, Supplier<NetworkEvent.Context> ctx) {
        net.minecraftforge.network.NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer player = context.getSender();
            // Without a player sender there is no one whose HUD mode could be set, so the request
            // is dropped.
            if (player == null) return;
            com.fenveto.unorigin.network.UnOriginNetwork.setHudMode(player, msg.mode);
        });
        context.setPacketHandled(true);
    }
}
