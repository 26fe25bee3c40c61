/*
 * Draws a white rectangle over the whole screen, with alpha falling linearly from 255 to 0 after
 * trigger is called. trigger stores a wall-clock start time and a duration in the two static
 * fields. render reads them each frame and zeroes the duration once it has elapsed, so later
 * frames do nothing. The nested Registrar adds INSTANCE above all other overlays, guarded so it
 * runs only once.
 */
package com.fenveto.unorigin.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A brief full-screen white flash that fades out over its duration.
 */
public class IlluminationFlashOverlay implements IGuiOverlay {

    public static final IlluminationFlashOverlay INSTANCE = new IlluminationFlashOverlay();

    private static long flashStartMs = 0L;
    private static long flashDurationMs = 0L;

    /** Start the flash for {@code durationTicks} ticks, restarting any running one. */
    public static void trigger(int durationTicks) {
        flashStartMs = System.currentTimeMillis();
        // Counts 50 ms per tick, so trigger(10) gives a 500 ms flash; zero or negative ticks leave
        // a duration that render ignores.
        flashDurationMs = durationTicks * 50L; // ms per tick
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        if (flashDurationMs <= 0L) return;
        long elapsed = System.currentTimeMillis() - flashStartMs;
        if (elapsed >= flashDurationMs) { flashDurationMs = 0L; return; }
        // Fade out from 255 to 0 over the duration.
        double remaining = 1.0 - (elapsed / (double) flashDurationMs);
        int alpha = (int) (255 * remaining);
        if (alpha <= 0) return;
        if (alpha > 255) alpha = 255;
        int color = (alpha << 24) | 0x00FFFFFF;
        g.m_280509_(0, 0, screenWidth, screenHeight, color);
    }

    @Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class Registrar {
        private static boolean done = false;
        @SubscribeEvent
        public static void onRegister(RegisterGuiOverlaysEvent event) {
            if (done) return;
            done = true;
            event.registerAboveAll("un_origin_flash", INSTANCE);
        }
    }
}
