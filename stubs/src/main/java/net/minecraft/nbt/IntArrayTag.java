// Stand-in for Minecraft's IntArrayTag (what NbtUtils stores a UUID as): only the members un_origin calls.
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] m_128648_() { return data; }

    @Override public Tag m_6426_() { return new IntArrayTag(data.clone()); }

    @Override public String toString() { return Arrays.toString(data); }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }
}
