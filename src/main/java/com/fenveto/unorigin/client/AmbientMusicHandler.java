/*
 * Plays ambient background tracks on the client. A client-tick handler waits through a cooldown,
 * picks one of eight tracks at random, stops vanilla music and starts the track. It then waits for
 * the track to end before the next gap begins counting. The state lives in two static fields,
 * `current` and `cooldown`. Whenever the NXGen or event music handler reports itself active, the
 * current track is faded out through stopCurrent.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.init.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Plays the ambient tracks as background music — one random track at a time,
 * separated by 5-12.5 minute random gaps, and stopped while the NXGen or event
 * music handlers are active.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class AmbientMusicHandler {

    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static final int MIN_GAP_TICKS = 6000;   // 5 min
    private static final int MAX_GAP_TICKS = 15000;  // 12.5 min
    /**
     * 20 × 120 = 2400 ticks before the first track.
     */
    private static int cooldown = 20 * 120;          // first track after 2 min
    private static AmbientTrack current = null;

    /**
     * The list is rebuilt on every pick, and each entry is resolved only when chosen.
     */
    private static List<RegistryObject<SoundEvent>> pool() {
        List<RegistryObject<SoundEvent>> list = new ArrayList<>();
        list.add(ModSounds.AFTERNOON_WALK);
        list.add(ModSounds.MORNING_BELL);
        list.add(ModSounds.COLD_HALLS);
        list.add(ModSounds.AURORA);
        list.add(ModSounds.NIGHTFALL);
        list.add(ModSounds.AFTERMATH);
        list.add(ModSounds.SPECIMEN);
        list.add(ModSounds.BREAKTHROUGH);
        return list;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, on the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // No player, no world, or a paused game skips the tick entirely, so the cooldown also
        // freezes while paused.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.m_91104_()) return;

        // Stop while another music handler is playing
        if (NXGenMusicHandler.isActive()) { stopCurrent(); return; }
        if (EventMusicHandler.isActive())  { stopCurrent(); return; }

        // While a track is still playing the cooldown does not count, so each gap is measured from
        // the end of the previous track.
        if (current != null && !current.m_7801_()) return;
        current = null;

        if (cooldown > 0) { cooldown--; return; }

        List<RegistryObject<SoundEvent>> pool = pool();
        SoundEvent pick = pool.get(RANDOM.m_188503_(pool.size())).get();
        // Halts the game's own background music first so it does not overlap the chosen track.
        mc.m_91397_().m_120186_();
        current = new AmbientTrack(pick);
        mc.m_91106_().m_120367_(current);
        // nextInt(15000 - 6000) gives 0 to 8999, so the gap is 6000 to 14999 ticks.
        cooldown = MIN_GAP_TICKS + RANDOM.m_188503_(MAX_GAP_TICKS - MIN_GAP_TICKS);
    }

    /**
     * Drops the reference straight away, but the instance keeps playing until its fade reaches
     * zero.
     */
    public static void stopCurrent() {
        if (current != null) {
            current.fadeOut();
            current = null;
        }
    }

    private static class AmbientTrack extends AbstractTickableSoundInstance {
        private boolean fading = false;
        protected AmbientTrack(SoundEvent sound) {
            super(sound, SoundSource.MUSIC, RandomSource.m_216327_());
            // Not looped, no start delay, volume 0.6, and positioned relative to the listener so
            // it plays at the same level wherever the player stands.
            this.f_119578_ = false;
            this.f_119579_ = 0;
            this.f_119573_ = 0.6f;        // background level
            this.f_119582_ = true;
        }
        public void fadeOut() { fading = true; }
        @Override
        public void m_7788_() {
            if (fading) {
                // Drops 0.05 per tick, so from 0.6 it reaches silence and stops after about 12
                // ticks.
                this.f_119573_ -= 0.05f;
                if (this.f_119573_ <= 0f) { this.f_119573_ = 0f; this.m_119609_(); }
            }
        }
    }
}
