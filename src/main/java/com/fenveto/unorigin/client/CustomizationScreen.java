/*
 * Builds one client window where the local player edits their aura and eye colors, alias, eye
 * shape and HUD placement, next to a live model of the player. Starting values are read once from
 * ClientSettingsCache and ClientHudConfig. Each tab switch clears the widgets and rebuilds only
 * that tab's controls from this screen's fields, so the edits live in those fields and not in the
 * widgets. Sliders, the hex box and buttons write into the fields. Apply packs the shared settings
 * into a CompoundTag sent to the server, while HUD values go only to ClientHudConfig.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.network.SettingsUpdatePacket;
import com.fenveto.unorigin.network.UnOriginNetwork;
import com.fenveto.unorigin.settings.PlayerSettings;

import java.util.Random;
import java.util.UUID;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/** Single-window customization: live player render panel + Color/Eyes/HUD tabs. */
public class CustomizationScreen extends Screen
{
    /**
     * Fixed window size; every widget and label is placed relative to winX and winY.
     */
    private static final int WIN_W = 276;
    private static final int WIN_H = 196;
    /**
     * Indexed by eyeStyle, so the styles are 0 to 2.
     */
    private static final String[] STYLE_NAMES = {"Sharp", "Round", "Ring"};

    /** 0 = Color, 1 = Eyes, 2 = HUD */
    private int tab = 0;
    /**
     * Set after the first cache load so later rebuilds keep the edits.
     */
    private boolean loaded = false;

    // Color channels of the pair currently being edited.
    private int red = 0xFF, green = 0xFF, blue = 0xFF;
    /**
     * True when the active pair has no custom color; it is then sent as -1 and shown as an empty
     * hex box.
     */
    private boolean usingDefault = true;
    // Secondary color (the eye color while editing the Aura, and vice versa).
    private int altRed = 0xFF, altGreen = 0xFF, altBlue = 0xFF;
    private boolean altUsingDefault = true;
    // 0 = editing the Aura, 1 = editing the Eyes.
    private int colorTarget = 0;
    private Button targetButton;
    /**
     * Alias text as typed; it survives tab rebuilds because aliasBox is recreated from it.
     */
    private String aliasValue = "";

    /**
     * Eye shape settings; the Eyes tab buttons keep width in 1 to 4, height in 1 to 3 and each
     * offset in -4 to 4.
     */
    private int eyeStyle = 0;
    private int eyeW = 2;
    private int eyeH = 1;
    private boolean eyeL = true;
    private boolean eyeR = true;
    private int eyeLX = 0;
    private int eyeLY = 0;
    private int eyeRX = 0;
    private int eyeRY = 0;

    // HUD config (this-device only).
    private int hudScalePct = 100;
    /**
     * Scale percents, set by HudSlider: HUD within 50 to 150 and menu within 60 to 140.
     */
    private int menuScalePct = 100;
    /**
     * Anchor index 0 to 3 for TL, TR, BL, BR; the offset buttons keep both offsets within 0 to
     * 600.
     */
    private int hudAnchor = 0;
    private int hudOffX = 8;
    private int hudOffY = 8;

    /** True while we set the hex field text programmatically, so the
     * responder doesn't echo it back into the sliders. */
    private boolean syncingHex = false;

    /**
     * Recreated on each Color tab build; on other tabs they still point at the last, detached
     * widgets.
     */
    private ColorSlider rSlider, gSlider, bSlider;
    private EditBox hexBox;
    private EditBox aliasBox;
    private Button styleButton;
    private Button leftToggle;
    private Button rightToggle;

    /**
     * Top-left corner of the centered window, recomputed on every m_7856_ run.
     */
    private int winX;
    private int winY;

    public CustomizationScreen()
    {
        super(Component.m_237113_("Customization"));
    }

    /**
     * Copies the player's stored settings into the fields and returns early, keeping the defaults,
     * when there is no local player. A stored color of -1 means default, so channels are unpacked
     * only otherwise, e.g. 0x3366CC gives red 0x33, green 0x66, blue 0xCC. The aura goes into the
     * active pair and the eye color into the alt pair, which is why colorTarget is reset to 0.
     */
    private void loadFromCache()
    {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null)
        {
            return;
        }
        UUID uuid = mc.f_91074_.m_20148_();
        int stored = ClientSettingsCache.getColor(uuid);
        usingDefault = stored == -1;
        if (!usingDefault)
        {
            red = (stored >> 16) & 0xFF;
            green = (stored >> 8) & 0xFF;
            blue = stored & 0xFF;
        }
        this.aliasValue = ClientSettingsCache.getAlias(uuid);

        int storedEye = ClientSettingsCache.getEyeColor(uuid);
        this.altUsingDefault = storedEye == -1;
        if (!this.altUsingDefault)
        {
            this.altRed = (storedEye >> 16) & 0xFF;
            this.altGreen = (storedEye >> 8) & 0xFF;
            this.altBlue = storedEye & 0xFF;
        }
        this.colorTarget = 0;
        // Eye shape values use the same defaults as the field initializers, so a player with no
        // stored tag sees the values of a fresh screen.
        CompoundTag t = ClientSettingsCache.getTag(uuid);
        this.eyeStyle = intOr(t, "EyeStyle", 0);
        this.eyeW = intOr(t, "EyeW", 2);
        this.eyeH = intOr(t, "EyeH", 1);
        this.eyeL = intOr(t, "EyeL", 1) == 1;
        this.eyeR = intOr(t, "EyeR", 1) == 1;
        this.eyeLX = intOr(t, "EyeLX", 0);
        this.eyeLY = intOr(t, "EyeLY", 0);
        this.eyeRX = intOr(t, "EyeRX", 0);
        this.eyeRY = intOr(t, "EyeRY", 0);
        // HUD values are per device and come from ClientHudConfig, not from the per-player cache.
        this.hudScalePct = ClientHudConfig.hudScalePct();
        this.menuScalePct = ClientHudConfig.menuScalePct();
        this.hudAnchor = ClientHudConfig.hudAnchor();
        this.hudOffX = ClientHudConfig.hudOffX();
        this.hudOffY = ClientHudConfig.hudOffY();
    }

    /**
     * Falls back to def when the tag is null or the key holds no number, e.g. a tag without EyeH
     * yields 1.
     */
    private static int intOr(CompoundTag t, String key, int def)
    {
        // 99 = any numeric tag type
        return t != null && t.m_128425_(key, 99)
            ? t.m_128451_(key) : def;
    }

    @Override
    protected void m_7856_()
    {
        // m_7856_ runs again on every tab switch, so the cache is read only on the first run;
        // otherwise unsaved edits would be replaced by stored values.
        if (!loaded)
        {
            loadFromCache();
            loaded = true;
        }
        // Centers the window, e.g. a screen 427 wide gives winX = (427 - 276) / 2 = 75.
        this.winX = (this.f_96543_ - WIN_W) / 2;
        this.winY = (this.f_96544_ - WIN_H) / 2;

        // Tab buttons.
        m_142416_(Button.m_253074_(Component.m_237113_("Color"), b -> switchTab(0))
            .m_252987_(this.winX + 108, this.winY + 4, 46, 14).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Eyes"), b -> switchTab(1))
            .m_252987_(this.winX + 158, this.winY + 4, 46, 14).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("HUD"), b -> switchTab(2))
            .m_252987_(this.winX + 208, this.winY + 4, 46, 14).m_253136_());

        // Apply / Reset.
        m_142416_(Button.m_253074_(Component.m_237113_("Apply"), b -> apply())
            .m_252987_(this.winX + WIN_W - 118, this.winY + 158, 52, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Reset"), b -> resetTab())
            .m_252987_(this.winX + WIN_W - 62, this.winY + 158, 52, 18).m_253136_());

        // Only the current tab's controls are created, so a field such as rSlider or styleButton
        // refers to a widget from the last time its own tab was built.
        if (this.tab == 0)
        {
            initColorTab();
        }
        else if (this.tab == 1)
        {
            initEyesTab();
        }
        else
        {
            initHudTab();
        }
    }

    /**
     * Scale sliders write straight into the fields through their setter. Anchor buttons store
     * their index and rebuild the tab so the brackets move to the new choice. Offset buttons step
     * by 5 and need no rebuild, because render draws X and Y every frame.
     */
    private void initHudTab()
    {
        int rx = this.winX + 112;
        m_142416_(new HudSlider(rx, this.winY + 26, "HUD", 50, 150, this.hudScalePct, v -> this.hudScalePct = v));
        m_142416_(new HudSlider(rx, this.winY + 48, "Menu", 60, 140, this.menuScalePct, v -> this.menuScalePct = v));
        for (int i = 0; i < 4; i++)
        {
            final int ai = i;
            Button ab = Button.m_253074_(anchorLabel(i), b -> {
                this.hudAnchor = ai;
                switchTab(2);
            }).m_252987_(rx + i * 28, this.winY + 80, 26, 14).m_253136_();
            m_142416_(ab);
        }
        m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> this.hudOffX = Math.max(0, this.hudOffX - 5))
            .m_252987_(rx, this.winY + 104, 13, 13).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> this.hudOffX = Math.min(600, this.hudOffX + 5))
            .m_252987_(rx + 44, this.winY + 104, 13, 13).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> this.hudOffY = Math.max(0, this.hudOffY - 5))
            .m_252987_(rx + 66, this.winY + 104, 13, 13).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> this.hudOffY = Math.min(600, this.hudOffY + 5))
            .m_252987_(rx + 110, this.winY + 104, 13, 13).m_253136_());
    }

    /**
     * Brackets the selected anchor, e.g. with hudAnchor 2 the third button reads [BL].
     */
    private Component anchorLabel(int i)
    {
        String[] names = {"TL", "TR", "BL", "BR"};
        return Component.m_237113_(this.hudAnchor == i ? "[" + names[i] + "]" : names[i]);
    }

    /**
     * Clears every widget, tab and Apply buttons included, then reruns m_7856_ to add them back
     * along with the new tab's controls; values persist because they live in fields.
     */
    private void switchTab(int newTab)
    {
        this.tab = newTab;
        m_169413_();
        m_7856_();
    }

    /**
     * Builds the color controls from the active pair, so after a target swap or a tab switch the
     * sliders and hex box start from red, green and blue.
     */
    private void initColorTab()
    {
        int rx = this.winX + 112;
        // Target toggle: edit the Aura or the Eye color. The sliders always
        // edit the active pair; this just swaps which pair is "active."
        this.targetButton = Button
            .m_253074_(targetLabel(), b -> {
                // Swaps the active and alt pairs together with their default flags, then refreshes
                // the widgets; setFrac does not call updateFromSliders, so the swap does not mark
                // the new pair as custom.
                int tr = red; int tg = green; int tb = blue; boolean td = usingDefault;
                red = altRed; green = altGreen; blue = altBlue; usingDefault = altUsingDefault;
                altRed = tr; altGreen = tg; altBlue = tb; altUsingDefault = td;
                colorTarget = 1 - colorTarget;
                targetButton.m_93666_(targetLabel());
                rSlider.setFrac(red / 255D);
                gSlider.setFrac(green / 255D);
                bSlider.setFrac(blue / 255D);
                // syncingHex keeps onHexTyped from reacting to this change; a default pair shows
                // an empty box.
                syncingHex = true;
                hexBox.m_94144_(usingDefault ? "" : hexString());
                syncingHex = false;
            })
            .m_252987_(rx, this.winY + 18, 96, 16).m_253136_();
        m_142416_(this.targetButton);

        this.rSlider = new ColorSlider(rx, this.winY + 38, "R", red);
        this.gSlider = new ColorSlider(rx, this.winY + 60, "G", green);
        this.bSlider = new ColorSlider(rx, this.winY + 82, "B", blue);
        m_142416_(this.rSlider);
        m_142416_(this.gSlider);
        m_142416_(this.bSlider);

        this.hexBox = new EditBox(this.f_96547_, rx + 26, this.winY + 105, 64, 14, Component.m_237113_("hex"));
        // Seven characters fit a leading # plus six hex digits.
        this.hexBox.m_94199_(7);
        this.hexBox.m_94144_(usingDefault ? "" : hexString());
        this.hexBox.m_94151_(this::onHexTyped);
        m_142416_(this.hexBox);

        this.aliasBox = new EditBox(this.f_96547_, rx + 2, this.winY + 140, 110, 14, Component.m_237113_("alias"));
        this.aliasBox.m_94199_(16);
        this.aliasBox.m_94144_(this.aliasValue);
        // The alias is kept as typed here and is cleaned by sanitizeAlias only when Apply sends
        // it.
        this.aliasBox.m_94151_(v -> this.aliasValue = v);
        m_142416_(this.aliasBox);

        m_142416_(Button.m_253074_(Component.m_237113_("Random"), b -> randomizeColor())
            .m_252987_(this.winX + WIN_W - 64, this.winY + 52, 58, 14).m_253136_());
    }

    /**
     * Picks a random hue with saturation and value each from 0.55 up to just under 1.0, so the
     * result is neither dark nor faded. It then passes the color through clampColor and loads it
     * into the active pair as a custom color.
     */
    private void randomizeColor()
    {
        Random rand = new Random();
        float hue = rand.nextFloat();
        float sat = 0.55F + rand.nextFloat() * 0.45F;
        float val = 0.55F + rand.nextFloat() * 0.45F;
        int rgb = PlayerSettings.clampColor(hsvToRgb(hue, sat, val));
        this.red = (rgb >> 16) & 0xFF;
        this.green = (rgb >> 8) & 0xFF;
        this.blue = rgb & 0xFF;
        this.usingDefault = false;
        this.rSlider.setFrac(this.red / 255D);
        this.gSlider.setFrac(this.green / 255D);
        this.bSlider.setFrac(this.blue / 255D);
        this.syncingHex = true;
        this.hexBox.m_94144_(hexString());
        this.syncingHex = false;
    }

    /**
     * h times 6 picks one of six hue sectors and f is the position inside it; p, q and t are the
     * low, falling and rising channel levels. Example h = 0.5, s = 1, v = 1: h times 6 = 3, f = 0,
     * sector 3 gives r = p = 0, g = q = 1, b = v = 1, so 0x00FFFF.
     */
    private static int hsvToRgb(float h, float s, float v)
    {
        float f = h * 6F - (float) Math.floor(h * 6F);
        float p = v * (1F - s);
        float q = v * (1F - f * s);
        float t = v * (1F - (1F - f) * s);
        float r;
        float g;
        float b;
        // % 6 folds h = 1.0, which would give sector 6, back into sector 0.
        int sector = (int) Math.floor(h * 6F) % 6;
        if (sector == 0) { r = v; g = t; b = p; }
        else if (sector == 1) { r = q; g = v; b = p; }
        else if (sector == 2) { r = p; g = v; b = t; }
        else if (sector == 3) { r = p; g = q; b = v; }
        else if (sector == 4) { r = t; g = p; b = v; }
        else { r = v; g = p; b = q; }
        // Channels are truncated, not rounded, so 0.999 becomes 254.
        return ((int) (r * 255F) << 16) | ((int) (g * 255F) << 8) | (int) (b * 255F);
    }

    /**
     * Buttons bound width to 1 to 4, height to 1 to 3 and each offset to -4 to 4. Only the style
     * and On/Off buttons relabel themselves, because render draws the numeric values every frame.
     */
    private void initEyesTab()
    {
        int rx = this.winX + 112;
        this.styleButton = Button.m_253074_(styleLabel(), b -> {
            // Cycles 0, 1, 2, 0 so a clicked style stays within STYLE_NAMES.
            this.eyeStyle = (this.eyeStyle + 1) % 3;
            styleButton.m_93666_(styleLabel());
        }).m_252987_(rx, this.winY + 26, 100, 16).m_253136_();
        m_142416_(this.styleButton);

        m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> this.eyeW = Math.max(1, this.eyeW - 1))
            .m_252987_(rx, this.winY + 48, 13, 13).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> this.eyeW = Math.min(4, this.eyeW + 1))
            .m_252987_(rx + 42, this.winY + 48, 13, 13).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> this.eyeH = Math.max(1, this.eyeH - 1))
            .m_252987_(rx + 66, this.winY + 48, 13, 13).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> this.eyeH = Math.min(3, this.eyeH + 1))
            .m_252987_(rx + 108, this.winY + 48, 13, 13).m_253136_());

        this.leftToggle = Button.m_253074_(leftLabel(), b -> {
            this.eyeL = !this.eyeL;
            leftToggle.m_93666_(leftLabel());
        }).m_252987_(rx, this.winY + 74, 56, 14).m_253136_();
        m_142416_(this.leftToggle);
        // For both eyes, the left and up arrows decrement X and Y and the right and down arrows
        // increment them.
        m_142416_(arrow("◀", rx + 60, this.winY + 74, () -> this.eyeLX = Math.max(-4, this.eyeLX - 1)));
        m_142416_(arrow("▶", rx + 75, this.winY + 74, () -> this.eyeLX = Math.min(4, this.eyeLX + 1)));
        m_142416_(arrow("▲", rx + 90, this.winY + 74, () -> this.eyeLY = Math.max(-4, this.eyeLY - 1)));
        m_142416_(arrow("▼", rx + 105, this.winY + 74, () -> this.eyeLY = Math.min(4, this.eyeLY + 1)));

        this.rightToggle = Button.m_253074_(rightLabel(), b -> {
            this.eyeR = !this.eyeR;
            rightToggle.m_93666_(rightLabel());
        }).m_252987_(rx, this.winY + 108, 56, 14).m_253136_();
        m_142416_(this.rightToggle);
        m_142416_(arrow("◀", rx + 60, this.winY + 108, () -> this.eyeRX = Math.max(-4, this.eyeRX - 1)));
        m_142416_(arrow("▶", rx + 75, this.winY + 108, () -> this.eyeRX = Math.min(4, this.eyeRX + 1)));
        m_142416_(arrow("▲", rx + 90, this.winY + 108, () -> this.eyeRY = Math.max(-4, this.eyeRY - 1)));
        m_142416_(arrow("▼", rx + 105, this.winY + 108, () -> this.eyeRY = Math.min(4, this.eyeRY + 1)));
    }

    /**
     * Small 13 by 14 button that runs action on press and ignores the button argument.
     */
    private Button arrow(String glyph, int x, int y, Runnable action)
    {
        return Button.m_253074_(Component.m_237113_(glyph), b -> action.run())
            .m_252987_(x, y, 13, 14).m_253136_();
    }

    private Component targetLabel()
    {
        return Component.m_237113_(this.colorTarget == 0 ? "Target: Aura" : "Target: Eyes");
    }

    private Component styleLabel()
    {
        return Component.m_237113_("Style: " + STYLE_NAMES[this.eyeStyle]);
    }

    private Component leftLabel()
    {
        return Component.m_237113_("Left: " + (this.eyeL ? "On" : "Off"));
    }

    private Component rightLabel()
    {
        return Component.m_237113_("Right: " + (this.eyeR ? "On" : "Off"));
    }

    /**
     * Upper-case #RRGGBB of the active pair, e.g. 255, 128, 0 gives #FF8000.
     */
    private String hexString()
    {
        return String.format("#%02X%02X%02X", this.red, this.green, this.blue);
    }

    /**
     * Takes six hex digits with or without a leading #. Shorter, longer or unparsable text leaves
     * the color unchanged, so partial typing has no effect until it is complete. Example #1A2B3C
     * gives red 26, green 43, blue 60 and marks the pair custom.
     */
    private void onHexTyped(String value)
    {
        if (this.syncingHex) return;
        String v = value.startsWith("#") ? value.substring(1) : value;
        if (v.length() != 6)
        {
            return;
        }
        try
        {
            int c = Integer.parseInt(v, 16);
            this.red = (c >> 16) & 0xFF;
            this.green = (c >> 8) & 0xFF;
            this.blue = c & 0xFF;
            this.usingDefault = false;
            this.rSlider.setFrac(this.red / 255D);
            this.gSlider.setFrac(this.green / 255D);
            this.bSlider.setFrac(this.blue / 255D);
        }
        catch (NumberFormatException ignored)
        {
        }
    }

    /**
     * Reads all three sliders whenever any one moves, marks the pair custom and rewrites the hex
     * box under syncingHex so onHexTyped does not feed it back.
     */
    private void updateFromSliders()
    {
        this.red = this.rSlider.intValue();
        this.green = this.gSlider.intValue();
        this.blue = this.bSlider.intValue();
        this.usingDefault = false;
        this.syncingHex = true;
        this.hexBox.m_94144_(hexString());
        this.syncingHex = false;
    }

    /**
     * A default pair is sent as -1, matching how loadFromCache reads -1. A custom color passes
     * through clampColor and the active pair takes the clamped value back, so the screen shows
     * what was sent.
     */
    private void apply()
    {
        // Commit the active pair, then send BOTH colors + everything else.
        CompoundTag tag = new CompoundTag();
        int activeClamped;
        if (this.usingDefault)
        {
            activeClamped = -1;
        }
        else
        {
            activeClamped = PlayerSettings
                .clampColor((this.red << 16) | (this.green << 8) | this.blue);
            this.red = (activeClamped >> 16) & 0xFF;
            this.green = (activeClamped >> 8) & 0xFF;
            this.blue = activeClamped & 0xFF;
            // Widgets are touched only on the Color tab; elsewhere initColorTab later rebuilds
            // them from the updated fields.
            if (this.tab == 0)
            {
                this.rSlider.setFrac(this.red / 255D);
                this.gSlider.setFrac(this.green / 255D);
                this.bSlider.setFrac(this.blue / 255D);
                this.syncingHex = true;
                this.hexBox.m_94144_(hexString());
                this.syncingHex = false;
            }
        }
        int altClamped;
        if (this.altUsingDefault)
        {
            altClamped = -1;
        }
        else
        {
            // The alt pair is clamped only for sending; its fields keep the unclamped channels.
            altClamped = PlayerSettings
                .clampColor((this.altRed << 16) | (this.altGreen << 8) | this.altBlue);
        }
        // colorTarget decides the mapping: with 0 the active pair is the aura, with 1 it is the
        // eyes.
        tag.m_128405_("AuraColor",
            this.colorTarget == 0 ? activeClamped : altClamped);
        tag.m_128405_("EyeColor",
            this.colorTarget == 0 ? altClamped : activeClamped);
        tag.m_128359_("Alias",
            PlayerSettings.sanitizeAlias(this.aliasValue));
        // Keys match those loadFromCache reads, with booleans stored as 1 or 0.
        tag.m_128405_("EyeStyle", this.eyeStyle);
        tag.m_128405_("EyeW", this.eyeW);
        tag.m_128405_("EyeH", this.eyeH);
        tag.m_128405_("EyeL", this.eyeL ? 1 : 0);
        tag.m_128405_("EyeR", this.eyeR ? 1 : 0);
        tag.m_128405_("EyeLX", this.eyeLX);
        tag.m_128405_("EyeLY", this.eyeLY);
        tag.m_128405_("EyeRX", this.eyeRX);
        tag.m_128405_("EyeRY", this.eyeRY);
        // HUD settings are not in the packet; they are saved through ClientHudConfig on this
        // device.
        UnOriginNetwork.CHANNEL.sendToServer(new SettingsUpdatePacket(tag));
        ClientHudConfig.set(this.hudScalePct, this.menuScalePct,
            this.hudAnchor, this.hudOffX, this.hudOffY);
    }

    /**
     * Resets only the current tab. On the Color tab just the active pair returns to default white
     * and the other pair is left as it is.
     */
    private void resetTab()
    {
        if (this.tab == 0)
        {
            this.usingDefault = true;
            this.red = 0xFF; this.green = 0xFF; this.blue = 0xFF;
            this.rSlider.setFrac(1D);
            this.gSlider.setFrac(1D);
            this.bSlider.setFrac(1D);
            this.syncingHex = true;
            this.hexBox.m_94144_("");
            this.syncingHex = false;
            return;
        }
        // HUD sliders hold their own positions, so the tab is rebuilt to show the defaults.
        if (this.tab == 2)
        {
            this.hudScalePct = 100;
            this.menuScalePct = 100;
            this.hudAnchor = 0;
            this.hudOffX = 8;
            this.hudOffY = 8;
            switchTab(2);
            return;
        }
        // Eyes tab: numeric values redraw every frame, so only the three self-labelled buttons
        // need new text.
        this.eyeStyle = 0;
        this.eyeW = 2;
        this.eyeH = 1;
        this.eyeL = true;
        this.eyeR = true;
        this.eyeLX = 0; this.eyeLY = 0;
        this.eyeRX = 0; this.eyeRY = 0;
        styleButton.m_93666_(styleLabel());
        leftToggle.m_93666_(leftLabel());
        rightToggle.m_93666_(rightLabel());
    }

    /**
     * Draws the background, the window panel and title, a framed model of the player, then the
     * labels of the current tab; the superclass call comes last so the widgets paint on top.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick)
    {
        this.m_280273_(g);
        drawPanel(g, this.winX, this.winY, WIN_W, WIN_H);
        g.m_280614_(this.f_96547_, Component.m_237113_("Customization"), this.winX + 8, this.winY + 7, 0x404040, false);

        // Player render panel (left).
        int px = this.winX + 10;
        int py = this.winY + 22;
        int pw = 92;
        int ph = 154;
        g.m_280509_(px - 1, py - 1, px + pw + 1, py + ph + 1, 0xFF555555);
        g.m_280509_(px, py, px + pw, py + ph, 0xFF16161C);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null)
        {
            // The model is centered in the panel with its feet 14 px above the bottom at scale 58;
            // the two float arguments are the mouse's distance from a point 44 px below the panel
            // top, so the model turns toward the cursor.
            InventoryScreen.m_274545_(
                g, px + pw / 2, py + ph - 14, 58, (float) (px + pw / 2) - mouseX,
                (float) (py + 44) - mouseY, mc.f_91074_);
        }

        if (this.tab == 0)
        {
            g.m_280614_(this.f_96547_, Component.m_237113_("Aura Color"), this.winX + 112, this.winY + 26, 0x404040, false);
            int sw = 22;
            int sx = this.winX + WIN_W - 40;
            int sy = this.winY + 26;
            g.m_280509_(sx - 1, sy - 1, sx + sw + 1, sy + sw + 1, 0xFF000000);
            // The swatch shows a fixed gray when default, otherwise the active pair with full
            // alpha; before Apply this is the unclamped color.
            int col = this.usingDefault ? 0xFF9AA0AA : (0xFF000000 | (this.red << 16) | (this.green << 8) | this.blue);
            g.m_280509_(sx, sy, sx + sw, sy + sw, col);
            if (this.usingDefault)
            {
                g.m_280614_(this.f_96547_, Component.m_237113_("Default"), sx - 8, sy + sw + 3, 0x707070, false);
            }
            g.m_280614_(this.f_96547_, Component.m_237113_("Hex:"), this.winX + 112, this.winY + 108, 0x404040, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("Alias"), this.winX + 112, this.winY + 130, 0x404040, false);
            // §8 is the dark gray format code and overrides the white color argument.
            g.m_280614_(this.f_96547_, Component.m_237113_("§8Gray tones are reserved for Aura Manipulation."),
                this.winX + 10, this.winY + WIN_H - 12, 0xFFFFFF, false);
        }
        else if (this.tab == 1)
        {
            g.m_280614_(this.f_96547_, Component.m_237113_("W: " + this.eyeW), this.winX + 128, this.winY + 51, 0x404040, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("H: " + this.eyeH), this.winX + 194, this.winY + 51, 0x404040, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("offset " + this.eyeLX + ", " + this.eyeLY), this.winX + 174, this.winY + 92, 0x606060, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("offset " + this.eyeRX + ", " + this.eyeRY), this.winX + 174, this.winY + 126, 0x606060, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("§8Eyes show while your power is active."),
                this.winX + 10, this.winY + WIN_H - 12, 0xFFFFFF, false);
        }
        if (this.tab == 2)
        {
            g.m_280614_(this.f_96547_, Component.m_237113_("Anchor"), this.winX + 112, this.winY + 70, 0x404040, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("X: " + this.hudOffX), this.winX + 128, this.winY + 107, 0x404040, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("Y: " + this.hudOffY), this.winX + 194, this.winY + 107, 0x404040, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("§8HUD saves on this device only."),
                this.winX + 10, this.winY + WIN_H - 12, 0xFFFFFF, false);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Beveled box: a 1 px black outline, light gray fill, white top and left edges, and dark gray
     * bottom and right edges.
     */
    private void drawPanel(GuiGraphics g, int x, int y, int w, int h)
    {
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF000000);
        g.m_280509_(x, y, x + w, y + h, 0xFFC6C6C6);
        g.m_280509_(x, y, x + w - 1, y + 1, 0xFFFFFFFF);
        g.m_280509_(x, y, x + 1, y + h - 1, 0xFFFFFFFF);
        g.m_280509_(x + 1, y + h - 1, x + w, y + h, 0xFF555555);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h, 0xFF555555);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean m_7043_()
    {
        return false;
    }

    /** Percent slider over a min–max range for HUD/menu scale. */
    private class HudSlider extends AbstractSliderButton
    {
        private final String label;
        private final int min;
        private final int max;
        private final IntConsumer setter;

        /**
         * Maps initial into the slider's 0 to 1 position, e.g. HUD 100 within 50 to 150 gives 0.5;
         * refresh then sets the label.
         */
        HudSlider(int x, int y, String label, int min, int max, int initial, IntConsumer setter)
        {
            super(x, y, 118, 18, Component.m_237119_(), (initial - min) / (double) (max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.setter = setter;
            refresh();
        }

        /**
         * Maps the position back with rounding, e.g. 0.37 within 50 to 150 gives 50 + round(37.0)
         * = 87.
         */
        private int intValue()
        {
            return this.min + (int) Math.round(this.f_93577_ * (this.max - this.min));
        }

        private void refresh()
        {
            this.m_93666_(Component.m_237113_(this.label + ": " + intValue() + "%"));
        }

        @Override
        protected void m_5695_()
        {
            refresh();
        }

        /**
         * Both hooks refresh the label, but only this one passes the value to the screen field
         * through setter.
         */
        @Override
        protected void m_5697_()
        {
            refresh();
            this.setter.accept(intValue());
        }
    }

    /** A flat 0–255 slider for one color channel. */
    private class ColorSlider extends AbstractSliderButton
    {
        private final String label;

        ColorSlider(int x, int y, String label, int initial)
        {
            // initial / 255 sets the starting position, e.g. 128 gives about 0.502.
            super(x, y, 96, 18, Component.m_237119_(), initial / 255D);
            this.label = label;
            this.refreshMessage();
        }

        /**
         * Rounds the position back to 0 to 255, so 128 survives the round trip.
         */
        int intValue()
        {
            return (int) Math.round(this.f_93577_ * 255D);
        }

        /**
         * Moves the slider from code, clamped to 0 to 1; it bypasses m_5697_, so it never calls
         * updateFromSliders.
         */
        void setFrac(double frac)
        {
            this.f_93577_ = Math.max(0D, Math.min(1D, frac));
            this.refreshMessage();
        }

        private void refreshMessage()
        {
            this.m_93666_(Component.m_237113_(this.label + ": " + intValue()));
        }

        @Override
        protected void m_5695_()
        {
            this.refreshMessage();
        }

        /**
         * User moves come through here and push all three channels into the screen.
         */
        @Override
        protected void m_5697_()
        {
            this.refreshMessage();
            updateFromSliders();
        }
    }
}
