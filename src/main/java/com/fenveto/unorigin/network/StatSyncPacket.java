/*
 * Mirrors a player's stat block into StatClientCache on the client: five potentials, a power
 * level, five base stats, a flattened copy-stat table, the HUD mode with aura and aura max, five
 * multipliers and momentum. The wire layout is a fixed run of 5+1+5+225+3+5+1 = 245 ints, 980
 * bytes, with no length prefixes. Because of that, encode, decode and the constructor order must
 * change together. handle applies everything on the main thread, client dist only.
 */
package com.fenveto.unorigin.network;

import com.fenveto.unorigin.client.StatClientCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class StatSyncPacket {

    private final int potPower;
    private final int potSpeed;
    private final int potTrick;
    private final int potRecovery;
    private final int potDefense;
    private final int powerLevel;
    /**
     * baseStats and mult need at least five entries and copyStats at least 225, or encode throws
     * ArrayIndexOutOfBoundsException. The constructor stores the array references as given.
     */
    private final int[] baseStats;
    /**
     * Flattened row by row: entry slot * 5 + st holds stat st of a slot, so 225 entries cover 45
     * slots of five stats. For example, slot 2, stat 3 is index 13.
     */
    private final int[] copyStats;
    private final int hudMode;
    private final int aura;
    private final int auraMax;
    private final int momentum;
    private final int[] mult;

    public StatSyncPacket(int potPower, int potSpeed, int potTrick, int potRecovery, int potDefense,
            int powerLevel, int[] baseStats, int[] copyStats, int hudMode, int aura, int auraMax,
            int[] mult, int momentum) {
        this.potPower = potPower;
        this.potSpeed = potSpeed;
        this.potTrick = potTrick;
        this.potRecovery = potRecovery;
        this.potDefense = potDefense;
        this.powerLevel = powerLevel;
        this.baseStats = baseStats;
        this.copyStats = copyStats;
        this.hudMode = hudMode;
        this.aura = aura;
        this.auraMax = auraMax;
        this.mult = mult;
        this.momentum = momentum;
    }

    public static void encode(StatSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.potPower);
        buf.writeInt(msg.potSpeed);
        buf.writeInt(msg.potTrick);
        buf.writeInt(msg.potRecovery);
        buf.writeInt(msg.potDefense);
        buf.writeInt(msg.powerLevel);
        for (int i = 0; i < 5; i++) buf.writeInt(msg.baseStats[i]);
        // This count must equal slots times five as indexed in handle; decode allocates exactly
        // 225.
        for (int i = 0; i < 225; i++) buf.writeInt(msg.copyStats[i]);
        buf.writeInt(msg.hudMode);
        buf.writeInt(msg.aura);
        buf.writeInt(msg.auraMax);
        for (int i = 0; i < 5; i++) buf.writeInt(msg.mult[i]);
        buf.writeInt(msg.momentum);
    }

    public static StatSyncPacket decode(FriendlyByteBuf buf) {
        // Locals declared in one statement are initialised left to right, so potPower takes the
        // first int written by encode.
        int potPower = buf.readInt(), potSpeed = buf.readInt(), potTrick = buf.readInt(),
            potRecovery = buf.readInt(), potDefense = buf.readInt();
        int powerLevel = buf.readInt();
        int[] baseStats = new int[5];
        for (int i = 0; i < 5; i++) baseStats[i] = buf.readInt();
        int[] copyStats = new int[225];
        for (int i = 0; i < 225; i++) copyStats[i] = buf.readInt();
        int hudMode = buf.readInt();
        int aura = buf.readInt();
        int auraMax = buf.readInt();
        int[] mult = new int[5];
        for (int i = 0; i < 5; i++) mult[i] = buf.readInt();
        int momentum = buf.readInt();
        // The constructor takes mult before momentum, matching the wire, where the five
        // multipliers precede the final momentum int.
        return new StatSyncPacket(potPower, potSpeed, potTrick, potRecovery, potDefense,
                powerLevel, baseStats, copyStats, hudMode, aura, auraMax, mult, momentum);
    }

    public static void handle(StatSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        net.minecraftforge.network.NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> {
                    StatClientCache.set(msg.potPower, msg.potSpeed, msg.potTrick,
                            msg.potRecovery, msg.potDefense, msg.powerLevel);
                    StatClientCache.setBase(msg.baseStats[0], msg.baseStats[1], msg.baseStats[2],
                            msg.baseStats[3], msg.baseStats[4]);
                    StatClientCache.setHud(msg.hudMode, msg.aura, msg.auraMax);
                    // momentum is assigned straight to a StatClientCache field, while the other
                    // values go through setters.
                    StatClientCache.momentum = msg.momentum;
                    StatClientCache.setMult(msg.mult[0], msg.mult[1], msg.mult[2],
                            msg.mult[3], msg.mult[4]);
                    // The slot bound comes from StatClientCache.copyStats.length, not from the
                    // packet. That table must have at most 45 rows, or slot * 5 + st passes index
                    // 224. With fewer rows, the trailing entries are ignored.
                    for (int slot = 0; slot < StatClientCache.copyStats.length; slot++) {
                        for (int st = 0; st < 5; st++) {
                            StatClientCache.setCopyStat(slot, st, msg.copyStats[slot * 5 + st]);
                        }
                    }
                }));
        context.setPacketHandled(true);
    }
}
