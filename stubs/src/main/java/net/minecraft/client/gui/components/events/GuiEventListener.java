// Stand-in for Minecraft's GuiEventListener: only the members un_origin calls.
package net.minecraft.client.gui.components.events;

/** Mouse and key input; each answers whether it handled the event. */
public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }

    /** mouseReleased */
    default boolean m_6348_(double mouseX, double mouseY, int button) { return false; }

    /** mouseDragged */
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    /** setFocused */
    default void m_93692_(boolean focused) {}

    /** charTyped */
    default boolean m_5534_(char c, int modifiers) { return false; }
}
