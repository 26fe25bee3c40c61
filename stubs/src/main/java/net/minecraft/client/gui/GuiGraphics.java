// Stand-in for Minecraft's GuiGraphics: only the members un_origin calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Vector4f;

/**
 * Paints into a BufferedImage: fills, text and blits become flat rectangles (text as a bar
 * of its measured size, a blit in a colour taken from the texture name). Drawn strings are kept.
 */
public class GuiGraphics {
    public final BufferedImage image;
    public final List<String> texts = new ArrayList<>();
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private float tr = 1, tg = 1, tb = 1, ta = 1;

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Vector4f a = pose.m_85850_().m_252922_().transform(new Vector4f(x1, y1, 0, 1));
        Vector4f b = pose.m_85850_().m_252922_().transform(new Vector4f(x2, y2, 0, 1));
        int x = Math.round(Math.min(a.x, b.x)), y = Math.round(Math.min(a.y, b.y));
        g.setColor(new Color(color, true));
        g.fillRect(x, y, Math.round(Math.max(a.x, b.x)) - x, Math.round(Math.max(a.y, b.y)) - y);
    }

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        scissors.push(new Rectangle(x1, y1, x2 - x1, y2 - y1));
        g.setClip(scissors.peek());
    }

    /** disableScissor */
    public void m_280618_() {
        scissors.pop();
        g.setClip(scissors.peek());
    }

    /** setColor: tint for blits */
    public void m_280246_(float r, float g, float b, float a) {
        tr = r;
        tg = g;
        tb = b;
        ta = a;
    }

    /** blit */
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        int rgb = tex.hashCode() | 0x404040;
        int c = (int) (255 * ta) << 24 | (int) ((rgb >> 16 & 255) * tr) << 16 | (int) ((rgb >> 8 & 255) * tg) << 8 | (int) ((rgb & 255) * tb);
        m_280509_(x, y, x + w, y + h, c);
    }

    /** drawString; returns the x after the text */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(Font.plain(text));
        int w = font.m_92895_(text);
        // as in Minecraft, a colour without alpha bits is opaque
        m_280509_(x, y + 1, x + w, y + 8, (color & 0xFC000000) == 0 ? color | 0xFF000000 : color);
        return x + w + (shadow ? 1 : 0);
    }

    /** drawString (component) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawString (component, with shadow) */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    /** drawString (formatted line, with shadow) */
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return m_280056_(font, text.toString(), x, y, color, true);
    }

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    /** drawCenteredString (component) */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }
}
