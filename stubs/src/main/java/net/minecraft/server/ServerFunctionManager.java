// Stand-in for Minecraft's ServerFunctionManager: the data packs' functions and the minecraft:tick function tag, run each tick.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.ClasspathFiles;

/**
 * Reads data/<namespace>/functions/<path>.mcfunction (a command a line; blank lines and # comments skipped) and the
 * function ids listed in data/minecraft/tags/functions/tick.json, from every data root on the classpath. Each line is
 * parsed once, for the server as source (permission level 2, output suppressed); a function with a line that does not
 * parse is left out.
 */
public class ServerFunctionManager {
    private static final Pattern FUNCTION = Pattern.compile("data/([a-z0-9_.-]+)/functions/([a-z0-9_./-]+)\\.mcfunction");
    private static final String TICK = "data/minecraft/tags/functions/tick.json";

    private final MinecraftServer server;
    private final CommandSourceStack source;
    private final Map<ResourceLocation, List<ParseResults<CommandSourceStack>>> functions = new HashMap<>();
    private final List<ResourceLocation> ticking = new ArrayList<>();

    public ServerFunctionManager(MinecraftServer server) {
        this.server = server;
        this.source = server.m_129893_().m_81325_(2).m_81324_();
        try {
            ClasspathFiles.data((path, text) -> { if (wanted(path)) read(path, text.call()); });
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the data packs' functions", e);
        }
    }

    private static boolean wanted(String path) {
        return path.equals(TICK) || FUNCTION.matcher(path).matches();
    }

    private void read(String path, String text) {
        Matcher m = FUNCTION.matcher(path);
        if (m.matches()) {
            List<ParseResults<CommandSourceStack>> lines = text.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#"))
                    .map(l -> server.m_129892_().m_82094_().parse(l, source)).toList();
            for (ParseResults<CommandSourceStack> line : lines) {
                if (line.getException() == null) continue;
                System.err.println("[Functions] " + path + " left out: " + line.getException().getMessage());
                return;
            }
            functions.put(new ResourceLocation(m.group(1), m.group(2)), lines);
        } else {
            for (JsonElement id : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("values")) ticking.add(new ResourceLocation(id.getAsString()));
        }
    }

    /** Runs the tick tag's functions, line by line; a line that fails (no entity found...) does not stop the rest. */
    public void tick() {
        for (ResourceLocation id : ticking) {
            for (ParseResults<CommandSourceStack> line : functions.getOrDefault(id, List.of())) {
                try {
                    server.m_129892_().m_82094_().execute(line);
                } catch (CommandSyntaxException | RuntimeException ignored) {
                    // as in a function: the failure is not told, and the next line runs
                }
            }
        }
    }
}
