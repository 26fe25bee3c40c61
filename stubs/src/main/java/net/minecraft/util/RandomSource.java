// Stand-in for Minecraft's RandomSource: only the members un_origin calls.
package net.minecraft.util;

import java.util.Random;

/**
 * Random sources each wrapping a new java.util.Random, seeded or not.
 */
public interface RandomSource {
    static RandomSource m_216327_() { return new JavaRandom(new Random()); }

    static RandomSource m_216335_(long seed) { return new JavaRandom(new Random(seed)); }

    int m_188503_(int bound);

    float m_188501_();

    double m_188500_();

    long m_188505_();

    // A RandomSource over java.util.Random.
    record JavaRandom(Random random) implements RandomSource {
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public long m_188505_() { return random.nextLong(); }
    }
}
