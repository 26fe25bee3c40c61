// Stand-in for Minecraft's Registry: only the members un_origin calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Things by id, and which tags each thing carries. */
public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idOf = new HashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        byId.put(id, value);
        idOf.put(value, id);
        return value;
    }

    public ResourceLocation m_7981_(T value) { return idOf.get(value); }
    /**
     * An unknown id gives null; Minecraft's defaulted registries, such as blocks and items, give
     * their default entry.
     */
    public T m_7745_(ResourceLocation id) { return byId.get(id); }
    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> m_6566_() { return byId.keySet(); }
    public java.util.Collection<T> values() { return byId.values(); }

    @SafeVarargs
    public final void bindTag(TagKey<T> tag, T... values) {
        Set<T> set = tags.computeIfAbsent(tag, k -> new HashSet<>());
        for (T v : values) set.add(v);
    }

    public boolean isInTag(TagKey<T> tag, T value) { return tags.getOrDefault(tag, Set.of()).contains(value); }
}
