// Stand-in for Minecraft's StatsCounter: only the members un_origin calls.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.player.Player;

public class StatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public void m_13023_(Player player, Stat<?> stat, int amount) { values.merge(stat, amount, Integer::sum); }

    public int m_13015_(Stat<?> stat) { return values.getOrDefault(stat, 0); }
}
