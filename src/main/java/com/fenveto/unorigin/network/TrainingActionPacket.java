/*
 * Client-to-server training request made of an action code and one int argument. On the main
 * thread, handle drops packets without a player sender and routes each code to PointsManager. SYNC
 * sends a resync, TRAIN and REFUND spend or refund a point on one stat, and UNLOCK spends on an
 * unlock. Codes other than the four constants do nothing.
 */
package com.fenveto.unorigin.network;

import com.fenveto.unorigin.points.PointsManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class TrainingActionPacket {

    /**
     * Sent as the first int on the wire; the sending client and this handler must use the same
     * values.
     */
    public static final int SYNC = 0;
    public static final int TRAIN = 1;
    public static final int REFUND = 2;
    public static final int UNLOCK = 3;

    private final int action;
    private final int arg;

    public TrainingActionPacket(int action, int arg) {
        this.action = action;
        this.arg = arg;
    }

    public static void encode(TrainingActionPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.action);
        buf.writeInt(msg.arg);
    }

    public static TrainingActionPacket decode(FriendlyByteBuf buf) {
        return new TrainingActionPacket(buf.readInt(), buf.readInt());
    }

    public static void handle(TrainingActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        net.minecraftforge.network.NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer player = context.getSender();
            if (player == null) return;
            if (msg.action == SYNC) {
                // SYNC ignores arg entirely.
                PointsManager.sendSync(player);
            } else if (msg.action == TRAIN && msg.arg >= 0 && msg.arg < 5) {
                PointsManager.spendStat(player, com.fenveto.unorigin.points.PointsManager.STAT_KEYS[msg.arg], true);
            } else if (msg.action == REFUND && msg.arg >= 0 && msg.arg < 5) {
                PointsManager.refundStat(player, com.fenveto.unorigin.points.PointsManager.STAT_KEYS[msg.arg], true);
            } else if (msg.action == UNLOCK) {
                // arg reaches spendUnlock with no range check in this packet, unlike the stat
                // actions.
                PointsManager.spendUnlock(player, msg.arg, true);
            }
        });
        context.setPacketHandled(true);
    }
}
