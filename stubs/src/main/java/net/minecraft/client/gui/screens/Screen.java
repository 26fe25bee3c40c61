// Stand-in for Minecraft's Screen: only the members un_origin calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/** A screen keeps its widgets (children get input, renderables are drawn) so they can be listed and pressed. */
public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_; // title
    protected Minecraft f_96541_;       // minecraft
    public int f_96543_, f_96544_;      // width, height
    protected Font f_96547_;            // font
    private final List<GuiEventListener> children = new ArrayList<>();
    public final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** getTitle */
    public Component m_96636_() { return f_96539_; }

    /** children */
    public List<? extends GuiEventListener> m_6702_() { return children; }

    /** init(Minecraft, width, height): rebuilds the widgets, then Forge's ScreenEvent.Init.Post */
    public void m_6574_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_169413_();
        m_7856_();
        // Forge also posts the cancellable ScreenEvent.Init.Pre before init, which this stub never
        // posts.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addListener));
    }

    private void addListener(GuiEventListener listener) {
        if (listener instanceof Renderable r) renderables.add(r);
        children.add(listener);
    }

    /** init */
    protected void m_7856_() {}

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** clearWidgets */
    protected void m_169413_() {
        renderables.clear();
        children.clear();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(renderables)) r.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics g) {
        // A flat fill; Minecraft draws a vertical gradient when a level is loaded and a dirt
        // texture when none is.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /** tick */
    public void m_86600_() {}

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                for (GuiEventListener other : children) if (other != child) other.m_93692_(false);
                dragging = child;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // The release goes to the child clicked last, wherever the mouse is; Minecraft sends it to
        // the child under the cursor.
        GuiEventListener d = dragging;
        dragging = null;
        return d != null && d.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return dragging != null && dragging.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Each child is offered the character in turn until one takes it; Minecraft gives it only
        // to the focused child.
        for (GuiEventListener child : children) if (child.m_5534_(c, modifiers)) return true;
        return false;
    }
}
