/*
 * Draws a flat, flat-coloured button in place of the default textured one and plays the mod's
 * click sound on press. The press override queues the sound and then hands off to the superclass.
 * The render override paints a translucent fill, a 1-pixel frame and centred text. Hover state
 * brightens the fill, frame and text.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.init.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;

public class StyledButton extends Button {
    public StyledButton(int x, int y, int w, int h, Component message, OnPress onPress) {
        super(x, y, w, h, message, onPress, f_252438_);
    }

    @Override
    public void m_5691_() {
        // Queued before the superclass call, so the sound is already playing whatever the press
        // action then does.
        Minecraft.m_91087_().m_91106_()
            .m_120367_(SimpleSoundInstance.m_119755_(ModSounds.BUTTON_CLICK.get(), 1.0F, 0.7F));
        super.m_5691_();
    }

    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x0 = m_252754_(), y0 = m_252907_();
        // f_93618_ and f_93619_ give the size, so x1/y1 are exclusive right/bottom edges.
        int x1 = x0 + f_93618_, y1 = y0 + f_93619_;
        boolean hov = m_198029_();
        // Fill
        g.m_280509_(x0, y0, x1, y1, hov ? 0x903A2F55 : 0x60191325);
        // 1-px border
        int border = hov ? 0xFFB9A8E8 : 0xFF564A78;
        // Top, bottom, left and right strips. The corners are painted twice, which changes nothing
        // because the border colour is opaque.
        g.m_280509_(x0,   y0,   x1, y0+1, border);
        g.m_280509_(x0,   y1-1, x1, y1,   border);
        g.m_280509_(x0,   y0,   x0+1, y1, border);
        g.m_280509_(x1-1, y0,   x1,   y1, border);
        // Text
        int tc = f_93623_ ? (hov ? 0xFFF0E8FF : 0xFFE8E4F4) : 0xFF8880A0;
        // Centred horizontally on the midpoint; (f_93619_ - 8) / 2 centres 8-pixel-high text, so a
        // 20-high button draws at y0 + 6.
        g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(),
            (x0 + x1) / 2, y0 + (f_93619_ - 8) / 2, tc);
    }
}
