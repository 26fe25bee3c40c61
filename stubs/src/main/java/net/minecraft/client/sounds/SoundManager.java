// Stand-in for Minecraft's SoundManager: sounds are only recorded, not heard.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    /** The tickable sounds still playing (looping music...), ticked each client tick until they stop. */
    public final List<TickableSoundInstance> playing = new ArrayList<>();

    /** play: Forge's PlaySoundEvent may replace the sound or silence it (null) */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getSound() != null) played.add(event.getSound());
        if (event.getSound() instanceof TickableSoundInstance t) {
            playing.add(t);
            System.out.println("* sound " + t.m_7904_() + " starts");
        }
    }

    /** tick: each playing tickable sound ticks; stopped ones leave */
    public void tick() {
        for (TickableSoundInstance t : new ArrayList<>(playing)) if (!t.m_7801_()) t.m_7788_();
        for (TickableSoundInstance t : playing) if (t.m_7801_()) System.out.println("* sound " + t.m_7904_() + " stops");
        playing.removeIf(TickableSoundInstance::m_7801_);
    }
}
