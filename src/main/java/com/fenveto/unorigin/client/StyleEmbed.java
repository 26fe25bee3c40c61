/*
 * Edits the Style tab of a Minecraft client menu: aura colour and alias, eye shape and placement,
 * and local HUD and menu size and anchor. Edited values live in public static fields; build()
 * calls load() to fill them from ClientSettingsCache and ClientHudConfig, then creates widgets
 * seeded from those fields. Widgets are kept in per-group lists, and updateVisibility shows the
 * group chosen by PowerMenuState.styleTab. build() must run before renderAll, apply or resetTab,
 * because those use the widget fields it assigns. apply() packs the fields into a CompoundTag sent
 * to the server, stores HUD values through ClientHudConfig and re-inits the open screen.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.network.SettingsUpdatePacket;
import com.fenveto.unorigin.network.UnOriginNetwork;
import com.fenveto.unorigin.settings.PlayerSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;

/**
 * The expanded (redesigned) Style tab: color sliders + hex, alias, eye
 * shape/position, and the interface size/anchor settings.
 *
 * Widgets are given in panel coordinates and placed through
 * {@link #mapX}/{@link #mapY}/{@link #sz}, using the menu transform
 * passed to {@link #build}.
 */
public class StyleEmbed {

    /**
     * Indexed by eyeStyle, which the style button keeps in 0–2 by cycling modulo 3.
     */
    private static final String[] STYLE_NAMES = {"Sharp", "Round", "Ring"};

    // ── state ──
    public static int red = 255, green = 255, blue = 255;
    /**
     * True means no custom colour: apply sends AuraColor -1 and the hex box shows empty, while
     * red/green/blue keep whatever they last held.
     */
    public static boolean usingDefault = true;
    public static String aliasValue = "";
    public static int eyeStyle = 0;
    /**
     * The nudge buttons keep eyeW in 1–4, eyeH in 1–3 and each eye offset in -4–4; load() copies
     * stored values in without clamping.
     */
    public static int eyeW = 2, eyeH = 1;
    public static boolean eyeL = true, eyeR = true;
    public static int eyeLX = 0, eyeLY = 0, eyeRX = 0, eyeRY = 0;
    public static int hudScalePct = 100, menuScalePct = 100;
    /**
     * 0–3 maps to TL, TR, BL, BR in anchorLabel; the offsets move in steps of 5 within 0–600.
     */
    public static int hudAnchor = 0;
    public static int hudOffX = 8, hudOffY = 8;
    /**
     * Raised around every programmatic hexBox write so the responder onHexTyped ignores text the
     * code set itself.
     */
    private static boolean syncingHex = false;

    /**
     * Set by either custom slider on press and cleared on release, so it holds the slider under a
     * drag, or null.
     */
    public static AbstractSliderButton dragging = null;

    // group widgets, split by sub-tab (PowerMenuState.styleTab)
    private static final List<AbstractWidget> GROUP_TABS = new ArrayList<>();
    /**
     * Colour, Eyes and HUD widgets, one list per sub-tab, shown only while that sub-tab is active;
     * MAIN_W holds Apply and Reset, shown on every sub-tab.
     */
    private static final List<AbstractWidget> COLOR_W = new ArrayList<>();
    private static final List<AbstractWidget> EYES_W = new ArrayList<>();
    private static final List<AbstractWidget> HUD_W = new ArrayList<>();
    private static final List<AbstractWidget> MAIN_W = new ArrayList<>();

    /**
     * Kept so callbacks can move sliders and relabel buttons after creation; they are null until
     * the first build().
     */
    private static EColorSlider rSlider, gSlider, bSlider;
    private static EditBox hexBox, aliasBox;
    private static Button styleButton, leftToggle, rightToggle;
    private static Button[] anchorButtons;

    // menu transform, stored by build()
    private static float menuCenterX, menuCenterY, menuOffset, menuScale;

    /** x in panel space, shifted by the menu offset over the scale */
    private static int mapX(float ox) { return Math.round(ox - menuOffset / menuScale); }

    /** y in panel space, used as is */
    private static int mapY(float oy) { return Math.round(oy); }

    /** sizes are used unscaled */
    private static int sz(int orig) { return orig; }

    /** Reads the synced values from the client cache. */
    public static void load() {
        // Leaves every field unchanged when no local player exists yet.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        UUID self = mc.f_91074_.m_20148_();
        int c = ClientSettingsCache.getColor(self);
        usingDefault = c == -1;
        // Unpacks 0xRRGGBB, for example 0x3366CC gives red 51, green 102, blue 204.
        if (!usingDefault) { red = (c >> 16) & 0xFF; green = (c >> 8) & 0xFF; blue = c & 0xFF; }
        aliasValue = ClientSettingsCache.getAlias(self);
        CompoundTag t = ClientSettingsCache.getTag(self);
        eyeStyle = intOr(t, "EyeStyle", 0);
        eyeW = intOr(t, "EyeW", 2); eyeH = intOr(t, "EyeH", 1);
        eyeL = intOr(t, "EyeL", 1) == 1; eyeR = intOr(t, "EyeR", 1) == 1;
        eyeLX = intOr(t, "EyeLX", 0); eyeLY = intOr(t, "EyeLY", 0);
        eyeRX = intOr(t, "EyeRX", 0); eyeRY = intOr(t, "EyeRY", 0);
        hudScalePct = ClientHudConfig.hudScalePct();
        menuScalePct = ClientHudConfig.menuScalePct();
        hudAnchor = ClientHudConfig.hudAnchor();
        hudOffX = ClientHudConfig.hudOffX(); hudOffY = ClientHudConfig.hudOffY();
    }

    private static int intOr(CompoundTag t, String key, int def) {
        // Type id 99 makes the check accept any numeric NBT tag; a null tag or a missing key
        // yields the default.
        return (t != null && t.m_128425_(key, 99)) ? t.m_128451_(key) : def;
    }

    /** Build + register every widget, mapped from panel space via the transform. */
    public static void build(ScreenEvent.Init.Post event, float centerX, float centerY,
                             float offset, float scale, int fx, int fy) {
        // Clearing first means a repeated build does not keep widgets from an earlier screen.
        GROUP_TABS.clear(); COLOR_W.clear(); EYES_W.clear(); HUD_W.clear(); MAIN_W.clear();

        // a non-positive scale falls back to 1
        menuCenterX = centerX; menuCenterY = centerY; menuOffset = offset;
        // mapX divides by menuScale, so this guard keeps that division finite.
        menuScale = scale <= 0f ? 1f : scale;

        // Loading before the widgets are made means sliders, boxes and labels start from the
        // synced values.
        load();
        Font font = Minecraft.m_91087_().f_91062_;

        // ── group pills ──
        String[] groups = {"Color", "Eyes", "HUD"};
        for (int g = 0; g < 3; g++) {
            final int gi = g;
            // Pills sit 76 apart and are 70 wide, so they start at fx+24, fx+100 and fx+176; a
            // click only sets styleTab and does not itself call updateVisibility.
            Button b = new StyledButton(mapX(fx + 24 + g * 76), mapY(fy + 36), sz(70), sz(18),
                    Component.m_237113_(groups[g]), btn -> PowerMenuState.styleTab = gi);
            GROUP_TABS.add(b); event.addListener(b);
        }

        // ── COLOR ──
        rSlider = new EColorSlider(mapX(fx + 24), mapY(fy + 80), sz(96), sz(18), "R", red);
        gSlider = new EColorSlider(mapX(fx + 24), mapY(fy + 106), sz(96), sz(18), "G", green);
        bSlider = new EColorSlider(mapX(fx + 24), mapY(fy + 132), sz(96), sz(18), "B", blue);
        COLOR_W.add(rSlider); COLOR_W.add(gSlider); COLOR_W.add(bSlider);
        Button random = new StyledButton(mapX(fx + 128), mapY(fy + 80), sz(64), sz(18),
                Component.m_237113_("Random"), b -> randomizeColor());
        COLOR_W.add(random);
        hexBox = new EditBox(font, mapX(fx + 152), mapY(fy + 110), sz(70), sz(16), Component.m_237113_("hex"));
        // Seven characters fit a leading '#' plus six hex digits.
        hexBox.m_94199_(7);
        hexBox.m_94144_(usingDefault ? "" : hexString());
        hexBox.m_94151_(StyleEmbed::onHexTyped);
        COLOR_W.add(hexBox);
        aliasBox = new EditBox(font, mapX(fx + 24), mapY(fy + 222), sz(140), sz(16), Component.m_237113_("alias"));
        // The alias is limited to 16 characters here and passed through sanitizeAlias again in
        // apply.
        aliasBox.m_94199_(16);
        aliasBox.m_94144_(aliasValue);
        aliasBox.m_94151_(v -> aliasValue = v);
        COLOR_W.add(aliasBox);

        // ── EYES ──
        styleButton = new StyledButton(mapX(fx + 24), mapY(fy + 80), sz(110), sz(18), styleLabel(),
                b -> { eyeStyle = (eyeStyle + 1) % 3; styleButton.m_93666_(styleLabel()); });
        EYES_W.add(styleButton);
        EYES_W.add(nudge("-", fx + 24, fy + 112, () -> eyeW = Math.max(1, eyeW - 1)));
        EYES_W.add(nudge("+", fx + 72, fy + 112, () -> eyeW = Math.min(4, eyeW + 1)));
        EYES_W.add(nudge("-", fx + 128, fy + 112, () -> eyeH = Math.max(1, eyeH - 1)));
        EYES_W.add(nudge("+", fx + 176, fy + 112, () -> eyeH = Math.min(3, eyeH + 1)));
        leftToggle = new StyledButton(mapX(fx + 24), mapY(fy + 150), sz(70), sz(18), leftLabel(),
                b -> { eyeL = !eyeL; leftToggle.m_93666_(leftLabel()); });
        EYES_W.add(leftToggle);
        EYES_W.add(nudge("◀", fx + 102, fy + 150, () -> eyeLX = Math.max(-4, eyeLX - 1)));
        EYES_W.add(nudge("▶", fx + 126, fy + 150, () -> eyeLX = Math.min(4, eyeLX + 1)));
        EYES_W.add(nudge("▲", fx + 150, fy + 150, () -> eyeLY = Math.max(-4, eyeLY - 1)));
        EYES_W.add(nudge("▼", fx + 174, fy + 150, () -> eyeLY = Math.min(4, eyeLY + 1)));
        rightToggle = new StyledButton(mapX(fx + 24), mapY(fy + 186), sz(70), sz(18), rightLabel(),
                b -> { eyeR = !eyeR; rightToggle.m_93666_(rightLabel()); });
        EYES_W.add(rightToggle);
        EYES_W.add(nudge("◀", fx + 102, fy + 186, () -> eyeRX = Math.max(-4, eyeRX - 1)));
        EYES_W.add(nudge("▶", fx + 126, fy + 186, () -> eyeRX = Math.min(4, eyeRX + 1)));
        EYES_W.add(nudge("▲", fx + 150, fy + 186, () -> eyeRY = Math.max(-4, eyeRY - 1)));
        EYES_W.add(nudge("▼", fx + 174, fy + 186, () -> eyeRY = Math.min(4, eyeRY + 1)));

        // ── HUD ──
        HUD_W.add(new EHudSlider(mapX(fx + 24), mapY(fy + 80), sz(118), sz(18),
                "HUD", 50, 150, hudScalePct, v -> hudScalePct = v));
        HUD_W.add(new EHudSlider(mapX(fx + 24), mapY(fy + 106), sz(118), sz(18),
                "Menu", 60, 140, menuScalePct, v -> menuScalePct = v));
        anchorButtons = new Button[4];
        // Each click sets the anchor, then relabels all four buttons so only the chosen one shows
        // brackets, for example "[BR]".
        for (int i = 0; i < 4; i++) {
            final int ai = i;
            anchorButtons[i] = new StyledButton(mapX(fx + 24 + i * 48), mapY(fy + 148), sz(42), sz(18),
                    anchorLabel(i), b -> {
                        hudAnchor = ai;
                        for (int k = 0; k < 4; k++) anchorButtons[k].m_93666_(anchorLabel(k));
                    });
            HUD_W.add(anchorButtons[i]);
        }
        HUD_W.add(nudge("-", fx + 24, fy + 184, () -> hudOffX = Math.max(0, hudOffX - 5)));
        // Steps of 5 clamped to 600: 598 becomes 600, and 600 stays 600.
        HUD_W.add(nudge("+", fx + 72, fy + 184, () -> hudOffX = Math.min(600, hudOffX + 5)));
        HUD_W.add(nudge("-", fx + 128, fy + 184, () -> hudOffY = Math.max(0, hudOffY - 5)));
        HUD_W.add(nudge("+", fx + 176, fy + 184, () -> hudOffY = Math.min(600, hudOffY + 5)));

        // ── shared actions ──
        Button apply = new StyledButton(mapX(fx + 244), mapY(fy + 292), sz(72), sz(20),
                Component.m_237113_("Apply"), b -> apply());
        Button reset = new StyledButton(mapX(fx + 326), mapY(fy + 292), sz(72), sz(20),
                Component.m_237113_("Reset"), b -> resetTab());
        MAIN_W.add(apply); MAIN_W.add(reset);

        for (AbstractWidget w : COLOR_W) event.addListener(w);
        for (AbstractWidget w : EYES_W) event.addListener(w);
        for (AbstractWidget w : HUD_W) event.addListener(w);
        for (AbstractWidget w : MAIN_W) event.addListener(w);
        // Applies the current tab at once, so everything is hidden unless the redesigned Style tab
        // is open.
        updateVisibility(PowerMenuState.tab);
    }

    /**
     * Small 20×18 button that runs the given action; the clamping is done inside each action.
     */
    private static Button nudge(String symbol, int x, int y, Runnable action) {
        return new StyledButton(mapX(x), mapY(y), sz(20), sz(18),
                Component.m_237113_(symbol), b -> action.run());
    }

    /**
     * The visible flag set by updateVisibility decides what is drawn; pills and shared buttons go
     * first, then the groups.
     */
    public static void renderAll(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // only visible widgets are drawn
        for (AbstractWidget w : GROUP_TABS) if (w.f_93624_) w.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget w : MAIN_W) if (w.f_93624_) w.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget w : COLOR_W) if (w.f_93624_) w.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget w : EYES_W) if (w.f_93624_) w.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget w : HUD_W) if (w.f_93624_) w.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * On the redesigned Style tab, show the group pills, the shared actions
     * and only the active group (Color / Eyes / HUD); otherwise hide all.
     */
    public static void updateVisibility(int tab) {
        boolean show = PowerMenuState.redesign && tab == 1;
        // Any styleTab outside 0–2 leaves all three groups hidden, while the pills and shared
        // buttons still show.
        int g = PowerMenuState.styleTab;
        for (AbstractWidget w : GROUP_TABS) w.f_93624_ = show;
        for (AbstractWidget w : MAIN_W) w.f_93624_ = show;
        for (AbstractWidget w : COLOR_W) w.f_93624_ = show && g == 0;
        for (AbstractWidget w : EYES_W) w.f_93624_ = show && g == 1;
        for (AbstractWidget w : HUD_W) w.f_93624_ = show && g == 2;
    }

    // ── labels ────────────────────────────────────────────────────────────

    private static Component styleLabel() { return Component.m_237113_("Style: " + STYLE_NAMES[eyeStyle]); }
    private static Component leftLabel() { return Component.m_237113_("Left: " + (eyeL ? "On" : "Off")); }
    private static Component rightLabel() { return Component.m_237113_("Right: " + (eyeR ? "On" : "Off")); }
    private static Component anchorLabel(int a) {
        String[] names = {"TL", "TR", "BL", "BR"};
        String s = names[a];
        return Component.m_237113_(hudAnchor == a ? "[" + s + "]" : s);
    }

    // ── color: hex ↔ sliders ──────────────────────────────────────────────

    private static String hexString() {
        // For example red 255, green 128, blue 0 gives "#FF8000".
        return String.format("#%02X%02X%02X", red, green, blue);
    }

    /** Typing a valid #RRGGBB drives the sliders; partial input is ignored. */
    private static void onHexTyped(String value) {
        if (syncingHex) return;
        // The '#' is optional and parseInt with radix 16 takes either letter case, so "ff8000" and
        // "#FF8000" both apply.
        String v = value.startsWith("#") ? value.substring(1) : value;
        if (v.length() != 6) return;
        try {
            int rgb = Integer.parseInt(v, 16);
            red = (rgb >> 16) & 0xFF; green = (rgb >> 8) & 0xFF; blue = rgb & 0xFF;
            usingDefault = false;
            // setFrac only refreshes the slider text and does not call updateFromSliders, so this
            // does not loop back into the hex box.
            rSlider.setFrac(red / 255.0); gSlider.setFrac(green / 255.0); bSlider.setFrac(blue / 255.0);
        } catch (NumberFormatException ignored) { }
    }

    /**
     * Runs when a colour slider applies its value; any slider move marks the colour as custom.
     */
    private static void updateFromSliders() {
        red = rSlider.intValue(); green = gSlider.intValue(); blue = bSlider.intValue();
        usingDefault = false;
        syncingHex = true;
        hexBox.m_94144_(hexString());
        syncingHex = false;
    }

    /**
     * Roll a random colour with high saturation + value, passed through
     * {@link PlayerSettings#clampColor} before landing in the sliders and
     * the hex box.
     */
    private static void randomizeColor() {
        Random rng = new Random();
        // Hue spans the full wheel, while saturation and value stay in 0.55–1 so the result is
        // never grey or dark.
        float h = rng.nextFloat();
        float s = 0.55f + rng.nextFloat() * 0.45f;
        float v = 0.55f + rng.nextFloat() * 0.45f;
        int packed = hsvToRgb(h, s, v);
        // The packed colour is clamped before it reaches the fields, so sliders and hex show the
        // colour that would be sent.
        packed = PlayerSettings.clampColor(packed);
        red = (packed >> 16) & 0xFF;
        green = (packed >> 8) & 0xFF;
        blue = packed & 0xFF;
        usingDefault = false;
        rSlider.setFrac(red / 255.0);
        gSlider.setFrac(green / 255.0);
        bSlider.setFrac(blue / 255.0);
        syncingHex = true;
        hexBox.m_94144_(hexString());
        syncingHex = false;
    }

    private static int hsvToRgb(float h, float s, float v) {
        float r, g, b;
        // f is the fraction of the way through the current 60° hue sector.
        float f = h * 6f - (float) Math.floor(h * 6f);
        float p = v * (1f - s);
        float q = v * (1f - f * s);
        float t = v * (1f - (1f - f) * s);
        // Picks the sector; for h=0.5, s=1, v=1, sector 3 gives r=p=0, g=q=1, b=1, which is cyan.
        switch ((int) Math.floor(h * 6f) % 6) {
            case 0: r = v; g = t; b = p; break;
            case 1: r = q; g = v; b = p; break;
            case 2: r = p; g = v; b = t; break;
            case 3: r = p; g = q; b = v; break;
            case 4: r = t; g = p; b = v; break;
            default: r = v; g = p; b = q; break;
        }
        // Each channel is truncated toward zero, so 0.999 becomes 254 rather than 255.
        return ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }

    // ── apply / reset ─────────────────────────────────────────────────────

    private static void apply() {
        CompoundTag tag = new CompoundTag();
        if (usingDefault) {
            // -1 stands for the default colour, matching the check in load().
            tag.m_128405_("AuraColor", -1);
        } else {
            // Clamp before sending and write the clamped value back into
            // the sliders and hex box so the player sees what is applied.
            int packed = PlayerSettings.clampColor((red << 16) | (green << 8) | blue);
            red = (packed >> 16) & 0xFF;
            green = (packed >> 8) & 0xFF;
            blue = packed & 0xFF;
            rSlider.setFrac(red / 255.0);
            gSlider.setFrac(green / 255.0);
            bSlider.setFrac(blue / 255.0);
            syncingHex = true;
            hexBox.m_94144_(hexString());
            syncingHex = false;
            tag.m_128405_("AuraColor", packed);
        }
        // Alias, eye values and eye colour are sent in the same tag as the colour.
        tag.m_128359_("Alias", PlayerSettings.sanitizeAlias(aliasValue));
        tag.m_128405_("EyeStyle", eyeStyle);
        tag.m_128405_("EyeW", eyeW); tag.m_128405_("EyeH", eyeH);
        tag.m_128405_("EyeL", eyeL ? 1 : 0); tag.m_128405_("EyeR", eyeR ? 1 : 0);
        tag.m_128405_("EyeLX", eyeLX); tag.m_128405_("EyeLY", eyeLY);
        tag.m_128405_("EyeRX", eyeRX); tag.m_128405_("EyeRY", eyeRY);
        // keep the currently synced eye colour, which this tab doesn't edit
        LocalPlayer mcp = Minecraft.m_91087_().f_91074_;
        // Falls back to -1 when there is no player or no stored EyeColor.
        tag.m_128405_("EyeColor", intOr(mcp == null ? null : ClientSettingsCache.getTag(mcp.m_20148_()), "EyeColor", -1));
        UnOriginNetwork.CHANNEL.sendToServer(new SettingsUpdatePacket(tag));

        // HUD values go only to the local ClientHudConfig; none of them are placed in the packet.
        ClientHudConfig.set(hudScalePct, menuScalePct, hudAnchor, hudOffX, hudOffY);

        // re-run the open screen's init with the current window size
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) mc.f_91080_.m_6574_(mc, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
    }

    private static void resetTab() {
        // resets the ACTIVE sub-tab only
        int g = PowerMenuState.styleTab;
        // 0 is Colour, 2 is HUD, and every other value resets the Eyes group.
        if (g == 0) {
            usingDefault = true;
            red = green = blue = 255;
            // A fraction of 1 reads back as 255 on each slider.
            rSlider.setFrac(1); gSlider.setFrac(1); bSlider.setFrac(1);
            // Cleared under the guard so the responder does not react to the empty text.
            syncingHex = true; hexBox.m_94144_(""); syncingHex = false;
        } else if (g == 2) {
            hudScalePct = 100; menuScalePct = 100;
            hudAnchor = 0; hudOffX = 8; hudOffY = 8;
            // setValue(100) puts both sliders at the midpoint: (100−50)/100 for HUD and
            // (100−60)/80 for Menu; it does not call the setter, and the fields are already reset
            // above.
            for (AbstractWidget w : HUD_W) if (w instanceof EHudSlider) ((EHudSlider) w).setValue(100);
            for (int k = 0; k < 4; k++) anchorButtons[k].m_93666_(anchorLabel(k));
        } else {
            eyeStyle = 0; eyeW = 2; eyeH = 1; eyeL = true; eyeR = true;
            eyeLX = 0; eyeLY = 0; eyeRX = 0; eyeRY = 0;
            // Labels are rebuilt from the reset fields, because the buttons keep their old text
            // otherwise.
            styleButton.m_93666_(styleLabel()); leftToggle.m_93666_(leftLabel());
            rightToggle.m_93666_(rightLabel());
        }
    }

    // ── custom sliders ────────────────────────────────────────────────────

    /** RGB gradient channel slider. */
    private static class EColorSlider extends AbstractSliderButton {
        private final String label;

        EColorSlider(int x, int y, int width, int height, String channel, int initial) {
            // The base slider's value is the fraction initial/255.
            super(x, y, width, height, Component.m_237119_(), initial / 255.0);
            label = channel;
            refreshMessage();
        }

        /**
         * Rounds to the nearest channel value: a fraction of 0.5 gives 127.5, which becomes 128.
         */
        int intValue() { return (int) Math.round(f_93577_ * 255.0); }

        /**
         * Clamps to 0–1, so callers may pass any double without moving the knob off the track.
         */
        void setFrac(double f) { f_93577_ = Math.max(0.0, Math.min(1.0, f)); refreshMessage(); }

        private void refreshMessage() {
            m_93666_(Component.m_237113_(label + ": " + intValue()));
        }

        @Override public void m_5716_(double mouseX, double mouseY) {
            super.m_5716_(mouseX, mouseY); dragging = this;
        }

        @Override public void m_7691_(double mouseX, double mouseY) {
            super.m_7691_(mouseX, mouseY); dragging = null;
        }

        @Override protected void m_5695_() { refreshMessage(); }

        /**
         * Besides relabelling, pushes all three channels into the fields and the hex box.
         */
        @Override protected void m_5697_() {
            refreshMessage();
            StyleEmbed.updateFromSliders();
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x0 = m_252754_(), y0 = m_252907_(), x1 = x0 + f_93618_, y1 = y0 + f_93619_;
            // Only the slider's own channel gets full intensity, so the track runs from black to
            // pure red, green or blue.
            int cr = label.equals("R") ? 255 : 0;
            int cg = label.equals("G") ? 255 : 0;
            int cb = label.equals("B") ? 255 : 0;

            // gradient track: 24 vertical slices from black to full channel
            int slices = 24;
            // Excludes the 1-pixel border on each side; at width 96 the inner width is 94 and each
            // slice is about 3.9 pixels.
            int inner = f_93618_ - 2;
            for (int s = 0; s < slices; s++) {
                float f0 = (float) s / slices;
                float f1 = (float) (s + 1) / slices;
                // Each slice is coloured by its left edge, so the first is black and the last
                // reaches 23/24 of full intensity.
                int col = 0xFF000000 | ((int) (cr * f0) << 16) | ((int) (cg * f0) << 8) | (int) (cb * f0);
                int sx0 = x0 + 1 + (int) (f0 * inner);
                int sx1 = x0 + 1 + (int) (f1 * inner);
                // The max keeps every slice at least 1 pixel wide even when rounding would make it
                // empty.
                g.m_280509_(sx0, y0 + 1, Math.max(sx0 + 1, sx1), y1 - 1, col);
            }

            int border = m_198029_() ? 0xFFB9A8E8 : 0xFF564A78;
            g.m_280509_(x0, y0, x1, y0 + 1, border);
            g.m_280509_(x0, y1 - 1, x1, y1, border);
            g.m_280509_(x0, y0, x0 + 1, y1, border);
            g.m_280509_(x1 - 1, y0, x1, y1, border);

            // The 4-pixel knob travels over width−6, so at fraction 1 and width 96 it spans x0+91
            // to x0+95, inside the right border.
            int kx = x0 + 1 + (int) (f_93577_ * (f_93618_ - 6));
            g.m_280509_(kx, y0, kx + 4, y1, 0xFFF0ECFA);
            g.m_280509_(kx + 1, y0 + 1, kx + 3, y1 - 1, 0xFF2A2438);

            Font font = Minecraft.m_91087_().f_91062_;
            // Centres the label on the slider, with (height−8)/2 spacing for the 8-pixel font.
            g.m_280653_(font, m_6035_(), (x0 + x1) / 2, y0 + (f_93619_ - 8) / 2, 0xFFFFFFFF);
        }
    }

    /** HUD percent slider (range maps to a percentage). */
    private static class EHudSlider extends AbstractSliderButton {
        private final String label;
        private final int min, max;
        private final IntConsumer setter;

        EHudSlider(int x, int y, int width, int height, String label, int min, int max, int initial, IntConsumer setter) {
            // Maps the percent into a 0–1 fraction: HUD 100 over 50–150 gives 0.5.
            super(x, y, width, height, Component.m_237119_(), (initial - min) / (double) (max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.setter = setter;
            refresh();
        }

        /**
         * Maps back and rounds: on the Menu slider (60–140), a fraction of 0.25 gives 60+20=80.
         */
        private int intValue() { return min + (int) Math.round(f_93577_ * (max - min)); }

        private void refresh() { m_93666_(Component.m_237113_(label + ": " + intValue() + "%")); }

        /**
         * Writes the fraction without clamping and without calling the setter.
         */
        private void setValue(int v) { f_93577_ = (v - min) / (double) (max - min); refresh(); }

        @Override public void m_5716_(double mouseX, double mouseY) {
            super.m_5716_(mouseX, mouseY); dragging = this;
        }

        @Override public void m_7691_(double mouseX, double mouseY) {
            super.m_7691_(mouseX, mouseY); dragging = null;
        }

        @Override protected void m_5695_() { refresh(); }

        @Override protected void m_5697_() {
            refresh();
            // The setter writes the value into the matching static field, so it reaches
            // ClientHudConfig only through apply.
            setter.accept(intValue());
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x0 = m_252754_(), y0 = m_252907_(), x1 = x0 + f_93618_, y1 = y0 + f_93619_;
            g.m_280509_(x0, y0, x1, y1, 0xE0191325);
            // The fill width is proportional to the fraction across the width inside the border.
            int fillW = (int) (f_93577_ * (f_93618_ - 2));
            g.m_280509_(x0 + 1, y0 + 1, x0 + 1 + fillW, y1 - 1, 0x905A4E86);
            int border = m_198029_() ? 0xFFB9A8E8 : 0xFF564A78;
            g.m_280509_(x0, y0, x1, y0 + 1, border);
            g.m_280509_(x0, y1 - 1, x1, y1, border);
            g.m_280509_(x0, y0, x0 + 1, y1, border);
            g.m_280509_(x1 - 1, y0, x1, y1, border);
            int kx = x0 + 1 + (int) (f_93577_ * (f_93618_ - 6));
            g.m_280509_(kx, y0 + 1, kx + 4, y1 - 1, 0xFFE8E4F4);
            Font font = Minecraft.m_91087_().f_91062_;
            g.m_280653_(font, m_6035_(), (x0 + x1) / 2, y0 + (f_93619_ - 8) / 2, 0xFFFFFFFF);
        }
    }
}
