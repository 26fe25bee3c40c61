// Stand-in for Minecraft's Mth: only the members un_origin calls.
package net.minecraft.util;

/**
 * Sine and cosine are exact, not Minecraft's table lookups.
 */
public class Mth {
    public static float m_14031_(float a) { return (float) Math.sin(a); }

    public static float m_14089_(float a) { return (float) Math.cos(a); }

    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static int m_14107_(double v) { return (int) Math.floor(v); }

    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
}
