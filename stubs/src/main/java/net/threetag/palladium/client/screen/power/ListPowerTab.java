// Stand-in for Palladium's ListPowerTab: only the members un_origin calls.
package net.threetag.palladium.client.screen.power;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.threetag.palladium.power.IPowerHolder;

/** The abilities as a list: one row per ability, green when enabled, grey when locked. */
public class ListPowerTab extends PowerTab {
    static final int ROW = 20;

    public ListPowerTab(PowersScreen screen, IPowerHolder holder, int index) {
        super(screen, holder, index);
    }

    @Override
    public void drawContents(GuiGraphics guiGraphics, int x, int y) {
        int row = 0;
        for (var e : holder.getAbilities().entrySet()) {
            int top = y + row++ * ROW;
            int color = !e.getValue().isUnlocked() ? 0xFF555555 : e.getValue().isEnabled() ? 0xFF2E8B57 : 0xFF3C3C3C;
            guiGraphics.m_280509_(x, top, x + PowersScreen.INNER_WIDTH, top + ROW - 2, color);
            guiGraphics.m_280056_(Minecraft.m_91087_().f_91062_, e.getKey(), x + 4, top + 6, 0xFFFFFF, false);
        }
    }

    @Override
    public void drawTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY, int x, int y) {
        int row = (mouseY - y) / ROW;
        boolean hovering = mouseX >= x && mouseX < x + PowersScreen.INNER_WIDTH && mouseY >= y
                && row < holder.getAbilities().size();
        fadeTowards(hovering);
        guiGraphics.m_280509_(x, y, x + PowersScreen.INNER_WIDTH, y + PowersScreen.INNER_HEIGHT, (int) (fade * 255) << 24);
        if (hovering) {
            List<String> keys = new ArrayList<>(holder.getAbilities().keySet());
            guiGraphics.m_280056_(Minecraft.m_91087_().f_91062_, keys.get(row), mouseX + 8, mouseY, 0xFFFFFF, false);
        }
    }
}
