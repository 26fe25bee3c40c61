// Stand-in for Minecraft's AbstractSoundInstance: only the members un_origin calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Minecraft's class also exposes volume, pitch, looping, delay and relative through getters; this
 * stub only stores those fields.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation f_119568_; // location
    protected final SoundSource f_119570_;       // source
    protected final RandomSource f_119581_;      // random
    protected float f_119573_ = 1.0f;            // volume
    protected float f_119574_ = 1.0f;            // pitch
    protected double f_119575_, f_119576_, f_119577_; // x, y, z
    protected boolean f_119578_;                 // looping
    protected int f_119579_;                     // delay
    protected boolean f_119582_;                 // relative

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.f_119568_ = location;
        this.f_119570_ = source;
        this.f_119581_ = random;
    }

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this(sound.m_11660_(), source, random);
    }

    @Override public ResourceLocation m_7904_() { return f_119568_; }

    @Override public double m_7772_() { return f_119575_; }

    @Override public double m_7780_() { return f_119576_; }

    @Override public double m_7778_() { return f_119577_; }
}
