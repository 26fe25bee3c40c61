// Stand-in for Forge's PlaySoundEvent: only the members un_origin calls.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Posted before the client plays a sound; handlers may replace it, null means silence. */
public class PlaySoundEvent extends net.minecraftforge.eventbus.api.Event {
    private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.sound = sound;
    }

    public SoundInstance getSound() {
        return sound;
    }

    public void setSound(SoundInstance newSound) {
        sound = newSound;
    }
}
