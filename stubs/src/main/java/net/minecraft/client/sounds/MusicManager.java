// Stand-in for Minecraft's MusicManager: only the members un_origin calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** The background music; none is chosen here, so it only keeps what plays. */
public class MusicManager {
    public SoundInstance currentMusic;

    /** stopPlaying */
    public void m_120186_() { currentMusic = null; }
}
