/*
 * HUD overlay that, while the local player crouches with no screen open, draws a row of ability
 * icons and labels for the power ClientEyeCache reports. Time manipulation shows its three entries
 * only after a time_flow ability is unlocked in the player's Palladium power data. Catalyst ray
 * always shows its four entries, and any other power draws nothing. Each slot is sized to its
 * label, and the row is centred above the hotbar.
 */
package com.fenveto.unorigin.client;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerHandler;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.power.ability.AbilityInstance;

/** Compact ability strip drawn just above the hotbar while crouching. */
public class SneakModeOverlay implements IGuiOverlay {

    /**
     * Single shared instance; render keeps no state between calls, so one object serves every
     * frame.
     */
    public static final SneakModeOverlay INSTANCE = new SneakModeOverlay();

    private static ResourceLocation icon(String name) {
        return new ResourceLocation("un_origin", "textures/icons/" + name + ".png");
    }

    /**
     * Icons and labels are paired by index, and the layout loop indexes labels with icons.length,
     * so each label array must be at least as long as its icon array.
     */
    private static final ResourceLocation[] TM_ICONS = {
            icon("time_manipulation_flow_decel"),
            icon("time_manipulation_rewind_ally"),
            icon("time_manipulation_shift_recall"),
    };
    private static final String[] TM_LABELS =
            { "Decelerate", "Ally Rewind", "Recall" };

    private static final ResourceLocation[] CR_ICONS = {
            icon("catalyst_ray_catalyze"),
            icon("catalyst_ray_clean_slate"),
            icon("catalyst_ray_mutation_cascade"),
            icon("catalyst_ray_mutation_imbuement"),
    };
    private static final String[] CR_LABELS =
            { "Self-Catalyze", "Self-Clean", "Cascade", "Self-Imbue" };

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Nothing is drawn while mc.f_91080_ is non-null or when there is no player.
        if (player == null || mc.f_91080_ != null) return;
        if (!player.m_6144_()) return; // crouching only

        String power = ClientEyeCache.get(player.m_20148_());
        ResourceLocation[] icons;
        String[] labels;
        if ("time_manipulation".equals(power)) {
            if (!abilityUnlocked(player, "time_flow")) return;
            icons = TM_ICONS; labels = TM_LABELS;
        } else if ("catalyst_ray".equals(power)) {
            icons = CR_ICONS; labels = CR_LABELS;
        } else {
            return;
        }

        Font font = mc.f_91062_;
        int[] widths = new int[icons.length];
        int total = 0;
        for (int i = 0; i < icons.length; i++) {
            // Each slot is as wide as its label, but at least 20 pixels, plus 10 of padding: a
            // 45-pixel label gives 55 and a 12-pixel label gives 30.
            widths[i] = Math.max(20, font.m_92895_(labels[i])) + 10;
            total += widths[i];
        }

        // Integer halving centres the row; with width 320 and total 165, the strip starts at x =
        // 160 - 82 = 78.
        int x = width / 2 - total / 2;
        int y = height - 66; // just above vanilla hotbar + XP bar

        // [Sneak] label to the left
        g.m_280056_(font, "\u00A77[Sneak]", x - font.m_92895_("[Sneak] ") - 4, y + 10,
                0xFFAAAAAA, true);

        for (int i = 0; i < icons.length; i++) {
            // cx is the slot's centre, so the 16-pixel icon starts at cx - 8 and the label is
            // centred 18 pixels lower, just under the icon.
            int cx = x + widths[i] / 2;
            g.m_280163_(icons[i], cx - 8, y, 0, 0, 16, 16, 16, 16);
            g.m_280056_(font, labels[i], cx - font.m_92895_(labels[i]) / 2, y + 18,
                    0xFFE8E8E8, true);
            x += widths[i];
        }
    }

    /**
     * Returns true as soon as any power holder has an unlocked ability under that name. A player
     * with no power handler, or with no such ability anywhere, gives false.
     */
    private static boolean abilityUnlocked(LocalPlayer player, String name) {
        Optional<PowerHandler> handler = PowerManager.getPowerHandler(player);
        if (handler.isEmpty()) return false;
        for (IPowerHolder holder : handler.get().getPowerHolders().values()) {
            AbilityInstance inst = holder.getAbilities().get(name);
            if (inst != null && inst.isUnlocked()) return true;
        }
        return false;
    }
}
