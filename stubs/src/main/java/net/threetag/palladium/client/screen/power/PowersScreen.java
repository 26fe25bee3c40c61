// Stand-in for Palladium's PowersScreen: only the members un_origin calls.
package net.threetag.palladium.client.screen.power;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerManager;

/** Palladium's powers screen: a window with one tab per visible held power of the local player. */
public class PowersScreen extends Screen {
    public static final int WINDOW_WIDTH = 252, WINDOW_HEIGHT = 196, INNER_WIDTH = 234, INNER_HEIGHT = 150, TAB_WIDTH = 28;
    public final List<PowerTab> tabs = new ArrayList<>();
    public PowerTab selectedTab;
    boolean dragging;

    public PowersScreen() {
        super(Component.m_237115_("gui.palladium.powers"));
    }

    /** One tab per held power that is not hidden: a tree for even indices, a list for odd. */
    @Override
    protected void m_7856_() {
        tabs.clear();
        var player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            for (IPowerHolder holder : PowerManager.getPowerHandler(player).get().getPowerHolders().values()) {
                if (holder.getPower().isHidden()) continue;
                int i = tabs.size();
                tabs.add(i % 2 == 0 ? new TreePowerTab(this, holder, i) : new ListPowerTab(this, holder, i));
            }
        }
        selectedTab = tabs.isEmpty() ? null : tabs.get(0);
    }

    int left() {
        return (this.f_96543_ - WINDOW_WIDTH) / 2;
    }

    int top() {
        return (this.f_96544_ - WINDOW_HEIGHT) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        int x = left(), y = top();
        guiGraphics.m_280509_(x, y, x + WINDOW_WIDTH, y + WINDOW_HEIGHT, 0xFFC6C6C6);
        for (PowerTab tab : tabs) {
            int tx = x + tab.index * (TAB_WIDTH + 4);
            guiGraphics.m_280509_(tx, y - 28, tx + TAB_WIDTH, y, tab == selectedTab ? 0xFFC6C6C6 : 0xFF8B8B8B);
        }
        if (selectedTab != null) {
            selectedTab.drawContents(guiGraphics, x + 9, y + 18);
            selectedTab.drawTooltips(guiGraphics, mouseX, mouseY, x + 9, y + 18);
        }
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** A click on a tab header selects that tab. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int x = left(), y = top();
        for (PowerTab tab : tabs) {
            int tx = x + tab.index * (TAB_WIDTH + 4);
            if (mouseX >= tx && mouseX < tx + TAB_WIDTH && mouseY >= y - 28 && mouseY < y) {
                selectedTab = tab;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /** Ends a drag of the tab or of a widget. */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        boolean was = dragging;
        dragging = false;
        return super.m_6348_(mouseX, mouseY, button) || was;
    }

    /** A drag not taken by a widget scrolls the selected tab. */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (super.m_7979_(mouseX, mouseY, button, dragX, dragY)) return true;
        if (selectedTab == null) return false;
        dragging = true;
        selectedTab.scroll(dragX, dragY);
        return true;
    }
}
