// Stand-in for Minecraft's CompoundTag: only the members un_origin calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

// Values are kept as plain Java values (Byte, Short, Integer, Long, Float, Double, String) or Tags.
public class CompoundTag implements Tag {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public boolean m_128441_(String key) { return map.containsKey(key); }
    public boolean m_128425_(String key, int type) {
        int t = typeOf(map.get(key));
        return t == type || type == 99 && t >= 1 && t <= 6;
    }

    public void m_128344_(String key, byte v) { map.put(key, v); }
    public void m_128405_(String key, int v) { map.put(key, v); }
    public void m_128356_(String key, long v) { map.put(key, v); }
    public void m_128350_(String key, float v) { map.put(key, v); }
    public void m_128347_(String key, double v) { map.put(key, v); }
    public void m_128379_(String key, boolean v) { map.put(key, (byte) (v ? 1 : 0)); }
    public void m_128359_(String key, String v) { map.put(key, v); }
    public void m_128362_(String key, UUID v) { map.put(key, NbtUtils.m_129226_(v)); }
    public Tag m_128365_(String key, Tag v) { map.put(key, v); return v; }
    void set(String key, Object v) { map.put(key, v); }

    private Number num(String key) {
        Object v = map.get(key);
        return v instanceof Number n ? n : v instanceof NumericTag t ? t.m_7063_() : 0;
    }
    public byte m_128445_(String key) { return num(key).byteValue(); }
    public int m_128451_(String key) { return num(key).intValue(); }
    public long m_128454_(String key) { return num(key).longValue(); }
    public float m_128457_(String key) { return num(key).floatValue(); }
    public double m_128459_(String key) { return num(key).doubleValue(); }
    public boolean m_128471_(String key) { return num(key).byteValue() != 0; }
    public String m_128461_(String key) {
        Object v = map.get(key);
        return v instanceof String s ? s : v instanceof StringTag t ? t.m_7916_() : "";
    }
    public boolean m_128403_(String key) { return map.get(key) instanceof IntArrayTag t && t.m_128648_().length == 4; }
    public UUID m_128342_(String key) { return NbtUtils.m_129233_((Tag) map.get(key)); }
    public CompoundTag m_128469_(String key) { return map.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /**
     * The type argument is ignored; Minecraft returns an empty list when the stored list holds
     * another element type.
     */
    public ListTag m_128437_(String key, int type) { return map.get(key) instanceof ListTag l ? l : new ListTag(); }

    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        map.forEach((k, v) -> copy.map.put(k, v instanceof Tag t ? t.m_6426_() : v));
        return copy;
    }

    /**
     * Prints as a Java map, such as {a=1}, not as Minecraft's SNBT, such as {a:1b}.
     */
    @Override public String toString() { return map.toString(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.map.equals(map); }
    @Override public int hashCode() { return map.hashCode(); }

    static int typeOf(Object v) {
        if (v instanceof NumericTag t) v = t.m_7063_();
        if (v instanceof Byte) return 1;
        if (v instanceof Short) return 2;
        if (v instanceof Integer) return 3;
        if (v instanceof Long) return 4;
        if (v instanceof Float) return 5;
        if (v instanceof Double) return 6;
        if (v instanceof String || v instanceof StringTag) return 8;
        if (v instanceof ListTag) return 9;
        if (v instanceof CompoundTag) return 10;
        if (v instanceof IntArrayTag) return 11;
        return 0;
    }

    // A plain value as a list element.
    static Tag asTag(Object v) {
        return v instanceof String s ? StringTag.m_129297_(s) : v instanceof Number n ? new NumericTag(n) : (Tag) v;
    }

    // Binary form used by FriendlyByteBuf: each value is its type byte followed by its payload.
    public static void write(DataOutput out, Object v) throws IOException {
        // This layout, with counts ahead of compounds and a type byte on every list element, is
        // not Minecraft's NBT format, which ends compounds with a zero byte and gives lists one
        // shared element type.
        if (v instanceof NumericTag n) v = n.m_7063_();
        int t = typeOf(v);
        out.writeByte(t);
        switch (t) {
            case 1 -> out.writeByte((Byte) v);
            case 2 -> out.writeShort((Short) v);
            case 3 -> out.writeInt((Integer) v);
            case 4 -> out.writeLong((Long) v);
            case 5 -> out.writeFloat((Float) v);
            case 6 -> out.writeDouble((Double) v);
            case 8 -> out.writeUTF(v instanceof StringTag s ? s.m_7916_() : (String) v);
            case 9 -> { out.writeInt(((ListTag) v).size()); for (Tag e : (ListTag) v) write(out, e); }
            case 10 -> {
                Map<String, Object> m = ((CompoundTag) v).map;
                out.writeInt(m.size());
                for (Map.Entry<String, Object> e : m.entrySet()) { out.writeUTF(e.getKey()); write(out, e.getValue()); }
            }
            case 11 -> { int[] a = ((IntArrayTag) v).m_128648_(); out.writeInt(a.length); for (int i : a) out.writeInt(i); }
            default -> { }
        }
    }

    public static Object read(DataInput in) throws IOException {
        switch (in.readByte()) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 8: return in.readUTF();
            case 9: {
                ListTag l = new ListTag();
                for (int n = in.readInt(); n > 0; n--) { Object e = read(in); l.add(asTag(e)); }
                return l;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (int n = in.readInt(); n > 0; n--) c.map.put(in.readUTF(), read(in));
                return c;
            }
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            default: return null;
        }
    }
}
