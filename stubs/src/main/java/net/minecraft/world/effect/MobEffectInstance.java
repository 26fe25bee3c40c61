// Stand-in for Minecraft's MobEffectInstance: only the members un_origin calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/**
 * Its tick only counts duration down, ignoring entity and callback, so unlike Minecraft the effect
 * never acts on the entity.
 */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient, visible, showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean m_19571_() { return ambient; }
    public boolean m_19572_() { return visible; }
    public boolean m_19575_() { return showIcon; }

    /** One tick passes; true while the effect still runs (the holder drops it otherwise). */
    public boolean m_19552_(LivingEntity entity, Runnable onUpdate) { return --duration > 0; }
}
