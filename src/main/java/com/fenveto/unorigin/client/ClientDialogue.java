package com.fenveto.unorigin.client;

import net.minecraft.client.Minecraft;

/** Shared helper to open the dialogue box. */
public class ClientDialogue {
    /** Opens the Leilah dialogue screen; speaker is shown with the text. */
    public static void open(String speaker, String text, boolean question, int org) {
        // A fresh screen is built on every call, so no dialogue state carries over.
        Minecraft.m_91087_().m_91152_(new LeilahScreen(speaker, text, question, org));
    }
}
