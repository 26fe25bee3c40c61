/*
 * Draws the beam cue only in first-person view, and only while the local player has one of the
 * beam abilities enabled in a Palladium power holder. render finds the ability through activeBeam,
 * chooses a colour and computes a pulsing width. It then calls beam twice, from below the bottom
 * edge toward a point just under the centre. beam approximates each beam with a run of stacked
 * filled squares, and lighten brightens the body colour.
 */
package com.fenveto.unorigin.client;

import java.util.Optional;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerHandler;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.power.ability.AbilityInstance;

/**
 * First-person cue that a beam ability is enabled: two beams of light from
 * the lower screen corners converging on the crosshair, coloured per player
 * or per ability.
 */
public class BeamHudOverlay implements IGuiOverlay {

    public static final BeamHudOverlay INSTANCE = new BeamHudOverlay();

    /**
     * Checked in this order inside each holder, so a holder with both enabled reports
     * long_range_beam.
     */
    private static final String[] BEAM_ABILITIES = {"long_range_beam", "beam"};
    private static final int ED_DEFAULT = 0xFF0000;      // pure red
    private static final int LIGHTNING_DEFAULT = 0x3FB0FF; // bright blue
    private static final int AM_GREY = 0x74747E;          // AM's own

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.f_91066_.m_92176_() != net.minecraft.client.CameraType.FIRST_PERSON) return;

        String ability = activeBeam(mc.f_91074_);
        if (ability == null) return;

        int color;
        if (ClientSettingsCache.isAM(mc.f_91074_.m_20148_())) {
            color = AM_GREY;
        } else {
            int settings = ClientSettingsCache.getColor(mc.f_91074_.m_20148_());
            // A cached colour wins over the per-ability default. When getColor returns -1, "beam"
            // gets blue and long_range_beam gets red.
            if (settings != -1) color = settings;
            else color = ability.equals("beam") ? LIGHTNING_DEFAULT : ED_DEFAULT;
        }

        // A slow, continuous breathing pulse.
        float pulse = 1.0f + 0.08f * (float) Math.sin((mc.f_91074_.f_19797_ + partialTick) * 0.55f);

        int cx = width / 2, cy = height / 2 + 5;
        // The pulse swings between 0.92 and 1.08, so the starting half-width ranges from 13.8 to
        // 16.2 pixels. The sine argument grows by 0.55 per tick, which gives one cycle roughly
        // every 11.4 ticks.
        float base = 15 * pulse;
        // Starting 24 pixels below the screen's bottom edge pushes the start point and its widest
        // squares partly out of the visible area.
        beam(g, (int)(width * 0.16f), height + 24, cx, cy, base, color); // left edge -> crosshair
        beam(g, (int)(width * 0.84f), height + 24, cx, cy, base, color); // right edge -> crosshair
    }

    /** Whichever beam ability the player currently has enabled, if any. */
    private static String activeBeam(LocalPlayer player) {
        java.util.Optional<PowerHandler> opt = PowerManager.getPowerHandler(player);
        if (opt.isEmpty()) return null;
        for (IPowerHolder holder : opt.get().getPowerHolders().values()) {
            for (String a : BEAM_ABILITIES) {
                AbilityInstance inst =
                    (AbilityInstance) holder.getAbilities().get(a);
                if (inst != null && inst.isEnabled()) return a;
            }
        }
        return null;
    }

    private static void beam(GuiGraphics g, int x0, int y0, int x1, int y1, float baseHalf, int color) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Places about one square every 3 pixels of length, with at least 2 steps; i runs 0..steps
        // inclusive, so both ends are always drawn.
        int steps = Math.max(2, (int)(len / 3f));
        int glow = 0x5A000000 | (color & 0xFFFFFF);   // soft halo
        int mid  = 0xB4000000 | lighten(color, 0.45f); // body
        int core = 0xE6FFFFFF;                         // white-hot core
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            int px = (int)(x0 + dx * t), py = (int)(y0 + dy * t);
            // Thickest at the screen edges, thinning toward the crosshair.
            float half = baseHalf * (1 - t) + 2 * t;
            int hg = (int)(half * 1.7f), hm = (int) half, hc = Math.max(1, (int)(half * 0.45f));
            g.m_280509_(px - hg, py - hg, px + hg, py + hg, glow);
            g.m_280509_(px - hm, py - hm, px + hm, py + hm, mid);
            g.m_280509_(px - hc, py - hc, px + hc, py + hc, core);
        }
    }

    private static int lighten(int rgb, float amount) {
        // Moves each channel the given fraction toward 255; pure red 0xFF0000 at 0.45 becomes red
        // 255 with green and blue at 114.
        int r = (rgb >> 16) & 0xFF, gr = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        r = (int)(r + (255 - r) * amount);
        gr = (int)(gr + (255 - gr) * amount);
        b = (int)(b + (255 - b) * amount);
        return (r << 16) | (gr << 8) | b;
    }
}
