// Stand-in for Minecraft's Advancement: one that ships as data/<ns>/advancements/<path>.json on the classpath, and who holds it.
package net.minecraft.advancements;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class Advancement {
    private static final Map<ResourceLocation, Advancement> KNOWN = new HashMap<>();

    private final ResourceLocation id;
    private final Set<UUID> holders = new HashSet<>();

    private Advancement(ResourceLocation id) { this.id = id; }

    /** The advancement with this id, or null when no such JSON ships on the classpath. */
    public static synchronized Advancement find(ResourceLocation id) {
        return KNOWN.computeIfAbsent(id, k -> {
            String file = "data/" + k.m_135827_() + "/advancements/" + k.m_135815_() + ".json";
            return Thread.currentThread().getContextClassLoader().getResource(file) != null ? new Advancement(k) : null;
        });
    }

    public ResourceLocation getId() { return id; }

    public boolean isDone(ServerPlayer player) { return holders.contains(player.m_20148_()); }

    /** Records the grant; false when the player already had it. */
    public boolean grant(ServerPlayer player) { return holders.add(player.m_20148_()); }
}
