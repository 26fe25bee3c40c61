/*
 * Sends training state to the client: ability points, stat points, five allocation values, five
 * tenths values and three unlock values. On the main thread these are passed to
 * TrainingClientCache.update. The layout is 2+5+5+3 = 15 ints, 60 bytes, with no length prefixes,
 * so encode and decode must agree on every count.
 */
package com.fenveto.unorigin.network;

import com.fenveto.unorigin.client.TrainingClientCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class TrainingSyncPacket {

    private final int abilityPts;
    private final int statPts;
    private final int[] alloc;
    private final int[] tenths;
    private final int[] unlocks;

    /**
     * alloc and tenths need at least five entries and unlocks at least three, or encode throws
     * ArrayIndexOutOfBoundsException. Entries past those counts are never sent.
     */
    public TrainingSyncPacket(int abilityPts, int statPts, int[] alloc, int[] tenths, int[] unlocks) {
        this.abilityPts = abilityPts;
        this.statPts = statPts;
        this.alloc = alloc;
        this.tenths = tenths;
        this.unlocks = unlocks;
    }

    public static void encode(TrainingSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.abilityPts);
        buf.writeInt(msg.statPts);
        for (int i = 0; i < 5; i++) buf.writeInt(msg.alloc[i]);
        for (int i = 0; i < 5; i++) buf.writeInt(msg.tenths[i]);
        for (int i = 0; i < 3; i++) buf.writeInt(msg.unlocks[i]);
    }

    public static TrainingSyncPacket decode(FriendlyByteBuf buf) {
        int a = buf.readInt(), s = buf.readInt();
        // decode always builds arrays of exactly these sizes, so the client cache receives 5, 5
        // and 3 entries whatever the sender held.
        int[] alloc = new int[5], tenths = new int[5], unlocks = new int[3];
        for (int i = 0; i < 5; i++) alloc[i] = buf.readInt();
        for (int i = 0; i < 5; i++) tenths[i] = buf.readInt();
        for (int i = 0; i < 3; i++) unlocks[i] = buf.readInt();
        return new TrainingSyncPacket(a, s, alloc, tenths, unlocks);
    }

    public static void handle(TrainingSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // No dist check guards this call, so TrainingClientCache.update runs on whichever side
        // receives the packet.
        ctx.get().enqueueWork(() ->
                TrainingClientCache.update(msg.abilityPts, msg.statPts, msg.alloc, msg.tenths, msg.unlocks));
        ctx.get().setPacketHandled(true);
    }
}
