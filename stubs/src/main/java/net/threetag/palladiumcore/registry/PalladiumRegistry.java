// Stand-in for PalladiumCore's PalladiumRegistry: an ordered id -> value map (Ability.REGISTRY is one).
package net.threetag.palladiumcore.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class PalladiumRegistry<T> {
    private final ResourceLocation id;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public PalladiumRegistry(ResourceLocation id) {
        this.id = id;
    }

    public static <T> PalladiumRegistry<T> create(ResourceLocation id) {
        return new PalladiumRegistry<>(id);
    }

    public ResourceLocation getId() {
        return id;
    }

    public void register(ResourceLocation key, T value) {
        entries.put(key, value);
    }

    public T get(ResourceLocation key) {
        return entries.get(key);
    }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> e : entries.entrySet()) {
            if (e.getValue() == value) return e.getKey();
        }
        return null;
    }

    public Map<ResourceLocation, T> entries() {
        return entries;
    }
}
