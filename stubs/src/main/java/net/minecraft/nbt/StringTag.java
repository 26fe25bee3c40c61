// Stand-in for Minecraft's StringTag: only the members un_origin calls.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag m_129297_(String value) { return new StringTag(value); }

    public String m_7916_() { return value; }

    @Override public Tag m_6426_() { return this; }

    /**
     * No escaping; Minecraft escapes quotes and backslashes when quoting.
     */
    @Override public String toString() { return '"' + value + '"'; }

    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}
