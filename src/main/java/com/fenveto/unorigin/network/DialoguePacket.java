/*
 * Sends one line of dialogue to the client: speaker, text, a question flag and an org code. On the
 * main thread these are passed to ClientDialogue.open. decode must read the fields in exactly the
 * order encode writes them.
 */
package com.fenveto.unorigin.network;

import com.fenveto.unorigin.client.ClientDialogue;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class DialoguePacket {
    public final String speaker;
    public final String text;
    public final boolean question;
    public final int org;

    public DialoguePacket(String speaker, String text, boolean question, int org) {
        this.speaker = speaker;
        this.text = text;
        this.question = question;
        this.org = org;
    }

    public static void encode(DialoguePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.speaker);
        buf.m_130070_(msg.text);
        buf.writeBoolean(msg.question);
        // As in DialogueChoicePacket, org travels as one signed byte, so values outside -128..127
        // change on the way.
        buf.writeByte(msg.org);
    }

    public static DialoguePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first m_130277_ result becomes speaker
        // and the second becomes text, matching the write order.
        return new DialoguePacket(buf.m_130277_(), buf.m_130277_(), buf.readBoolean(), buf.readByte());
    }

    public static void handle(DialoguePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                ClientDialogue.open(msg.speaker, msg.text, msg.question, msg.org));
        ctx.get().setPacketHandled(true);
    }
}
