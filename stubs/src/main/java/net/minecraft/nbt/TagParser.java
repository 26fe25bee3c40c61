// Stand-in for Minecraft's TagParser: reads SNBT such as {NoAI:1b,Tags:["a","b"],Motion:[0.0,0.0,-1.0]}.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?|\\d*\\.\\d+)(?:e[-+]?\\d+)?[bslfd]?", Pattern.CASE_INSENSITIVE);

    private final String s;
    private int i;

    private TagParser(String s) { this.s = s; }

    public static CompoundTag m_129359_(String snbt) throws CommandSyntaxException {
        TagParser p = new TagParser(snbt);
        CompoundTag tag = p.compound();
        p.skip();
        if (p.i < p.s.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String what) {
        return new CommandSyntaxException(what + " at position " + i + ": " + s);
    }

    private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

    private boolean peek(char c) { skip(); return i < s.length() && s.charAt(i) == c; }

    private void expect(char c) throws CommandSyntaxException {
        if (!peek(c)) throw error("Expected '" + c + "'");
        i++;
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        while (!peek('}')) {
            String key = peek('"') || peek('\'') ? quoted() : token();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.set(key, value());
            if (!peek(',')) break;
            i++;
        }
        expect('}');
        return tag;
    }

    private Object value() throws CommandSyntaxException {
        if (peek('{')) return compound();
        if (peek('[')) return list();
        if (peek('"') || peek('\'')) return quoted();
        String t = token();
        if (t.isEmpty()) throw error("Expected value");
        if (t.equals("true") || t.equals("false")) return (byte) (t.equals("true") ? 1 : 0);
        if (!NUMBER.matcher(t).matches()) return t;
        char suffix = Character.toLowerCase(t.charAt(t.length() - 1));
        String n = Character.isLetter(suffix) ? t.substring(0, t.length() - 1) : t;
        try {
            return switch (suffix) {
                case 'b' -> Byte.parseByte(n);
                case 's' -> Short.parseShort(n);
                case 'l' -> Long.parseLong(n);
                case 'f' -> Float.parseFloat(n);
                case 'd' -> Double.parseDouble(n);
                default -> n.contains(".") || n.toLowerCase().contains("e") ? (Object) Double.parseDouble(n) : (Object) Integer.parseInt(n);
            };
        } catch (NumberFormatException e) {
            return t;
        }
    }

    // [a,b,...]; typed arrays [I;1,2] are read as plain lists.
    private ListTag list() throws CommandSyntaxException {
        expect('[');
        if (i + 1 < s.length() && s.charAt(i + 1) == ';') i += 2;
        ListTag list = new ListTag();
        while (!peek(']')) {
            // Mixed element types are accepted; Minecraft rejects a list whose elements differ in
            // type.
            list.add(CompoundTag.asTag(value()));
            if (!peek(',')) break;
            i++;
        }
        expect(']');
        return list;
    }

    private String quoted() throws CommandSyntaxException {
        char q = s.charAt(i++);
        StringBuilder sb = new StringBuilder();
        while (i < s.length() && s.charAt(i) != q) {
            char c = s.charAt(i++);
            // Any escaped character is taken literally; Minecraft accepts only escaped quotes and
            // backslashes.
            if (c == '\\' && i < s.length()) c = s.charAt(i++);
            sb.append(c);
        }
        if (i >= s.length()) throw error("Unclosed quoted string");
        i++;
        return sb.toString();
    }

    private String token() {
        skip();
        int start = i;
        while (i < s.length() && "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-.+".indexOf(s.charAt(i)) >= 0) i++;
        return s.substring(start, i);
    }
}
