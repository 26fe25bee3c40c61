// Stand-in for Minecraft's SimpleSoundInstance: only the members un_origin calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, boolean relative) {
        super(sound, source, RandomSource.m_216327_());
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.f_119582_ = relative;
    }

    /** forUI: a non-positional master sound */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        // Minecraft's forUI also sets attenuation to none; this stub has no attenuation to set.
        return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch, true);
    }
}
