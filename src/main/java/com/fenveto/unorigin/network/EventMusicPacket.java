/*
 * Tells the client which event music id to make active. The id crosses the wire as a full int.
 * handle calls EventMusicHandler.setActive on the main thread only on the client dist, so
 * receiving the packet elsewhere just marks it handled.
 */
package com.fenveto.unorigin.network;

import com.fenveto.unorigin.client.EventMusicHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class EventMusicPacket {

    private final int id;

    public EventMusicPacket(int id) {
        this.id = id;
    }

    public static void encode(EventMusicPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.id);
    }

    public static EventMusicPacket decode(FriendlyByteBuf buf) {
        return new EventMusicPacket(buf.readInt());
    }

    public static void handle(EventMusicPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The nested supplier keeps the client-only EventMusicHandler from being referenced unless
        // the dist is CLIENT.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> EventMusicHandler.setActive(msg.id)));
        context.setPacketHandled(true);
    }
}
