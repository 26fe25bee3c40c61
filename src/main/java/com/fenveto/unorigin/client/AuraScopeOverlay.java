package com.fenveto.unorigin.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Scope HUD: draws a reticle around the crosshair and, when a target is
 * present, a small panel with its name, power and level. Hides itself when
 * no update has arrived for two seconds.
 */
public class AuraScopeOverlay implements IGuiOverlay {

    public static final AuraScopeOverlay INSTANCE = new AuraScopeOverlay();

    private static boolean active = false;
    private static boolean hasTarget = false;
    private static String targetName = "";
    private static String powerName = "";
    private static int levelX10 = 0;      // 0 = no level to show
    private static long lastUpdate = 0;

    /** Stores fresh scope data and refreshes the timeout. */
    public static void update(boolean isActive, boolean hasTarget, String name, String powerKey, int lvlX10) {
        // All state is static and shared, so each call overwrites the previous target; INSTANCE
        // only reads it.
        active = isActive;
        AuraScopeOverlay.hasTarget = hasTarget;
        targetName = name;
        powerName = powerKey;
        levelX10 = lvlX10;
        // Wall-clock milliseconds, compared against the 2000 ms timeout in render.
        lastUpdate = System.currentTimeMillis();
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int sw, int sh) {
        if (!active) return;
        // After more than 2000 ms without update() the scope turns itself off and stays off until
        // the next update; the target fields keep their old values.
        if (System.currentTimeMillis() - lastUpdate > 2000) {
            active = false;
            return;
        }

        int cx = sw / 2;
        int cy = sh / 2;
        int line = 0xFFFFDA8A; // warm gold

        // Four short ticks around the centre, leaving a gap in the middle.
        g.m_280509_(cx - 11, cy - 1, cx - 5, cy, line);
        // Each tick is 6 px long and 1 px thick, running from 5 to 11 px off centre, so a 10 px
        // gap surrounds the crosshair.
        g.m_280509_(cx + 5, cy - 1, cx + 11, cy, line);
        g.m_280509_(cx - 1, cy - 11, cx, cy - 5, line);
        g.m_280509_(cx - 1, cy + 5, cx, cy + 11, line);

        if (hasTarget) {
            String nameLine = powerName;
            // levelX10 is the level times ten: 35 shows "Lv 3.5", and 0 or negative shows "-".
            // String.format uses the default locale, so the separator can be a comma.
            String infoLine = levelX10 > 0 ? "Lv " + String.format("%.1f", levelX10 / 10.0) : "-";

            // The panel is as wide as the longest of the three lines plus 10, giving 5 px padding
            // each side.
            int w = Math.max(gui.m_93082_().m_92895_(nameLine), gui.m_93082_().m_92895_(infoLine));
            w = Math.max(w, gui.m_93082_().m_92895_(targetName)) + 10;
            int left = cx - w / 2;
            int top = cy + 16;

            // Dark panel with a thin accent strip on top.
            g.m_280509_(left, top, left + w, top + 34, 0xAA000000);
            // The panel is 34 px tall to fit three text rows at top+4, +14 and +24.
            g.m_280509_(left, top, left + w, top + 1, line); // gold accent top edge

            g.m_280614_(gui.m_93082_(), Component.m_237113_(targetName), left + 5, top + 4, 0xFFAAAAAA, false);
            g.m_280614_(gui.m_93082_(), Component.m_237113_(nameLine), left + 5, top + 14, 0xFFFFFFFF, false); // power colour stays white
            g.m_280614_(gui.m_93082_(), Component.m_237113_(infoLine), left + 5, top + 24, line, false);
        }
    }

    @Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class Registrar {
        private static boolean done = false;
        @SubscribeEvent
        public static void onRegister(RegisterGuiOverlaysEvent event) {
            // Ensures the overlay is registered at most once even if the event fires again.
            if (done) return;
            done = true;
            event.registerAboveAll("un_origin_aura_scope", INSTANCE);
        }
    }
}
