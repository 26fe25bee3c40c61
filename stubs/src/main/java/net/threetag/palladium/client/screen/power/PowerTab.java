// Stand-in for Palladium's PowerTab: only the members un_origin calls.
package net.threetag.palladium.client.screen.power;

import net.minecraft.client.gui.GuiGraphics;
import net.threetag.palladium.power.IPowerHolder;

/** One tab of the powers screen: the abilities of one held power. */
public abstract class PowerTab {
    protected final PowersScreen screen;
    protected final IPowerHolder holder;
    protected final int index;
    /** Opacity (0..1) of the veil drawn over the contents while an entry is hovered. */
    public float fade;

    protected PowerTab(PowersScreen screen, IPowerHolder holder, int index) {
        this.screen = screen;
        this.holder = holder;
        this.index = index;
    }

    public IPowerHolder getHolder() {
        return holder;
    }

    /** Draws the ability entries with the window's inner top-left at x, y. */
    public abstract void drawContents(GuiGraphics guiGraphics, int x, int y);

    /** Draws the veil and the hovered entry's highlight. */
    public abstract void drawTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY, int x, int y);

    public void scroll(double dragX, double dragY) {
    }

    protected void fadeTowards(boolean hovering) {
        fade = hovering ? Math.min(fade + 0.02F, 0.3F) : Math.max(fade - 0.04F, 0.0F);
    }
}
