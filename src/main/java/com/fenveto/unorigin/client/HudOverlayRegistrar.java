package com.fenveto.unorigin.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the Un-Origin HUD overlays exactly once, behind a one-shot guard, so the same id
 * is never added twice if the event fires more than once.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class HudOverlayRegistrar {

    private static boolean done = false;

    @SubscribeEvent
    public static void onRegister(RegisterGuiOverlaysEvent event) {
        // The flag is static, so it holds for the life of the client; a repeated event cannot
        // register a duplicate id.
        if (done) return;
        done = true;
        // first-person beam HUD
        event.registerBelowAll("un_origin_beam_fp", BeamHudOverlay.INSTANCE);
        // sneak-mode indicator
        event.registerBelowAll("un_origin_sneak_modes", SneakModeOverlay.INSTANCE);
        // main Un-Origin HUD
        event.registerAboveAll("un_origin_hud", UnOriginHudOverlay.INSTANCE);
    }
}
