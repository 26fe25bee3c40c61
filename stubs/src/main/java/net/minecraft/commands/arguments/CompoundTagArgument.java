// Stand-in for Minecraft's CompoundTagArgument: an SNBT compound {...} read through TagParser.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public class CompoundTagArgument implements ArgumentType<CompoundTag> {
    public static CompoundTagArgument compoundTag() { return new CompoundTagArgument(); }

    public static CompoundTag getCompoundTag(CommandContext<?> ctx, String name) { return ctx.getArgument(name, CompoundTag.class); }

    /** Reads up to the brace that closes the first one (quotes respected), then parses that text. */
    @Override
    public CompoundTag parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor(), depth = 0;
        char quote = 0;
        do {
            if (!reader.canRead()) throw new CommandSyntaxException("Unclosed compound tag", reader);
            char c = reader.peek();
            reader.skip();
            if (quote != 0) {
                if (c == '\\' && reader.canRead()) reader.skip();
                else if (c == quote) quote = 0;
            } else if (c == '"' || c == '\'') quote = c;
            else if (c == '{' || c == '[') depth++;
            else if (c == '}' || c == ']') depth--;
        } while (depth > 0);
        // This stub parses a copy of the scanned text, unlike Minecraft, where TagParser reads the
        // command's own reader directly.
        return TagParser.m_129359_(reader.getString().substring(start, reader.getCursor()));
    }
}
