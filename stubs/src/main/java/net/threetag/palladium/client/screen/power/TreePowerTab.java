// Stand-in for Palladium's TreePowerTab: only the members un_origin calls.
package net.threetag.palladium.client.screen.power;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.threetag.palladium.power.IPowerHolder;

/** The abilities as a draggable grid of 26x26 nodes, four to a row. */
public class TreePowerTab extends PowerTab {
    static final int NODE = 26, GAP = 8, PER_ROW = 4;
    double scrollX, scrollY;

    public TreePowerTab(PowersScreen screen, IPowerHolder holder, int index) {
        super(screen, holder, index);
    }

    @Override
    public void drawContents(GuiGraphics guiGraphics, int x, int y) {
        int i = 0;
        for (var instance : holder.getAbilities().values()) {
            int nx = nodeX(x, i), ny = nodeY(y, i++);
            int color = !instance.isUnlocked() ? 0xFF555555 : instance.isEnabled() ? 0xFF2E8B57 : 0xFF8B8B8B;
            guiGraphics.m_280509_(nx, ny, nx + NODE, ny + NODE, color);
        }
    }

    @Override
    public void drawTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY, int x, int y) {
        String hovered = null;
        int i = 0;
        for (String key : holder.getAbilities().keySet()) {
            int nx = nodeX(x, i), ny = nodeY(y, i++);
            if (mouseX >= nx && mouseX < nx + NODE && mouseY >= ny && mouseY < ny + NODE) hovered = key;
        }
        fadeTowards(hovered != null);
        guiGraphics.m_280509_(x, y, x + PowersScreen.INNER_WIDTH, y + PowersScreen.INNER_HEIGHT, (int) (fade * 255) << 24);
        if (hovered != null) {
            guiGraphics.m_280056_(Minecraft.m_91087_().f_91062_, hovered, mouseX + 8, mouseY, 0xFFFFFF, false);
        }
    }

    @Override
    public void scroll(double dragX, double dragY) {
        scrollX += dragX;
        scrollY += dragY;
    }

    private int nodeX(int x, int i) {
        return x + GAP + (int) scrollX + (i % PER_ROW) * (NODE + GAP);
    }

    private int nodeY(int y, int i) {
        return y + GAP + (int) scrollY + (i / PER_ROW) * (NODE + GAP);
    }
}
