package com.fenveto.unorigin.client;

import com.fenveto.unorigin.init.ModBlocks;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tints the barrier block with the local player's colour, falling back to
 * gold when no colour is set or the player is AM.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class BarrierColorHandler {

    private static final int DEFAULT = 0xFFD800;

    @SubscribeEvent
    public static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        event.register((state, level, pos, tintIndex) -> {
            // Runs on every tint query, so the current local player's cached colour is read each
            // time rather than captured at registration.
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return DEFAULT;
            if (ClientSettingsCache.isAM(mc.f_91074_.m_20148_())) return DEFAULT;
            int c = ClientSettingsCache.getColor(mc.f_91074_.m_20148_());
            // The cached colour is taken as 0xRRGGBB and gets a full alpha byte OR'd in.
            return c != -1 ? (0xFF000000 | c) : DEFAULT;
        }, ModBlocks.BARRIER_BLOCK.get());
    }
}
