// Stand-in for Minecraft's ParticleType: only the members un_origin calls.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    public ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }

    public boolean m_123742_() { return overrideLimiter; }

    @Override public String toString() {
        Object key = BuiltInRegistries.f_257034_.m_7981_(this);
        return key == null ? super.toString() : key.toString();
    }
}
