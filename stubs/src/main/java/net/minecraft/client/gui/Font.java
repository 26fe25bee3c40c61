// Stand-in for Minecraft's Font: only the members un_origin calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Measures text plainly: every shown character is 6 px wide, a line is 9 px high. */
public class Font {
    public final int f_92710_ = 9; // lineHeight

    /** Drops section-sign formatting codes, which are not drawn. */
    public static String plain(String s) {
        return s.replaceAll("\u00A7.", "");
    }

    /** width */
    public int m_92895_(String text) {
        return plain(text).length() * 6;
    }

    /** split: word-wraps the text to lines no wider than maxWidth */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && m_92895_(next) > maxWidth) {
                lines.add(line(line));
                next = word;
            }
            line = next;
        }
        lines.add(line(line));
        return lines;
    }

    /** A line of text; toString gives it back. */
    public static FormattedCharSequence line(String s) {
        return new FormattedCharSequence() {
            @Override public String toString() { return s; }
        };
    }
}
