/*
 * Adds redesigned controls to Palladium's PowersScreen. On init it rebuilds three static button
 * lists and the StyleEmbed widgets, registers them as listeners and asks the server for a sync. A
 * lowest-priority post-render handler scales and shifts the drawing around the screen centre and
 * draws the visible widgets in that space, mapping mouse coordinates back through the inverse.
 * Drag and release handlers route slider drags to StyleEmbed.dragging, and updateVisibility
 * chooses which list shows for the current tab.
 */
package com.fenveto.unorigin.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.threetag.palladium.client.screen.power.PowersScreen;

/**
 * Injects redesigned widgets into the Palladium PowersScreen.
 * Adds buttons on init and renders them and the player preview on post-render.
 */
@Mod.EventBusSubscriber(modid = "un_origin", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PowerMenuWidgets {

    /**
     * These static lists outlive any single screen and are refilled on every build.
     */
    private static final List<Button> TAB_BUTTONS   = new ArrayList<>();
    private static final List<Button> STATS_WIDGETS = new ArrayList<>();
    private static final List<Button> STYLE_WIDGETS = new ArrayList<>();

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof PowersScreen ps)) return;
        build(ps, event);
    }

    public static void build(PowersScreen screen, ScreenEvent.Init.Post event) {
        // Clearing first keeps reopened screens from accumulating buttons; when the redesign is
        // off, the lists stay empty.
        TAB_BUTTONS.clear(); STATS_WIDGETS.clear(); STYLE_WIDGETS.clear();
        if (!PowerMenuState.redesign) return;

        var s = (PowersScreen)(Object)screen;
        float sc = ClientHudConfig.menuScale();
        // A non-positive menu scale falls back to 1 so that the divisions by sc below stay valid.
        if (sc <= 0) sc = 1.0f;
        float off = PowerMenuState.offsetX(s.f_96543_);
        float cx = s.f_96543_/2f, cy = s.f_96544_/2f;

        int fx = PowerMenuState.EDGE_MARGIN;
        // 170 is half of PANEL_H, so the panel is vertically centred but its top never goes above
        // y=8.
        int fy = Math.max(8, (int)cy - 170);
        // Tab buttons centered in the gap between the panel and rbLeft.
        int rbLeft = (int)(cx + off/sc - 210);
        // Example at width 854 with sc 1: cx=427, off=838-210-427=201, rbLeft=427+201-210=418,
        // gapMid=(16+420+418)/2=427.
        int gapMid = (fx + PowerMenuState.PANEL_W + rbLeft)/2;
        String[] tabNames = {"Info","Style","Stats"};
        for (int i = 0; i < 3; i++) {
            // The loop index is copied into a final local so the click lambda captures the right
            // tab.
            int idx = i;
            int bw = 64, bh = 20;
            int tx = mapX(gapMid, cx, off, sc) - bw/2;
            // The tab buttons stack 60 pixels apart, starting 90 below the panel top.
            int ty = mapY(fy + 90 + i*60, cy, sc);
            Button b = new StyledButton(tx, ty, bw, bh, Component.m_237113_(tabNames[i]),
                    btn -> PowerMenuState.tab = idx);
            TAB_BUTTONS.add(b); event.addListener(b);
        }

        // Stats tab: +/- buttons for each of 5 stat rows.
        for (int i = 0; i < 5; i++) {
            int idx = i;
            // Stat rows are 30 pixels apart, starting 74 below the panel top.
            int bh = 20, barY = fy + 74 + i*30;
            int ry = mapY(barY, cy, sc);
            Button plus = new StyledButton(mapX(fx+300, cx, off, sc), ry, bh, bh,
                    Component.m_237113_("+"), btn -> PowerMenuState.sendTraining(1, idx));
            // Minus sits bh+6 to the right of plus; the training action is 1 for plus and 2 for
            // minus, and both carry the row index.
            Button minus = new StyledButton(mapX(fx+300, cx, off, sc) + bh + 6, ry, bh, bh,
                    Component.m_237113_("-"), btn -> PowerMenuState.sendTraining(2, idx));
            STATS_WIDGETS.add(plus); STATS_WIDGETS.add(minus);
            event.addListener(plus); event.addListener(minus);
        }
        // Buy buttons for slots 2-4.
        for (int slot = 2; slot <= 4; slot++) {
            int sl = slot;
            int bw = 56, bh = 18;
            // The three buy buttons are 132 apart along the panel bottom and send action 3 with
            // the slot number.
            Button un = new StyledButton(mapX(fx+48 + (slot-2)*132, cx, off, sc), mapY(fy+296, cy, sc), bw, bh,
                    Component.m_237113_("Buy"), btn -> PowerMenuState.sendTraining(3, sl));
            STATS_WIDGETS.add(un);
            event.addListener(un);
        }

        StyleEmbed.build(event, cx, cy, off, sc, fx, fy);
        PowerMenuState.requestSync();
        // Because the tab is static, the last selected tab's widgets are shown again on reopen.
        updateVisibility(PowerMenuState.tab);
    }

    /** Forward drags to whatever StyleEmbed slider is being dragged. */
    @SubscribeEvent
    public static void onMouseDragged(ScreenEvent.MouseDragged.Pre event) {
        if (!(event.getScreen() instanceof PowersScreen)) return;
        if (StyleEmbed.dragging == null || !PowerMenuState.redesign) return;
        Screen s = event.getScreen();
        float sc = ClientHudConfig.menuScale(); if (sc <= 0) sc = 1.0f;
        float off = PowerMenuState.offsetX(s.f_96543_);
        float cx = s.f_96543_/2f, cy = s.f_96544_/2f;
        // This inverts the render transform; for example, with sc 2, cx 427, off 201 and raw x
        // 700, content x = 427 + (273-201)/2 = 463. The drag deltas are also divided by sc.
        double mx = cx + ((event.getMouseX()-cx) - off)/sc;
        double my = cy + (event.getMouseY()-cy)/sc;
        StyleEmbed.dragging.m_7979_(mx, my, event.getMouseButton(), event.getDragX()/sc, event.getDragY()/sc);
        // Cancelling keeps the screen from handling the drag itself while a slider owns it.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (!(event.getScreen() instanceof PowersScreen)) return;
        if (StyleEmbed.dragging == null) return;
        // Release only clears the drag target and does not cancel the event, so the screen still
        // sees the release.
        StyleEmbed.dragging = null;
    }

    /**
     * Lowest priority makes these widgets draw after other post-render handlers, on top of them.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void onRenderPost(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof PowersScreen)) return;
        if (!PowerMenuState.redesign) return;
        Screen s = event.getScreen();
        float sc = ClientHudConfig.menuScale(); if (sc <= 0) sc = 1.0f;
        float off = PowerMenuState.offsetX(s.f_96543_);
        float cx = s.f_96543_/2f, cy = s.f_96544_/2f;
        int rawX = event.getMouseX(), rawY = event.getMouseY();
        int mx = Math.round(cx + ((rawX - cx) - off)/sc);
        int my = Math.round(cy + (rawY - cy)/sc);
        GuiGraphics g = event.getGuiGraphics();
        float pt = event.getPartialTick();
        g.m_280168_().m_85836_();
        // Translate, scale and translate back map a content point p to cx + off + (p - cx)·sc, the
        // forward form of the mouse mapping above.
        g.m_280168_().m_252880_(cx + off, cy, 0);
        g.m_280168_().m_85841_(sc, sc, 1);
        g.m_280168_().m_252880_(-cx, -cy, 0);
        for (Button b : TAB_BUTTONS) if (b.f_93624_) b.m_88315_(g, mx, my, pt);
        for (Button b : STATS_WIDGETS) if (b.f_93624_) b.m_88315_(g, mx, my, pt);
        for (Button b : STYLE_WIDGETS) if (b.f_93624_) b.m_88315_(g, mx, my, pt);
        StyleEmbed.renderAll(g, mx, my, pt);
        g.m_280168_().m_85849_();
        // Style tab player preview, drawn after the pop and scaled manually.
        if (PowerMenuState.tab==1 && Minecraft.m_91087_().f_91074_!=null){
            int fx = PowerMenuState.EDGE_MARGIN;
            int fy = Math.max(8,(int)cy-170);
            // The preview position is scaled around the screen centre by hand, since it is drawn
            // outside the pushed transform.
            int ex = Math.round(cx + (fx+322-cx)*sc), ey = Math.round(cy + (fy+252-cy)*sc);
            int esz = Math.max(20, Math.round(62f*sc));
            // The entity looks toward the raw mouse, measured from a point 88·sc above its feet.
            InventoryScreen.m_274545_(g,ex,ey,esz,ex-rawX,ey-88f*sc-rawY,Minecraft.m_91087_().f_91074_);
        }
    }

    /** Inverse of the scale-pop transform: map a content-space x to a raw
     *  (drawn) x so vanilla widgets visually land where we want. */
    private static int mapX(float target, float cx, float off, float sc) {
        return Math.round(target - off/sc);
    }
    private static int mapY(float target, float cy, float sc) {
        return Math.round(target);
    }

    public static void updateVisibility(int tab) {
        // Stat widgets show only on tab 2 and style widgets only on tab 1, and both are hidden
        // whenever the redesign is off.
        for (Button b : STATS_WIDGETS) b.f_93624_ = PowerMenuState.redesign && tab == 2;
        for (Button b : STYLE_WIDGETS) b.f_93624_ = PowerMenuState.redesign && tab == 1;
        StyleEmbed.updateVisibility(tab);
        for (Button b : TAB_BUTTONS) b.f_93624_ = PowerMenuState.redesign;
    }
}
