package com.fenveto.unorigin.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Drops every client-side cache when you log out, so nothing stale
 *  leaks into the next world or server you join. */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientCacheCleanup {

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // These caches are static and keyed by player UUID. Without this, the previous session's
        // colours, eye powers and predator states would carry over.
        ClientSettingsCache.clearAll();
        ClientPredatorCache.clearAll();
        ClientEyeCache.clearAll();
        // Reset the arachnid legs layer's blend state.
        UnOriginPowerLayers.ArachnidLegsLayer.clearBlend();
    }
}
