/*
 * Each test opens a client screen through console lines, presses its buttons by label, and checks
 * the printed screen dump, scoreboard rows, saved player settings or client-side static state.
 * Presses act on the screen that is currently open, so the order of the lines matters. For a
 * setting that has to persist across runs, one test starts separate console processes in a
 * temporary directory through startConsole.
 */
package com.fenveto.unorigin.client;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.settings.PlayerSettings;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.fml.loading.Console;

import org.junit.jupiter.api.Test;

/**
 * JOBS.md G6-G13: the dialogue, the powers menu tabs, the customization screen and its inventory button.
 * PowersScreenWidgetsMixin (which refreshes the tabs' widgets each frame) is not applied here, so after a
 * tab press the menu is opened again (`powers`), which rebuilds it on the chosen tab.
 */
class ClientScreenJobsTest extends ConsoleJobs {

    @Test
    void g6DialogueYesEnrols() {
        // Dumps the screen both before and after the 200-tick wait, then answers Yes.
        String out = run("/unorigin school principal wellston ; use @u:principal ; screen ; w200 ; screen ; press Yes");
        assertTrue(out.contains("* screen LeilahScreen \"Principal"), out);
        assertTrue(out.contains("[Yes] Button") && out.contains("[No] Button"), out);
        assertTrue(out.contains("You have enrolled at Wellston."), out);
        assertTrue(hasTag("Dev", "un_origin.school.wellston"));
    }

    @Test
    void g6DialogueNoDeclines() {
        String out = run("{Alex} ; /unorigin school principal agwin ; as Alex use @u:principal ; w200 ; as Alex press No");
        assertTrue(out.contains("You decline to enroll at"), out);
        // Declining must leave the second player without any school tag at all, not only without
        // Agwin's.
        assertFalse(player("Alex").m_19880_().stream().anyMatch(t -> t.startsWith("un_origin.school.")));
        run("leave Alex");
    }

    @Test
    void g7PowersMenuRedesign() {
        String out = run("{S tremor} ; powers ; screen ; press Style ; powers ; render menu.png ; close");
        assertTrue(out.contains("* screen PowersScreen") && out.contains("power tab un_origin:tremor"), out);
        assertTrue(out.contains("[Info] StyledButton") && out.contains("[Stats] StyledButton"), out);
        assertTrue(out.contains("text: ") && out.contains("Color | Eyes | HUD"), out);
        assertEquals(1, PowerMenuState.tab);
    }

    @Test
    void g8StatsTabTrains() {
        // Gives the host 5 stat points and 3 ability points before the Stats tab is opened.
        run("/unorigin potential power 3 ; {O stat_pts} ; /scoreboard players set Dev un_origin.stat_pts 5 ; "
                + "{O ability_pts} ; /scoreboard players set Dev un_origin.ability_pts 3 ; powers ; press Stats ; powers");
        run("press +");
        // Pressing + spends one stat point (5 to 4), and pressing - refunds it (4 to 5).
        assertEquals(4, score("Dev", "un_origin.stat_pts"));
        run("press -");
        assertEquals(5, score("Dev", "un_origin.stat_pts"));
        run("press Buy ; close");
        // Buying spends one ability point, from 3 to 2.
        assertEquals(2, score("Dev", "un_origin.ability_pts"));
    }

    @Test
    void g9StyleTabColourAndEyes() {
        run("powers ; press Style ; powers ; press Color ; powers ; press Random ; press Apply");
        // The applied colour is read back from the player's saved settings compound, stored under
        // PlayerSettings.TAG_KEY.
        CompoundTag saved = player("Dev").getPersistentData().m_128469_(PlayerSettings.TAG_KEY);
        assertNotEquals(-1, saved.m_128451_("AuraColor"));
        int style = saved.m_128451_("EyeStyle");
        run("press Eyes ; powers ; press Style: ; press Apply ; render eyes.png ; close");
        // Each press of Style: moves the eye style on by one, wrapping at 3, so a saved style of 2
        // becomes 0.
        assertEquals((style + 1) % 3, player("Dev").getPersistentData().m_128469_(PlayerSettings.TAG_KEY).m_128451_("EyeStyle"));
        // The client cache must hold the same colour that was saved on the server.
        assertEquals(saved.m_128451_("AuraColor"), ClientSettingsCache.getColor(player("Dev").m_20148_()));
    }

    @Test
    void g10StyleTabHudLayout() throws Exception {
        run("powers ; press Style ; powers ; press HUD ; powers ; press TR ; press Apply ; render h.png ; close");
        // Choosing TR and applying it sets the HUD anchor to 1.
        assertEquals(1, ClientHudConfig.hudAnchor());
        Files.delete(Path.of("config", "un_origin-client.json")); // other test classes draw the HUD at its default place
        // The same job in a fresh directory, then a restart there: the second console shows TR chosen.
        Path dir = Files.createTempDirectory("g10");
        // This is the shared prefix of presses that reaches the HUD tab. The first run appends the
        // choice, and the second appends only a screen dump.
        String hud = "powers\npress Style\npowers\npress HUD\npowers\n";
        // The first process chooses TR and applies it in the temporary directory, so that
        // directory holds the saved choice.
        startConsole(dir, hud + "press TR\npress Apply\n");
        String out = startConsole(dir, hud + "screen\n");
        // Double brackets mark the selected choice, so [[TR]] shows the restarted console loaded
        // TR from the directory.
        assertTrue(out.contains("[[TR]] StyledButton"), out);
    }

    @Test
    void g10ResetShowsTheHudDefaults() {
        String out = run("powers ; press Style ; powers ; press HUD ; powers ; press TR ; press HUD: ; press Reset ; screen ; close");
        // After Reset, TL is the selected choice again, TR is unselected, and the scale slider is
        // back at 100%.
        assertTrue(out.contains("[[TL]] StyledButton") && out.contains("[TR] StyledButton"), out);
        assertTrue(out.contains("[HUD: 100%] EHudSlider"), out);
    }

    /** Runs the README's console in its own process in this directory; returns what it printed. */
    private static String startConsole(Path dir, String lines) throws Exception {
        // Starts the same java binary with the test's classpath and Console as the main class,
        // working in dir, with its error output merged into its standard output.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), Console.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
        // Writes all the lines and then closes the child's input, so it reaches end of input.
        // readAllBytes returns only once the child closes its output.
        try (var in = p.getOutputStream()) { in.write(lines.getBytes(StandardCharsets.UTF_8)); }
        return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void g13InventoryButtonOpensCustomization() {
        String out = run("inventory ; screen ; press Customize ; screen ; close");
        assertTrue(out.contains("[Customize] ImageButton"), out);
        assertTrue(out.contains("* screen CustomizationScreen"), out);
        assertTrue(out.contains("[Color] Button") && out.contains("[Eyes] Button") && out.contains("[Apply] Button"), out);
    }

    @Test
    void aliasFieldKeepsSixteenAndHexNeedsSixDigits() {
        // Twenty letters are typed, and only the first sixteen are kept.
        run("powers ; press Style ; powers ; press Color ; powers ; press alias ; type ABCDEFGHIJKLMNOPQRST");
        assertEquals("ABCDEFGHIJKLMNOP", StyleEmbed.aliasValue);
        int red = StyleEmbed.red;
        // A two-digit hex value leaves red unchanged, so only a complete six-digit value is
        // applied.
        run("press hex ; type #3A");
        assertEquals(red, StyleEmbed.red); // partial hex is not parsed
        run("close");
    }

    @Test
    void unknownHudModeIsRefused() {
        assertTrue(run("/unorigin hud sideways").contains("Use: new, classic, or toggle."));
    }
}
