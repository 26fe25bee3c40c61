/*
 * Starts the illumination flash overlay on the client for a given number of ticks. The duration is
 * sent as a plain int with no range check on either side. handle calls
 * IlluminationFlashOverlay.trigger on the main thread, only on the client dist.
 */
package com.fenveto.unorigin.network;

import com.fenveto.unorigin.client.IlluminationFlashOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class FlashPacket {

    private final int durationTicks;

    public FlashPacket(int durationTicks) {
        this.durationTicks = durationTicks;
    }

    public static void encode(FlashPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.durationTicks);
    }

    public static FlashPacket decode(FriendlyByteBuf buf) {
        return new FlashPacket(buf.readInt());
    }

    public static void handle(FlashPacket msg, Supplier<NetworkEvent.Context> ctx) {
        net.minecraftforge.network.NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> IlluminationFlashOverlay.trigger(msg.durationTicks)));
        // The packet is marked handled at once, while the trigger itself runs later once the main
        // thread picks up the queued task.
        context.setPacketHandled(true);
    }
}
