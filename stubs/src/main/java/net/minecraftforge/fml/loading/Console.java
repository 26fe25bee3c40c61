// Stand-in console: loads the mod, starts the integrated server and runs console lines from stdin (or a test) as players.
package net.minecraftforge.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Lines: '/command' as the current player; join/leave/as/wait; player input (PlayerInput); screens and render
 * (ScreenVerbs). Console.start() gives the same console to tests: run(line) returns what the line printed.
 */
public class Console {
    public final IntegratedServer host;
    public final ClientRunner client;
    private final Transcript transcript;
    private final Map<String, Screen> screens = new HashMap<>();
    private ServerPlayer current;

    private Console(IntegratedServer host, Transcript transcript) {
        this.host = host;
        this.transcript = transcript;
        this.client = new ClientRunner(host);
        SimpleChannel.clientPlayer = () -> client.player;
        switchTo(host.player("Dev"));
    }

    /** Loads the mod as the client (with its integrated server), starts the server and logs in Dev. */
    public static Console start() {
        Transcript transcript = Transcript.install();
        FMLEnvironment.dist = Dist.CLIENT;
        ModLoader.load();
        return new Console(IntegratedServer.start(), transcript);
    }

    public static void main(String[] args) throws IOException {
        Console console = start();
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (echo && !line.isBlank()) System.out.println("> " + line);
            console.run(line);
        }
    }

    public MinecraftServer server() {
        return host.server;
    }

    /** The player the console's lines act as. */
    public ServerPlayer player() {
        return current;
    }

    /** Runs a line (or several joined by " ; ") as the current player; returns what it printed. */
    public String run(String line) {
        int start = transcript.text().length();
        for (String part : line.split(" ; ")) {
            try {
                runOne(part.trim());
            } catch (RuntimeException | LinkageError e) {
                System.out.println("! " + e);
                for (StackTraceElement s : e.getStackTrace()) {
                    if (s.getClassName().startsWith("com.fenveto")) { System.out.println("!   at " + s); break; }
                }
            }
        }
        System.out.flush();
        return transcript.text().substring(start);
    }

    private void runOne(String line) {
        try {
            runLine(line);
            SimpleChannel.handleSent();   // the server takes what the line's calls sent once they have returned
        } finally {
            client.follow(current);
        }
    }

    private void runLine(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        if (line.startsWith("/")) {
            if (current == null) throw new IllegalStateException("no player is logged in");
            server().m_129892_().m_230957_(current.m_20203_(), line.substring(1));
            return;
        }
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        switch (w[0]) {
            case "join" -> join(rest);
            case "leave" -> leave(rest);
            case "as" -> as(rest);
            case "wait" -> { for (int i = Integer.parseInt(rest); i > 0; i--) tick(); }
            case "inventory", "powers", "screen", "press", "type", "close", "render" -> ScreenVerbs.run(this, w[0], rest);
            default -> PlayerInput.run(this, w[0], rest);
        }
    }

    /** One game tick: the server (first taking what the client sent), then the client; the other players' open screens tick too, each on its own player's client. */
    public void tick() {
        SimpleChannel.handleSent();
        host.tick();
        client.tick();
        Screen own = client.mc.f_91080_;
        screens.replaceAll((name, screen) -> {
            if (screen == null || current != null && name.equals(current.m_6302_())) return screen;
            client.follow(host.player(name));
            client.mc.f_91080_ = screen;
            screen.m_86600_();
            return client.mc.f_91080_;   // null when it closed itself
        });
        client.follow(current);
        client.mc.f_91080_ = own;
    }

    private void join(String name) {
        if (name.isEmpty()) throw new IllegalArgumentException("join <name>");
        if (host.player(name) != null) { System.out.println("* " + name + " is already here"); return; }
        host.login(name, false);
        if (current == null) switchTo(host.player(name));
    }

    private void leave(String name) {
        ServerPlayer p = named(name);
        screens.remove(p.m_6302_());
        host.logout(p);
        if (p == current) {
            current = null;
            switchTo(host.player("Dev") != null ? host.player("Dev")
                    : server().m_6846_().m_11314_().stream().findFirst().orElse(null));
        }
    }

    /** 'as <name> <line>': the line runs as that player (the client follows them meanwhile). */
    private void as(String rest) {
        String[] w = rest.split("\\s+", 2);
        if (w.length < 2) throw new IllegalArgumentException("as <name> <line>");
        ServerPlayer before = current;
        switchTo(named(w[0]));
        try {
            runOne(w[1].trim());
        } finally {
            switchTo(before != null && !before.m_213877_() ? before : current);
        }
    }

    /** Makes this player the current one; each player keeps their own open screen. */
    void switchTo(ServerPlayer p) {
        if (current != null) screens.put(current.m_6302_(), client.mc.f_91080_);
        current = p;
        client.follow(p);
        client.mc.f_91080_ = p == null ? null : screens.get(p.m_6302_());
        SimpleChannel.deliverPending(p);
    }

    /** The logged-in player with this name. */
    ServerPlayer named(String name) {
        ServerPlayer p = host.player(name);
        if (p == null) throw new IllegalArgumentException("No player named " + name);
        return p;
    }
}
