// Stand-in for Minecraft's Component: only the members un_origin calls.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    // The translation key stands as the text.
    static MutableComponent m_237115_(String key) { return new MutableComponent(key); }

    static MutableComponent m_237119_() { return new MutableComponent(""); }

    Style m_7383_();

    // Plain text of this component and its siblings.
    String getString();
}
