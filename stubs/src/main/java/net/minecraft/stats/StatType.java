// Stand-in for Minecraft's StatType: only the members un_origin calls.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new HashMap<>();

    public StatType(String name) { this.name = name; }

    // One Stat per value, so a Stat can key a counter.
    public Stat<T> m_12902_(T value) {
        synchronized (stats) {
            return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
        }
    }

    @Override public String toString() { return name; }
}
