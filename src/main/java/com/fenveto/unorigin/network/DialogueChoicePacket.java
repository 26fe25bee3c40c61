/*
 * Carries a player's yes/no answer to a dialogue from client to server, tagged with an org code
 * that handle uses to pick which quest or event handler gets the answer. The boolean is written
 * before the byte and read back in that order. The dispatch is deferred to the main thread.
 */
package com.fenveto.unorigin.network;

import com.fenveto.unorigin.events.EmberQuests;
import com.fenveto.unorigin.events.SchoolEvents;
import com.fenveto.unorigin.events.SpectreQuests;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class DialogueChoicePacket {
    public final boolean yes;
    public final int org;

    public DialogueChoicePacket(boolean yes, int org) {
        this.yes = yes;
        this.org = org;
    }

    public static void encode(DialogueChoicePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.yes);
        // Only the low eight bits are sent, and decode reads them back signed, so org must lie in
        // -128..127; 200 would arrive as -56 and fall through to SpectreQuests.
        buf.writeByte(msg.org);
    }

    public static DialogueChoicePacket decode(FriendlyByteBuf buf) {
        return new DialogueChoicePacket(buf.readBoolean(), buf.readByte());
    }

    public static void handle(DialogueChoicePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // A null sender means no connected player sent the packet, so there is nobody to
            // answer for.
            if (sender == null) return;
            // Codes 3 and 4 both go to SchoolEvents, which receives the code to tell them apart; 2
            // goes to EmberQuests, and every other value, including 0, 1 and negatives, goes to
            // SpectreQuests.
            if (msg.org == 3 || msg.org == 4) {
                SchoolEvents.onChoice(sender, msg.yes, msg.org);
            } else if (msg.org == 2) {
                EmberQuests.onChoice(sender, msg.yes);
            } else {
                SpectreQuests.onChoice(sender, msg.yes);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
