// Stand-in for Minecraft 1.20.1's RandomSource: only what Bee Workforce calls.
package net.minecraft.util;

import java.util.Random;

/** A seeded source of random numbers (java.util.Random underneath). */
public class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        this.random = new Random(seed);
    }

    public static RandomSource m_216335_(long seed) {
        return new RandomSource(seed);
    }

    public static RandomSource create() {
        return new RandomSource(System.nanoTime());
    }

    public boolean m_188499_() {
        return this.random.nextBoolean();
    }

    public double m_188500_() {
        return this.random.nextDouble();
    }

    public float m_188501_() {
        return this.random.nextFloat();
    }

    public int m_188503_(int bound) {
        return this.random.nextInt(bound);
    }

    public long nextLong() {
        return this.random.nextLong();
    }
}
