// Stand-in for Minecraft's NumericTag: a number inside a ListTag (a CompoundTag keeps plain numbers).
package net.minecraft.nbt;

public class NumericTag implements Tag {
    private final Number value;

    public NumericTag(Number value) { this.value = value; }

    public Number m_7063_() { return value; }

    public int m_7047_() { return value.intValue(); }

    public double m_7061_() { return value.doubleValue(); }

    @Override public Tag m_6426_() { return this; }

    @Override public String toString() { return String.valueOf(value); }

    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}
