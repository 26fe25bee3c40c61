// Stand-in for Minecraft's AbstractContainerScreen: only the members un_origin calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;

/** A screen with a centred container window. */
public abstract class AbstractContainerScreen<T> extends net.minecraft.client.gui.screens.Screen {
    protected final T f_97732_;              // menu
    protected int f_97726_ = 176, f_97727_ = 166; // imageWidth, imageHeight
    protected int f_97735_, f_97736_;        // leftPos, topPos

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    public int getGuiLeft() { return f_97735_; }

    public int getGuiTop() { return f_97736_; }

    public int getXSize() { return f_97726_; }
}
