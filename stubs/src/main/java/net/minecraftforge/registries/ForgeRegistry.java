// Stand-in for Forge's ForgeRegistry: a named view on one of Minecraft's registries.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Registry<V> registry;

    public ForgeRegistry(ResourceLocation name, Registry<V> registry) {
        this.name = name;
        this.registry = registry;
    }

    public ResourceLocation getRegistryName() {
        return name;
    }

    /**
     * Forge rejects additions once the registry is locked, but this stub takes a new key at any
     * time and rejects only duplicates.
     */
    public void register(ResourceLocation key, V value) {
        if (registry.m_7804_(key)) throw new IllegalStateException("duplicate registration " + key + " in " + name);
        registry.register(key, value);
    }

    public V getValue(ResourceLocation key) {
        return registry.m_7745_(key);
    }

    public ResourceLocation getKey(V value) {
        return registry.m_7981_(value);
    }

    public boolean containsKey(ResourceLocation key) {
        return registry.m_7804_(key);
    }

    public Set<ResourceLocation> getKeys() {
        return registry.m_6566_();
    }

    public Collection<V> getValues() {
        return registry.values();
    }
}
