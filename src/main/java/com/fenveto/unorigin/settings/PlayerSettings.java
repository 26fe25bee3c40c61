package com.fenveto.unorigin.settings;

import net.minecraft.nbt.CompoundTag;

public class PlayerSettings {

    public static final String TAG_KEY  = "un_origin_settings";
    public static final int COLOR_UNSET = -1;

    public static final int MIN_BRIGHTNESS = 50;
    public static final int MIN_CHROMA     = 30;
    public static final int GRAY_FALLBACK  = 0x4664B4;
    public static final int ALIAS_MAX      = 16;

    /**
     * -1 = unset sentinel. Pure grey gets the fixed fallback colour; low-chroma
     * colours get their chroma stretched to MIN_CHROMA, and anything darker than
     * MIN_BRIGHTNESS is scaled up to it, keeping the hue.
     */
    public static int clampColor(int in) {
        // The sentinel must be caught first. Unpacked, -1 reads as (255, 255, 255), which is grey
        // and would turn into GRAY_FALLBACK.
        if (in == COLOR_UNSET) return COLOR_UNSET;

        int r = (in >> 16) & 0xFF, g = (in >> 8) & 0xFF, b = in & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));

        // Any colour with equal channels, including black and white, becomes the fixed fallback.
        if (max - min == 0) return GRAY_FALLBACK;

        // Stretch each channel's distance from the mean so the spread reaches MIN_CHROMA.
        if (max - min < MIN_CHROMA) {
            double mean  = (r + g + b) / 3.0;
            double boost = MIN_CHROMA / (double)(max - min);
            // For example (100, 110, 120) has a spread of 20, mean 110 and boost 1.5, giving (95,
            // 110, 125).
            r = (int) Math.round(mean + (r - mean) * boost);
            g = (int) Math.round(mean + (g - mean) * boost);
            b = (int) Math.round(mean + (b - mean) * boost);
            // If a channel went past 255, shift the whole triple down by the excess.
            int over = Math.max(r, Math.max(g, b)) - 255;
            // For example (250, 255, 240) stretches to (252, 262, 232). Shifting down by 7 gives
            // (245, 255, 225) and keeps the spread of 30.
            if (over > 0) { r -= over; g -= over; b -= over; }
            r = Math.max(0, Math.min(255, r));
            g = Math.max(0, Math.min(255, g));
            b = Math.max(0, Math.min(255, b));
            // Only max is recomputed because the brightness step below reads nothing else.
            max = Math.max(r, Math.max(g, b));
        }

        if (max < MIN_BRIGHTNESS) {
            // Math.max(1, max) keeps the divisor above zero. For example (25, 10, 0) has a scale
            // of 2 and becomes (50, 20, 0). Rounding up means the top channel reaches at least
            // MIN_BRIGHTNESS.
            double scale = MIN_BRIGHTNESS / (double) Math.max(1, max);
            r = Math.min(255, (int) Math.ceil(r * scale));
            g = Math.min(255, (int) Math.ceil(g * scale));
            b = Math.min(255, (int) Math.ceil(b * scale));
        }
        return (r << 16) | (g << 8) | b;
    }

    /** Strip everything but [A-Za-z0-9_] and clamp to ALIAS_MAX chars. */
    public static String sanitizeAlias(String raw) {
        if (raw == null) return "";
        // Filtering happens before truncation, so ALIAS_MAX counts only the kept characters.
        String cleaned = raw.replaceAll("[^A-Za-z0-9_]", "");
        return cleaned.length() > ALIAS_MAX ? cleaned.substring(0, ALIAS_MAX) : cleaned;
    }

    public static CompoundTag sanitize(CompoundTag in) {
        // A fresh tag is filled key by key, so only the fields listed here are kept. Any field
        // that fails its check is written with its default, so the result always holds every key.
        CompoundTag out = new CompoundTag();
        int akColor = in.m_128425_("AuraColor", 99) ? in.m_128451_("AuraColor") : COLOR_UNSET;
        out.m_128405_("AuraColor", clampColor(akColor));
        int eyeColor = in.m_128425_("EyeColor", 99) ? in.m_128451_("EyeColor") : COLOR_UNSET;
        out.m_128405_("EyeColor", clampColor(eyeColor));
        String alias = in.m_128425_("Alias", 8) ? in.m_128461_("Alias") : "";
        out.m_128359_("Alias", sanitizeAlias(alias));
        out.m_128405_("EyeStyle", clampInt(in, "EyeStyle", 0, 0, 2));
        out.m_128405_("EyeW", clampInt(in, "EyeW", 2, 1, 4));
        out.m_128405_("EyeH", clampInt(in, "EyeH", 1, 1, 3));
        out.m_128405_("EyeL", clampInt(in, "EyeL", 1, 0, 1));
        out.m_128405_("EyeR", clampInt(in, "EyeR", 1, 0, 1));
        // layer offsets (magnitude clamp so a sent pixel can't fling a layer off-sprite)
        out.m_128405_("EyeLX", clampInt(in, "EyeLX", 0, -4, 4));
        out.m_128405_("EyeLY", clampInt(in, "EyeLY", 0, -4, 4));
        out.m_128405_("EyeRX", clampInt(in, "EyeRX", 0, -4, 4));
        out.m_128405_("EyeRY", clampInt(in, "EyeRY", 0, -4, 4));
        return out;
    }

    private static int clampInt(CompoundTag in, String key, int def, int lo, int hi) {
        int v = in.m_128425_(key, 99) ? in.m_128451_(key) : def;
        return Math.max(lo, Math.min(hi, v));
    }
}
