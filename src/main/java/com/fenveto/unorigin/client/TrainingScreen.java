/*
 * Shows a centred training window whose text comes from TrainingClientCache and whose buttons only
 * send TrainingActionPacket messages. m_7856_ places the window, sends action 0, and adds a Done
 * button, five +/- pairs and three Unlock buttons. m_88315_ then draws the cached points,
 * allocations and unlock flags. Actions 1 and 2 carry a stat index and action 3 a slot number; the
 * screen never writes to the cache itself.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.network.TrainingActionPacket;
import com.fenveto.unorigin.network.UnOriginNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Small training UI. Each stat: current value, +/- buttons and the total points
 *  allocated so far (n(n+1)/2); below that the ability-slot unlocks. */
public class TrainingScreen extends Screen {

    /**
     * The order matches the index sent in the packets and the index into alloc and tenths.
     */
    private static final String[] STAT_LABELS = {"Power","Speed","Trick","Recovery","Defense"};

    /**
     * Set in m_7856_ and read by m_88315_, so drawing relies on m_7856_ having run first.
     */
    private int winX, winY;
    private static final int WIN_W = 236, WIN_H = 190;

    public TrainingScreen() { super(Component.m_237113_("Mastery Training")); }

    @Override
    protected void m_7856_() {
        // Centres the window. For example, a width of 480 gives winX = (480-236)/2 = 122.
        winX = (this.f_96543_ - WIN_W) / 2;
        winY = (this.f_96544_ - WIN_H) / 2;
        // Action 0 with index 0 goes out each time m_7856_ runs, before any button is pressed.
        UnOriginNetwork.CHANNEL.sendToServer(new TrainingActionPacket(0, 0));

        this.m_142416_(Button.m_253074_(Component.m_237113_("Done"),
                b -> this.m_7379_()).m_252987_(winX + WIN_W - 46, winY + WIN_H - 20, 40, 14).m_253136_());

        for (int i = 0; i < 5; i++) {
            final int idx = i;
            // Rows are 17 px apart from winY+56. m_88315_ uses the same formula, so the labels
            // line up with their buttons.
            int rowY = winY + 56 + i * 17;
            this.m_142416_(Button.m_253074_(Component.m_237113_("+"),
                    b -> UnOriginNetwork.CHANNEL.sendToServer(
                            new TrainingActionPacket(1, idx)))
                    .m_252987_(winX + 168, rowY, 14, 14).m_253136_());   // +1 point
            this.m_142416_(Button.m_253074_(Component.m_237113_("-"),
                    b -> UnOriginNetwork.CHANNEL.sendToServer(
                            new TrainingActionPacket(2, idx)))
                    .m_252987_(winX + 186, rowY, 14, 14).m_253136_());   // -1 point
        }

        // Ability-slot unlocks for slots 2/3/4.
        for (int s = 2; s <= 4; s++) {
            // The packet carries the slot number 2–4, not the 0–2 index of the unlocks array.
            final int slot = s;
            // The three buttons sit at x offsets 12, 86 and 160.
            this.m_142416_(Button.m_253074_(Component.m_237113_("Unlock"),
                    b -> UnOriginNetwork.CHANNEL.sendToServer(
                            new TrainingActionPacket(3, slot)))
                    .m_252987_(winX + 12 + (s - 2) * 74, winY + 160, 46, 14).m_253136_());
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        g.m_280509_(winX - 2, winY - 2, winX + WIN_W + 2, winY + WIN_H + 2, 0xE81A1424);
        g.m_280509_(winX, winY, winX + WIN_W, winY + WIN_H, 0xF0221A30);
        g.m_280137_(this.f_96547_, "§b§lMASTERY TRAINING", winX + 118, winY + 8, 0xFFFFFF);
        g.m_280056_(this.f_96547_, "§7Stat Points: §f" + TrainingClientCache.statPts,
                winX + 12, winY + 24, 0xFFFFFF, true);
        g.m_280056_(this.f_96547_, "§7Ability Points: §f" + TrainingClientCache.abilityPts,
                winX + 124, winY + 24, 0xFFFFFF, true);
        g.m_280056_(this.f_96547_, "§8Train stats (+0.5 each, total pts shown)",
                winX + 12, winY + 42, 0xFFFFFF, true);

        for (int i = 0; i < 5; i++) {
            int rowY = winY + 56 + i * 17;
            int a = TrainingClientCache.alloc[i];
            // Stored in tenths, so 35 displays as 3.5.
            float val = TrainingClientCache.tenths[i] / 10f;
            // Triangular total: a=3 shows 1+2+3 = 6pts.
            String costStr = "§8" + (a * (a + 1) / 2) + "pts";     // total allocated
            // The bonus is half a point per allocation, so a=3 shows (+1.5).
            String refStr = a > 0 ? (" §2(+" + (a * 0.5f) + ")") : "";
            g.m_280056_(this.f_96547_, "§f" + STAT_LABELS[i] + " §b" + val + refStr,
                    winX + 12, rowY + 3, 0xFFFFFF, true);
            g.m_280056_(this.f_96547_, costStr, winX + 206, rowY + 3, 0xFFFFFF, true);
        }

        g.m_280056_(this.f_96547_, "§8Ability slots (bar rows 2/3/4)", winX + 12, winY + 148, 0xFFFFFF, true);
        for (int s = 2; s <= 4; s++) {
            boolean un = TrainingClientCache.unlocks[s - 2] >= 1;
            // The displayed cost is s-1, so slot 2 shows 1pt and slot 4 shows 3pt.
            String lab = un ? "§aSlot " + s + " ✔" : "§7Slot " + s + " §8(" + (s - 1) + "pt)";
            g.m_280056_(this.f_96547_, lab, winX + 12 + (s - 2) * 74, winY + 178, 0xFFFFFF, true);
        }

        // Called last so the buttons are drawn over the panel and text.
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_7043_() { return false; }
}
