package com.fenveto.unorigin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import org.joml.Quaternionf;

/**
 * RPG HUD. Two PNG layers (back/front) with the bars and Minecraft-font labels
 * drawn between them. The player model is shown in the portrait.
 */
public class UnOriginHudOverlay implements IGuiOverlay {

    /**
     * Single shared instance; all its fields are static constants.
     */
    public static final UnOriginHudOverlay INSTANCE = new UnOriginHudOverlay();

    private static final ResourceLocation BACK  = new ResourceLocation("un_origin", "textures/gui/hud/rpg_hud_back.png");
    private static final ResourceLocation FRONT = new ResourceLocation("un_origin", "textures/gui/hud/rpg_hud_front.png");
    private static final ResourceLocation WHITE = new ResourceLocation("un_origin", "textures/gui/ability_bars/white.png");

    // PNG origin in HUD space; the layout coordinates below are relative to this.
    private static final int HUD_X = 8, HUD_Y = 8;
    // HUD size used for right/bottom anchoring.
    private static final int HUD_W = 192, HUD_H = 124;

    // PNG size in UI px.
    private static final int PNG_W  = 200;
    private static final int PNG_H  = 80;
    // Bar colours. FILL = solid fill, FROM/TO = gradient ends, GHOST = empty track.
    private static final int HP_FILL   = 0xFFB82626, HP_GHOST   = 0xFF3A1A1B;
    private static final int AURA_FROM = 0xFF9646DC, AURA_TO    = 0xFF5AC8F0, AURA_GHOST = 0xFF264250;
    private static final int AM_AURA_FROM = 0xFF141418, AM_AURA_TO = 0xFF74747E;
    private static final int HUNGER_FILL = 0xFFD69628, HUNGER_GHOST = 0xFF3A2B14;
    private static final int ARMOR_FILL  = 0xFFA5A9B4, ARMOR_GHOST  = 0xFF2F3035;

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        if (Minecraft.m_91087_().f_91066_.f_92063_) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null) return;
        if (mc.f_91066_.f_92062_) return;                // F1 / hideGui
        if (p.m_5833_()) return;                          // spectator
        if (com.fenveto.unorigin.client.StatClientCache.hudMode != 0) return; // only drawn in HUD mode 0

        // Apply the global HUD anchor + uniform scale (anchor 1/3 = right, 2/3 = bottom; the
        // scaled size is subtracted so the element hugs that edge).
        float hs = com.fenveto.unorigin.client.ClientHudConfig.hudScale();
        int anchor = com.fenveto.unorigin.client.ClientHudConfig.hudAnchor();
        // For anchor 1 or 3, screenWidth 480, hudScale 1.5 and hudOffX 4 give tx = 480 - 288 - 4 =
        // 188. Anchors 0 and 2 take the offset from the left.
        float tx = (anchor == 1 || anchor == 3)
                ? screenWidth  - HUD_W * hs - com.fenveto.unorigin.client.ClientHudConfig.hudOffX()
                : com.fenveto.unorigin.client.ClientHudConfig.hudOffX();
        float ty = (anchor == 2 || anchor == 3)
                ? screenHeight - HUD_H * hs - com.fenveto.unorigin.client.ClientHudConfig.hudOffY()
                : com.fenveto.unorigin.client.ClientHudConfig.hudOffY();
        g.m_280168_().m_85836_();
        // Order matters: translate, then scale, then shift by -HUD_X/-HUD_Y in scaled units, so
        // the layout coordinates below are unscaled PNG pixels.
        g.m_280168_().m_252880_(tx, ty, 0f);
        g.m_280168_().m_85841_(hs, hs, 1f);
        // Shift so the PNG origin (HUD_X, HUD_Y) lands on (tx, ty).
        g.m_280168_().m_252880_(-HUD_X, -HUD_Y, 0f);

        tex(g, BACK,  HUD_X, HUD_Y, PNG_W, PNG_H);      // 1. back layer

        // 2. Bars, drawn between the back and front layers.
        float hp = p.m_21223_();
        float hpMax = p.m_21233_();
        // Guards against a zero max; the aura fraction does the same.
        float hpFrac = hpMax > 0 ? hp / hpMax : 0f;
        bar(g,  77, 28, 197, 38, hpFrac, HP_FILL, HP_GHOST, false, 0, 0);   // HP

        int aura = com.fenveto.unorigin.client.StatClientCache.aura;
        int auraMax = com.fenveto.unorigin.client.StatClientCache.auraMax;
        float auraFrac = auraMax > 0 ? (float) aura / auraMax : 0f;
        // The defaults hold unless the player is AM or has a stored colour. isAM takes precedence
        // here.
        int auraFrom = AURA_FROM, auraTo = AURA_TO;
        LocalPlayer lp0 = Minecraft.m_91087_().f_91074_;
        // AM users get their own aura gradient; otherwise a custom colour gives a
        // dark-to-light ramp of that colour.
        if (lp0 != null) {
            if (com.fenveto.unorigin.client.ClientSettingsCache.isAM(lp0.m_20148_())) {
                auraFrom = AM_AURA_FROM; auraTo = AM_AURA_TO;
            } else {
                int cc = com.fenveto.unorigin.client.ClientSettingsCache.getColor(lp0.m_20148_());
                // A channel of 200 becomes 144 at 0.72 and 270, clamped to 255, at 1.35. shade
                // drops alpha, so it is ORed back as opaque.
                if (cc != -1) { auraFrom = 0xFF000000 | shade(cc, 0.72f); auraTo = 0xFF000000 | shade(cc, 1.35f); }
            }
        }
        bar(g,  77, 42, 196, 52, auraFrac, 0, AURA_GHOST, true,  auraFrom, auraTo);   // Aura
        // Momentum gauge under the aura bar, shown only while momentum > 0.
        int momentum = com.fenveto.unorigin.client.StatClientCache.momentum;
        if (momentum > 0) {
            // Momentum is scaled against a fixed 100; anything above fills the gauge.
            float momFrac = java.lang.Math.min(1f, momentum / 100f);
            bar(g, 77, 53, 196, 56, momFrac, 0, 0xFF2A1420, true, 0xFFB0407E, 0xFFFF6FC0); // Momentum
        }
        int food = p.m_36324_().m_38702_();
        bar(g,  77, 57, 133, 64, food / 20f, HUNGER_FILL, HUNGER_GHOST, false, 0, 0);   // Hunger
        int armor = p.m_21230_();
        // The bar caps at 20 armor, but the label shows the raw value.
        float armorFrac = java.lang.Math.min(armor, 20) / 20f;
        bar(g, 139, 57, 197, 64, armorFrac, ARMOR_FILL, ARMOR_GHOST, false, 0, 0);     // Armor

        // 3. Labels with the Minecraft font, centered over each bar.
        Font font = mc.f_91062_;
        // hp is rounded but hpMax truncated.
        num(g, font, Math.round(hp) + " / " + (int) hpMax, 137, 33, 1.0f);
        if (auraMax > 0) num(g, font, aura + " / " + auraMax, 136, 47, 1.0f);
        num(g, font, food + " / 20", 105, 60, 0.8f);
        num(g, font, String.valueOf(armor), 168, 60, 0.8f);

        tex(g, FRONT, HUD_X, HUD_Y, PNG_W, PNG_H);      // 4. front layer

        // Closes the anchor/scale transform before head(), which works in screen coordinates and
        // repeats the anchor math itself.
        g.m_280168_().m_85849_();

        // 5. Player model in the portrait. Isolated so a failure here can never blank the whole HUD.
        try {
            head(g, p, screenWidth, screenHeight);
        } catch (Throwable t) {
            // intentionally swallowed; the HUD stays up without the head
        }
    }

    /** Player model in the portrait, clipped to the portrait rect and slowly spinning
     *  (one turn every 8 seconds). */
    private void head(GuiGraphics g, LocalPlayer p, int screenWidth, int screenHeight) {
        // Apply the SAME anchor + scale as the bars (see render()), so the portrait stays
        // aligned with its cutout under scale != 1.
        float hs = com.fenveto.unorigin.client.ClientHudConfig.hudScale();
        int anchor = com.fenveto.unorigin.client.ClientHudConfig.hudAnchor();
        // Must stay identical to the tx/ty computation in render(), or the portrait drifts from
        // its cutout.
        float ox = (anchor == 1 || anchor == 3)
                ? screenWidth  - HUD_W * hs - com.fenveto.unorigin.client.ClientHudConfig.hudOffX()
                : com.fenveto.unorigin.client.ClientHudConfig.hudOffX();
        float oy = (anchor == 2 || anchor == 3)
                ? screenHeight - HUD_H * hs - com.fenveto.unorigin.client.ClientHudConfig.hudOffY()
                : com.fenveto.unorigin.client.ClientHudConfig.hudOffY();
        // The clip rect is 46 × 46 at scale 1, from (13, 18) to (59, 64) relative to the anchor.
        // Rounding to whole pixels can shift it by one.
        int x0 = Math.round(ox + 13 * hs);
        int y0 = Math.round(oy + 18 * hs);
        int x1 = Math.round(ox + 59 * hs);
        int y1 = Math.round(oy + 64 * hs);
        int cx = (x0 + x1) / 2;
        int scale = Math.round(55 * hs);
        int anchorY = Math.round(oy + 117 * hs);
        // Wall-clock based: 2000 ms gives 90°, independent of game ticks.
        float rot = (System.currentTimeMillis() % 8000L) / 8000f * 360f;
        Quaternionf pose = new Quaternionf()
                .rotateX((float) Math.toRadians(190.0))
                .rotateY((float) Math.toRadians(rot));
        // Save the rotation fields, face the model forward, render inside the scissor
        // rect, then restore the saved values.
        float sHead = p.f_20885_;
        float sYRot = p.m_146908_();
        float sXRot = p.m_146909_();
        float sBodyO = p.f_20884_;
        float sBody = p.f_20883_;
        p.f_20885_ = 180.0F;
        p.m_146922_(180.0F);
        p.m_146926_(0.0F);
        p.f_20883_ = p.m_146908_();
        p.f_20884_ = p.m_146908_();
        g.m_280588_(x0, y0, x1, y1);
        try {
            InventoryScreen.m_280432_(
                    g, cx, anchorY, scale, pose, null, p);
        } finally {
            g.m_280618_();
            p.f_20885_ = sHead;
            p.m_146922_(sYRot);
            p.m_146926_(sXRot);
            p.f_20884_ = sBodyO;
            p.f_20883_ = sBody;
        }
    }

    // --- low-level draw helpers --------------------------------------------------------

    private void tex(GuiGraphics g, ResourceLocation t, int x, int y, int w, int h) {
        // Blending is on only for this draw and is switched off afterwards.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.m_280163_(t, x, y, 0f, 0f, w, h, w, h);
        RenderSystem.disableBlend();
    }

    /** Scales each RGB channel by factor, clamped to 255; alpha is dropped. */
    private static int shade(int rgb, float factor) {
        // Each channel is truncated, then clamped. Factors below 1 darken and above 1 lighten.
        int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * factor));
        int gg = Math.min(255, (int) (((rgb >> 8) & 0xFF) * factor));
        int b = Math.min(255, (int) ((rgb & 0xFF) * factor));
        return (r << 16) | (gg << 8) | b;
    }

    /** Bar with a ghost track over the full rect and the fill as its left portion.
     *  FLAT (grad=false): one solid colour, drawn only when at least 2 px wide.
     *  GRAD (grad=true): horizontal gradient gFrom->gTo drawn in 2-px bands. */
    private void bar(GuiGraphics g, int x0, int y0, int x1, int y1, float frac, int fill, int ghost,
                     boolean grad, int gFrom, int gTo) {
        if (frac < 0f) frac = 0f;
        if (frac > 1f) frac = 1f;
        // The track is always drawn, even when the fill is empty.
        rect(g, x0, y0, x1, y1, ghost);                 // empty track
        int total = x1 - x0;
        if (total <= 0) return;
        if (!grad) {
            // The HP track 77..197 is 120 px, so frac 0.5 gives 60 px. Fills under 2 px are
            // skipped.
            int fw = Math.round(total * frac);
            if (fw >= 2) rect(g, x0, y0, x0 + fw, y1, fill);
            return;
        }
        // Round the fill down to an even width so every 2-px band is whole.
        int fwe = Math.round(total * frac);
        // The 119 px aura track at frac 1 rounds to 119 and becomes 118, which is 59 bands.
        fwe -= fwe % 2;
        for (int i = 0; i < fwe; i += 2) {
            // t is measured against the full track, not the fill, so a band keeps its colour as
            // the bar shrinks. On a full 119 px bar the last band sits at t = 116/118, just short
            // of gTo.
            float t = total > 1 ? (float) i / (float) (total - 1) : 0f;
            int c = lerpColor(gFrom, gTo, t);
            rect(g, x0 + i, y0, x0 + i + 2, y1, c);
        }
    }

    private void rect(GuiGraphics g, int x0, int y0, int x1, int y1, int argb) {
        // Zero or negative sizes become 1 px, so every call draws at least one pixel.
        if (x1 <= x0) x1 = x0 + 1;
        if (y1 <= y0) y1 = y0 + 1;
        float a = ((argb >>> 24) & 0xFF) / 255f;
        float r = ((argb >>> 16) & 0xFF) / 255f;
        float gr = ((argb >>> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        if (a == 0f) a = 1f;                             // tolerate alpha omitted (0x00RRGGBB)
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.m_280246_(r, gr, b, a);                        // tint white template -> color+alpha
        g.m_280163_(WHITE, x0, y0, 0f, 0f, x1 - x0, y1 - y0, 8, 8);
        g.m_280246_(1f, 1f, 1f, 1f);                     // restore
        RenderSystem.disableBlend();
    }

    /** RGB lerp between two colors (alpha forced opaque). */
    private int lerpColor(int a, int b, float t) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int r = Math.round(ar + (br - ar) * t);
        int gc = Math.round(ag + (bg - ag) * t);
        int bl = Math.round(ab + (bb - ab) * t);
        return 0xFF000000 | (r << 16) | (gc << 8) | bl;
    }

    /** Minecraft-font text centered at (cx, cy), optionally scaled down. */
    private void num(GuiGraphics g, Font font, String s,
                     int cx, int cy, float scale) {
        // Width is measured unscaled, then scaled, and 9 is the font line height. A 40 px string
        // at 0.8 is 32 px wide, so it starts at cx - 16.
        float w = font.m_92895_(s) * scale;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx - w / 2f, cy - 9f * scale / 2f, 0f);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280056_(font, s, 0, 0, 0xFFFFFFFF, true);
        g.m_280168_().m_85849_();
    }
}
