/*
 * Plays one looping track on the client for the event mode last passed to setActive, which only
 * records the mode. On each END-phase client tick, the requested mode (active) is compared with
 * what is sounding (playing), and the shared EventTrack in current is started, replaced or
 * stopped. A missing player or level resets the mode to NONE. While NXGenMusicHandler reports
 * active, this handler stays silent.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.init.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side background track for events (Turf War / Crown Match). The active mode is set
 * via {@link #setActive(int)}; this just plays/stops it and takes priority over ambient tracks.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class EventMusicHandler {

    public static final int NONE = 0;
    public static final int TURF_WAR = 1;
    public static final int CROWN_MATCH = 2;

    private static int active = NONE;
    private static int playing = NONE;
    private static EventTrack current = null;

    public static void setActive(int mode) { active = mode; }
    public static boolean isActive() { return active != NONE; }

    private static SoundEvent soundFor(int mode) {
        // Any mode other than CROWN_MATCH, including an unknown number, maps to the Turf War
        // track.
        return mode == CROWN_MATCH ? ModSounds.DISC_CROWN_MATCH.get() : ModSounds.DISC_TURF_WAR.get();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) { active = NONE; stop(); return; }
        // NX-Gen music takes priority over event music
        if (NXGenMusicHandler.isActive()) { stop(); return; }
        if (active == NONE) { stop(); return; }
        // A mode change stops the old track first, so the block below sees current == null and
        // starts the new one in the same tick.
        if (current != null && playing != active) stop();
        // The second condition replaces an instance that reports true from m_7801_(), instead of
        // keeping it in current.
        if (current == null || current.m_7801_()) {
            mc.m_91397_().m_120186_();
            AmbientMusicHandler.stopCurrent();
            playing = active;
            current = new EventTrack(soundFor(active));
            mc.m_91106_().m_120367_(current);
        }
    }

    private static void stop() {
        // The fading instance leaves current at once and lowers its own value on later ticks; a
        // new track can start without waiting for it.
        if (current != null) { current.fadeOut(); current = null; }
        playing = NONE;
    }

    private static class EventTrack extends AbstractTickableSoundInstance {
        private boolean fading = false;

        protected EventTrack(SoundEvent sound) {
            super(sound, SoundSource.MUSIC, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119573_ = 0.55F;
            this.f_119582_ = true;
        }

        public void fadeOut() { fading = true; }

        @Override
        public void m_7788_() {
            if (fading) {
                // The field set to 0.55F in the constructor drops 0.05 per tick and reaches zero
                // in about 11 ticks. It is then clamped to 0 and m_119609_() is called.
                f_119573_ -= 0.05F;
                if (f_119573_ <= 0.0F) {
                    f_119573_ = 0.0F;
                    m_119609_();
                }
            }
        }
    }
}
