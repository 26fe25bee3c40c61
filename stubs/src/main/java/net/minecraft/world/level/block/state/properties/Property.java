// Stand-in for Minecraft's Property: only the members un_origin calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;
    private final List<T> values;

    protected Property(String name, Class<T> clazz, List<T> values) {
        this.name = name; this.clazz = clazz; this.values = values;
    }

    public String m_61708_() { return name; }
    public Class<T> m_61709_() { return clazz; }
    public Collection<T> m_6908_() { return values; }

    /**
     * Minecraft's Property also equals others with the same name and class.
     */
    @Override public String toString() { return name; }
}
