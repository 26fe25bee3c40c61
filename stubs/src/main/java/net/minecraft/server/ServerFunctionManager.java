// Stand-in for Minecraft's ServerFunctionManager: the data packs' functions and the minecraft:tick function tag, run each tick.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads data/<namespace>/functions/<path>.mcfunction (a command a line; blank lines and # comments skipped) and the
 * function ids listed in data/minecraft/tags/functions/tick.json, from every data root on the classpath.
 */
public class ServerFunctionManager {
    private static final Pattern FUNCTION = Pattern.compile("data/([a-z0-9_.-]+)/functions/([a-z0-9_./-]+)\\.mcfunction");
    private static final String TICK = "data/minecraft/tags/functions/tick.json";

    private final MinecraftServer server;
    private final Map<ResourceLocation, List<String>> functions = new HashMap<>();
    private final List<ResourceLocation> ticking = new ArrayList<>();

    public ServerFunctionManager(MinecraftServer server) {
        this.server = server;
        try {
            for (URL url : Collections.list(ServerFunctionManager.class.getClassLoader().getResources("data"))) {
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (wanted(entry.getName())) read(entry.getName(), new String(jar.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
                        }
                    }
                } else {
                    Path data = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(data)) {
                        for (Path file : (Iterable<Path>) files::iterator) {
                            String path = "data/" + data.relativize(file).toString().replace('\\', '/');
                            if (wanted(path)) read(path, Files.readString(file));
                        }
                    }
                }
            }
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
            functions.put(new ResourceLocation(m.group(1), m.group(2)),
                    text.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).toList());
        } else {
            for (JsonElement id : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("values")) ticking.add(new ResourceLocation(id.getAsString()));
        }
    }

    /** Runs the tick tag's functions, every line as the server (permission level 2, output suppressed); a failing line is skipped. */
    public void tick() {
        CommandSourceStack source = server.m_129893_().m_81325_(2).m_81324_();
        for (ResourceLocation id : ticking) {
            for (String line : functions.getOrDefault(id, List.of())) server.m_129892_().m_230957_(source, line);
        }
    }
}
