// Stand-in for Minecraft's EntitySelectorParser: reads a name, a UUID or @s/@p/@a/@e/@r[type=,tag=,name=,limit=,sort=,distance=,scores={}].
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

public class EntitySelectorParser {
    private final StringReader reader;

    public EntitySelectorParser(StringReader reader) { this.reader = reader; }

    public EntitySelector parse() throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() != '@') {
            String name = reader.readUnquotedString();
            if (name.isEmpty()) throw new CommandSyntaxException("Expected a player name or selector", reader);
            EntitySelector s = new EntitySelector();
            s.text = s.name = name;
            // A name over 16 characters is taken as an entity UUID here, without checking its
            // form. Minecraft parses a UUID and rejects any other name that long.
            s.playersOnly = name.length() <= 16;
            return s;
        }
        reader.skip();
        char kind = reader.canRead() ? reader.peek() : ' ';
        if ("spaer".indexOf(kind) < 0) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown selector type '@" + kind + "'", reader);
        }
        reader.skip();
        EntitySelector s = new EntitySelector();
        s.kind = kind;
        s.playersOnly = kind != 'e' && kind != 's';
        if (kind == 'p') s.sort = "nearest";
        if (kind == 'r') s.sort = "random";
        if (kind == 'p' || kind == 'r') s.limit = 1;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                String key = readUntil("=").trim();
                reader.skip();
                option(s, key, readValue().trim());
                if (reader.canRead() && reader.peek() == ',') reader.skip();
            }
            if (!reader.canRead()) throw new CommandSyntaxException("Expected end of options", reader);
            reader.skip();
        }
        s.text = reader.getString().substring(start, reader.getCursor());
        return s;
    }

    /** An option's value: quoted, up to the next ',' or ']', or a {...} block. */
    private String readValue() throws CommandSyntaxException {
        if (reader.canRead() && (reader.peek() == '"' || reader.peek() == '\'')) return reader.readString();
        int start = reader.getCursor();
        boolean block = reader.canRead() && reader.peek() == '{';
        while (reader.canRead() && (block ? reader.peek() != '}' : reader.peek() != ',' && reader.peek() != ']')) reader.skip();
        if (block && reader.canRead()) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    private String readUntil(String stops) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && stops.indexOf(reader.peek()) < 0 && reader.peek() != ']') reader.skip();
        if (!reader.canRead() || reader.peek() == ']') throw new CommandSyntaxException("Expected '=' in selector option", reader);
        return reader.getString().substring(start, reader.getCursor());
    }

    private void option(EntitySelector s, String key, String raw) throws CommandSyntaxException {
        boolean not = raw.startsWith("!");
        String value = not ? raw.substring(1) : raw;
        Predicate<Entity> test;
        switch (key) {
            case "type" -> {
                Set<ResourceLocation> ids = new HashSet<>();
                // This stub accepts several ids joined by |. Minecraft takes one id or one #tag
                // per type option, and repeats the option only when it is negated.
                for (String id : value.split("\\|")) ids.add(id.contains(":") ? new ResourceLocation(id) : new ResourceLocation("minecraft", id));
                test = EntitySelector.typeIs(ids);
                if (!not && s.kind == 'e') s.playersOnly = ids.equals(Set.of(new ResourceLocation("minecraft", "player")));
            }
            case "tag" -> test = value.isEmpty() ? e -> e.m_19880_().isEmpty() : e -> e.m_19880_().contains(value);
            case "name" -> test = e -> e.m_7755_().getString().equals(value);
            // This stub accepts any number and truncates it, so 2.9 gives 2, and 0 or less is
            // kept. Minecraft requires an integer of at least 1.
            case "limit" -> { s.limit = number(value).intValue(); return; }
            // This stub keeps any sort name, and an unknown one acts as arbitrary in find.
            // Minecraft rejects names other than nearest, furthest, random and arbitrary.
            case "sort" -> { s.sort = value; return; }
            case "distance" -> {
                int dots = value.indexOf("..");
                String lo = dots < 0 ? value : value.substring(0, dots), hi = dots < 0 ? value : value.substring(dots + 2);
                if (!lo.isEmpty()) s.minDistance = number(lo).doubleValue();
                if (!hi.isEmpty()) s.maxDistance = number(hi).doubleValue();
                return;
            }
            case "scores" -> {
                // {objective=n,...}: the entity holds each of these scores.
                test = e -> true;
                for (String pair : value.substring(1, value.length() - 1).split(",")) {
                    String objective = pair.substring(0, pair.indexOf('=')).trim();
                    // Each score here must equal one number, truncated to an integer. Minecraft
                    // also accepts a range such as 1..5.
                    int n = number(pair.substring(pair.indexOf('=') + 1).trim()).intValue();
                    test = test.and(e -> {
                        Scoreboard board = e.m_9236_().m_6188_();
                        Objective o = board.m_83477_(objective);
                        return o != null && board.m_83461_(e.m_6302_(), o) && board.m_83471_(e.m_6302_(), o).m_83400_() == n;
                    });
                }
            }
            // This stub has only these seven options. Minecraft also has others, such as x, dx,
            // level, gamemode, team, nbt and predicate.
            default -> throw new CommandSyntaxException("Unknown option '" + key + "'", reader);
        }
        s.filters.add(not ? test.negate() : test);
    }

    private Number number(String text) throws CommandSyntaxException {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid number '" + text + "' in selector", reader);
        }
    }
}
