// Stand-in for Minecraft's Holder: only the members un_origin calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();

    /** The registry key of a registered value; a direct holder (m_205709_) has none. */
    default Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }

    static <T> Holder<T> m_205709_(T value) {
        return () -> value;
    }
}
