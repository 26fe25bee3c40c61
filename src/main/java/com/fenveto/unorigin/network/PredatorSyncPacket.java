/*
 * Copies one owner's locked id plus its focusing and transformed flags into ClientPredatorCache on
 * the main thread. The wire order is UUID, lockedId, focusing, transformed. decode must keep that
 * order: swapping the two boolean reads would silently exchange focusing and transformed.
 */
package com.fenveto.unorigin.network;

import com.fenveto.unorigin.client.ClientPredatorCache;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PredatorSyncPacket {
    public final UUID owner;
    public final int lockedId;
    public final boolean focusing;
    public final boolean transformed;

    public PredatorSyncPacket(UUID owner, int lockedId, boolean focusing, boolean transformed) {
        this.owner = owner;
        this.lockedId = lockedId;
        this.focusing = focusing;
        this.transformed = transformed;
    }

    public static void encode(PredatorSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.owner);
        // lockedId goes out through m_130130_ and comes back through m_130242_, a pair separate
        // from writeInt/readInt, so both sides must change together.
        buf.m_130130_(msg.lockedId);
        buf.writeBoolean(msg.focusing);
        buf.writeBoolean(msg.transformed);
    }

    public static PredatorSyncPacket decode(FriendlyByteBuf buf) {
        return new PredatorSyncPacket(buf.m_130259_(), buf.m_130242_(), buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(PredatorSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                ClientPredatorCache.put(msg.owner, msg.lockedId, msg.focusing, msg.transformed));
        ctx.get().setPacketHandled(true);
    }
}
