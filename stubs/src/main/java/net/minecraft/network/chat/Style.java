// Stand-in for Minecraft's Style: only the members un_origin calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

// Immutable; each with-method answers a changed copy.
public class Style {
    public static final Style f_131099_ = new Style();

    private TextColor color;
    private Boolean bold;
    private Boolean italic;
    private ClickEvent clickEvent;
    private HoverEvent hoverEvent;

    private Style copy() {
        Style s = new Style();
        s.color = color;
        s.bold = bold;
        s.italic = italic;
        s.clickEvent = clickEvent;
        s.hoverEvent = hoverEvent;
        return s;
    }

    public TextColor m_131135_() { return color; }
    public boolean m_131154_() { return Boolean.TRUE.equals(bold); }

    public Style m_131148_(TextColor c) { Style s = copy(); s.color = c; return s; }
    public Style m_131155_(Boolean b) { Style s = copy(); s.italic = b; return s; }
    public Style m_131142_(ClickEvent e) { Style s = copy(); s.clickEvent = e; return s; }
    public Style m_131144_(HoverEvent e) { Style s = copy(); s.hoverEvent = e; return s; }

    // Colors replace the color; BOLD sets bold.
    public Style m_131157_(ChatFormatting f) {
        Style s = copy();
        if (f.m_126664_()) s.color = TextColor.m_131266_(f.m_126665_());
        else if (f == ChatFormatting.BOLD) s.bold = true;
        // Any other format, ITALIC and RESET included, comes back unchanged here, while
        // Minecraft's Style applies those as well.
        return s;
    }

    // This style's set parts over the given one.
    public Style m_131146_(Style parent) {
        Style s = parent.copy();
        if (color != null) s.color = color;
        if (bold != null) s.bold = bold;
        if (italic != null) s.italic = italic;
        if (clickEvent != null) s.clickEvent = clickEvent;
        if (hoverEvent != null) s.hoverEvent = hoverEvent;
        return s;
    }
}
