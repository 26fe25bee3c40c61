// Stand-in for Minecraft's GuiGraphics: only the members un_origin calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Vector4f;

/**
 * Paints into a BufferedImage: fills and text become flat rectangles (text as a bar of its
 * measured size), a blit draws the texture's pixels. Drawn strings are kept.
 */
public class GuiGraphics {
    public final BufferedImage image;
    public final List<String> texts = new ArrayList<>();
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private float tr = 1, tg = 1, tb = 1, ta = 1;
    private static final Map<ResourceLocation, BufferedImage> TEXTURES = new HashMap<>();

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
        Rectangle r = onScreen(x1, y1, x2, y2);
        g.setColor(new Color(color, true));
        g.fillRect(r.x, r.y, r.width, r.height);
    }

    /** The pixels that the corners (x1, y1) and (x2, y2) cover once the pose is applied. */
    private Rectangle onScreen(int x1, int y1, int x2, int y2) {
        Vector4f a = pose.m_85850_().m_252922_().transform(new Vector4f(x1, y1, 0, 1));
        Vector4f b = pose.m_85850_().m_252922_().transform(new Vector4f(x2, y2, 0, 1));
        int x = Math.round(Math.min(a.x, b.x)), y = Math.round(Math.min(a.y, b.y));
        return new Rectangle(x, y, Math.round(Math.max(a.x, b.x)) - x, Math.round(Math.max(a.y, b.y)) - y);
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

    /** blit: the region (u, v, w, h) of a texW x texH texture, scaled over (x, y, w, h), its pixels times the tint */
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        BufferedImage src = TEXTURES.computeIfAbsent(tex, GuiGraphics::load);
        Rectangle r = onScreen(x, y, x + w, y + h);
        int dw = r.width, dh = r.height;
        if (src == null || dw <= 0 || dh <= 0) return;
        BufferedImage out = new BufferedImage(dw, dh, BufferedImage.TYPE_INT_ARGB);
        for (int j = 0; j < dh; j++) {
            for (int i = 0; i < dw; i++) {
                // the texel under the pixel's centre; coordinates past the texture's edge repeat it
                int sx = Math.floorMod((int) Math.floor((u + (i + 0.5) * w / dw) * src.getWidth() / texW), src.getWidth());
                int sy = Math.floorMod((int) Math.floor((v + (j + 0.5) * h / dh) * src.getHeight() / texH), src.getHeight());
                int c = src.getRGB(sx, sy);
                out.setRGB(i, j, (int) ((c >>> 24) * ta) << 24 | (int) ((c >> 16 & 255) * tr) << 16
                        | (int) ((c >> 8 & 255) * tg) << 8 | (int) ((c & 255) * tb));
            }
        }
        g.drawImage(out, r.x, r.y, null);
    }

    /** The texture's PNG from assets/<namespace>/<path> on the classpath; a missing one draws nothing. */
    private static BufferedImage load(ResourceLocation tex) {
        try (InputStream in = GuiGraphics.class.getClassLoader()
                .getResourceAsStream("assets/" + tex.m_135827_() + "/" + tex.m_135815_())) {
            return in == null ? null : ImageIO.read(in);
        } catch (IOException e) {
            return null;
        }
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
