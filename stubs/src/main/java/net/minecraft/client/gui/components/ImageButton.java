// Stand-in for Minecraft's ImageButton: only the members un_origin calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A button drawn as a region of a texture (the region below it when hovered). */
public class ImageButton extends Button {
    private final ResourceLocation texture;
    private final int u, v, hoverDy, texW, texH;

    public ImageButton(int x, int y, int width, int height, int u, int v, int hoverDy, ResourceLocation texture, int texW, int texH, OnPress onPress, Component message) {
        super(x, y, width, height, message, onPress, f_252438_);
        this.texture = texture;
        this.u = u;
        this.v = v;
        this.hoverDy = hoverDy;
        this.texW = texW;
        this.texH = texH;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280163_(texture, m_252754_(), m_252907_(), u, v + (f_93622_ ? hoverDy : 0), f_93618_, f_93619_, texW, texH);
    }
}
