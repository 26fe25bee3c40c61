// Stand-in for Minecraft's ScoreHolderArgument: a selector (its entities' scoreboard names) or a plain holder name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.world.entity.Entity;

public class ScoreHolderArgument implements ArgumentType<Object> {
    public static ScoreHolderArgument scoreHolders() { return new ScoreHolderArgument(); }

    /** The holder names: a plain name as written, a selector's entities by scoreboard name (at least one). */
    public static Collection<String> getNames(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Object holder = ctx.getArgument(name, Object.class);
        if (holder instanceof String s) return List.of(s);
        List<String> names = new ArrayList<>();
        for (Entity e : ((EntitySelector) holder).find(ctx.getSource())) names.add(e.m_6302_());
        if (names.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return names;
    }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') return new EntitySelectorParser(reader).parse();
        // This stub reads only brigadier's unquoted characters, so '*' is rejected. Minecraft
        // takes everything up to the next space, and there '*' means every tracked holder.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Expected a score holder", reader);
        return name;
    }
}
