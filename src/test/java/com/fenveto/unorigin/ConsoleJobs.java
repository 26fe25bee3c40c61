package com.fenveto.unorigin;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.fml.loading.Console;

import org.junit.jupiter.api.BeforeAll;

/**
 * Base of the job tests: the console started once per test class (each class runs in its own JVM),
 * and the shorthands of JOBS.md expanded into the console lines they stand for.
 */
public abstract class ConsoleJobs {

    protected static Console console;

    @BeforeAll
    static void startConsole() {
        if (console == null) console = Console.start();
    }

    /** Runs lines (each may hold several joined by " ; "), shorthands expanded; returns what they printed. */
    protected static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            for (String part : expand(line).split(" ; ")) out.append(console.run(part.trim()));
        }
        return out.toString();
    }

    static String expand(String line) {
        line = line.replaceAll("\\{C (\\w+) (\\d+)}", "+$1_charging ; wait $2 ; -$1_charging ; +$1_release ; wait 20")
                .replace("{W2}", "{Alex} ; as Alex use @u:principal ; wait 200 ; as Alex press Yes")
                .replace("{W}", "/unorigin school principal wellston ; use @u:principal ; wait 200 ; press Yes")
                .replace("{Alex}", "join Alex ; /tp Alex 0 64 3")
                .replace("{A}", "/scoreboard objectives add un_origin.aura dummy ; /scoreboard players set Dev un_origin.aura 100")
                .replaceAll("\\{P (\\w+)}", "/superpower set un_origin:$1 ; /tag Dev add un_origin.active.$1")
                .replaceAll("\\{S (\\w+)}", "/superpower set un_origin:$1")
                .replace("{Z}", "look 0 0 ; /summon minecraft:zombie 0 64 3 {NoAI:1b}")
                .replaceAll("\\{H (\\d+)}", "/damage Dev $1 minecraft:mob_attack by @Z")
                .replaceAll("\\{X (\\S+)}", "/damage $1 500 minecraft:player_attack by Dev")
                .replaceAll("\\{PL (\\d+)}", "/scoreboard players set Dev power_level $1")
                .replaceAll("\\{O (\\w+)}", "/scoreboard objectives add un_origin.$1 dummy")
                .replace("@Z", "@m:zombie");
        Matcher m = Pattern.compile("@[mu]:(\\w+)").matcher(line);
        line = m.replaceAll("@e[type=minecraft:$1|un_origin:$1,limit=1,sort=nearest]");
        StringBuilder out = new StringBuilder();
        for (String part : line.split(" ; ")) {
            part = part.trim();
            if (part.matches("[+-]\\S+")) {
                part = "/tag Dev " + (part.startsWith("+") ? "add" : "remove") + " un_origin." + part.substring(1);
            } else if (part.matches("w\\d+")) {
                part = "wait " + part.substring(1);
            }
            out.append(out.length() == 0 ? "" : " ; ").append(part);
        }
        return out.toString();
    }

    protected static ServerPlayer player(String name) {
        return console.host.player(name);
    }

    /** A player's score, or null when the objective does not exist. */
    protected static Integer score(String holder, String objective) {
        Objective o = console.server().m_129896_().m_83477_(objective);
        return o == null ? null : console.server().m_129896_().m_83471_(holder, o).m_83400_();
    }

    protected static boolean hasTag(String player, String tag) {
        return player(player).m_19880_().contains(tag);
    }

    /** Enrols Dev (made King)  and Alex at Wellston; Alex answers on his own screen. */
    protected static void enrolBoth() {
        if (!hasTag("Dev", "un_origin.school.wellston")) run("{W}");
        if (player("Alex") == null) run("{Alex}");
        if (!hasTag("Alex", "un_origin.school.wellston"))
            run("as Alex use @u:principal ; as Alex wait 200 ; as Alex press Yes");
        if (hasTag("Alex", "un_origin.king")) run("/damage Alex 100 minecraft:player_attack by Dev ; w20 ; leave Alex ; {Alex}");
    }

    /** The entities of a class within 40 blocks of Dev. */
    protected static <T extends Entity> List<T> near(Class<T> c) {
        return player("Dev").m_9236_().m_45976_(c, player("Dev").m_20191_().m_82400_(40));
    }
}
