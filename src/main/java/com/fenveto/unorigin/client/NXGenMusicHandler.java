/*
 * Plays a looping lab track on the client while a flag set from outside through setInside is true,
 * checking it once per client tick in the END phase. The tick handler owns one LabMusic instance
 * in current. It starts one when none is playing, and it hands the old one its fade when the flag
 * clears or the player or level is missing.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.init.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Looping ambience while inside an NX-Gen lab; fades out when leaving. */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT)
public class NXGenMusicHandler {

    private static boolean inside = false;
    private static LabMusic current = null;

    public static void setInside(boolean v) { inside = v; }
    public static boolean isActive() { return inside; }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) { inside = false; stop(); return; }

        if (inside) {
            // stop vanilla background music while the lab track plays
            mc.m_91397_().m_120186_();
            // A new instance is queued when none exists or when the old one reports m_7801_.
            if (current == null || current.m_7801_()) {
                current = new LabMusic();
                mc.m_91106_().m_120367_(current);
            }
        } else {
            stop();
        }
    }

    private static void stop() {
        // The reference is dropped at once while the old instance keeps fading, so re-entering
        // starts a fresh track that can overlap that tail.
        if (current != null) { current.fadeOut(); current = null; }
    }

    private static class LabMusic extends AbstractTickableSoundInstance {
        private boolean fading = false;
        protected LabMusic() {
            super(ModSounds.NXGEN_LAB.get(), SoundSource.MUSIC, RandomSource.m_216327_());
            this.f_119578_ = true;   // loop
            this.f_119579_ = 0;      // no delay between loops
            this.f_119573_ = 0.55f;
            this.f_119582_ = true;   // relative to the listener
        }
        public void fadeOut() { fading = true; }
        @Override
        public void m_7788_() {
            if (fading) {
                // Starting from 0.55, the volume drops 0.05 per tick and reaches zero after about
                // 11 ticks, when m_119609_ is called.
                f_119573_ -= 0.05f;
                if (f_119573_ <= 0f) { f_119573_ = 0f; m_119609_(); }
            }
        }
    }
}
