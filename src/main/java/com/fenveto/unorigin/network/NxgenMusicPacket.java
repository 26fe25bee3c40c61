/*
 * Sends one boolean, inside, to the client. There NXGenMusicHandler.setInside receives it on the
 * main thread through DistExecutor, so nothing runs on a non-client dist. The whole payload is
 * that single boolean, written and read with writeBoolean and readBoolean.
 */
package com.fenveto.unorigin.network;

import com.fenveto.unorigin.client.NXGenMusicHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class NxgenMusicPacket {

    private final boolean inside;

    public NxgenMusicPacket(boolean inside) {
        this.inside = inside;
    }

    public static void encode(NxgenMusicPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.inside);
    }

    public static NxgenMusicPacket decode(FriendlyByteBuf buf) {
        return new NxgenMusicPacket(buf.readBoolean());
    }

    public static void handle(NxgenMusicPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NXGenMusicHandler.setInside(msg.inside)));
        context.setPacketHandled(true);
    }
}
