/*
 * Each test drives the host or a second client through console lines and then checks one of three
 * things: the printed render summary, the pixels of a saved frame, or client-side caches. Helpers
 * read the vertex count from a render line and the RGB value of a frame pixel. Most tests end by
 * removing the powers, tags, entities and players they added, because every test in the class
 * shares one console.
 */
package com.fenveto.unorigin.client;

import static org.junit.jupiter.api.Assertions.*;

import com.fenveto.unorigin.ConsoleJobs;
import com.fenveto.unorigin.entity.BarrierEntity;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import net.minecraft.world.entity.Entity;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** JOBS.md G1, G3-G5, G14-G23: HUD overlays, packets to the client, layers, renderers and input handlers. */
class ClientRenderJobsTest extends ConsoleJobs {

    /**
     * Takes the first number written as (N vertices) in the output and fails with the full output
     * when no render line is present.
     */
    private static int vertices(String out) {
        Matcher m = Pattern.compile("\\((\\d+) vertices\\)").matcher(out);
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }

    /** A saved frame's pixel as r, g, b. */
    private static int[] pixel(String file, int x, int y) throws IOException {
        // getRGB returns packed ARGB, and the shifts take out its three colour bytes, so
        // 0xFFB82626 gives {0xB8, 0x26, 0x26}.
        int c = ImageIO.read(new File(file)).getRGB(x, y);
        return new int[] {c >> 16 & 255, c >> 8 & 255, c & 255};
    }

    @Test
    void g1RpgHudDrawnOnlyInNewMode() throws IOException {
        player("Dev").m_21153_(20); // other tests here may have hurt Dev
        // {A} creates the aura objective and gives the host 100 aura before the HUD mode is
        // switched.
        String out = run("{A} ; /unorigin hud new ; w20 ; render hud.png");
        assertTrue(out.contains(" / 20 | 20 / 20"), out); // health and hunger bars
        // the HP bar's fill (0xB82626) shows through the transparent front layer, and its width follows HP
        assertArrayEquals(new int[] {0xB8, 0x26, 0x26}, pixel("hud.png", 185, 33));
        // Eight damage leaves 12 of 20 HP. The point at x 90 keeps the fill colour, while the
        // point at x 185, filled at full health, now shows the darker colour, which shows the fill
        // getting shorter.
        run("/damage Dev 8 ; w20 ; render hud2.png");
        assertArrayEquals(new int[] {0xB8, 0x26, 0x26}, pixel("hud2.png", 90, 33));
        assertArrayEquals(new int[] {0x3A, 0x1A, 0x1B}, pixel("hud2.png", 185, 33));
        out = run("/unorigin hud classic ; w20 ; render c.png ; /unorigin hud new ; w20");
        // In classic mode no " / 20" bar text is printed, which shows the new HUD is no longer
        // drawn.
        assertFalse(out.contains(" / 20"), out);
    }

    @Test
    void g2BeamHudDrawsBeamsFromTheCornersToTheCrosshair() throws IOException {
        // Frame pixels are read before the key line is sent again and the power removed, so the
        // beam is still present in the saved frame.
        run("/superpower set un_origin:lightning ; key un_origin:lightning beam ; w2 ; render beam.png");
        int[] left = pixel("beam.png", 130, 180), below = pixel("beam.png", 213, 200);
        run("key un_origin:lightning beam ; /superpower remove un_origin:lightning");
        // The point left of the crosshair must be strongly blue and weakly red, while the point
        // straight below it must not match that colour.
        assertTrue(left[2] > 200 && left[0] < 150, "beam colour " + left[0] + "," + left[2]);
        assertTrue(below[2] < 200 || below[0] > 150, "no beam straight below the crosshair");
    }

    @Test
    void g24OwnerAuraVariableTintsWithTheOwnersColour() {
        run("powers ; press Style ; powers ; press Color ; powers ; press Random ; press Apply ; close ; w2");
        var json = new com.google.gson.JsonObject();
        json.addProperty("default", "#123456");
        // The variable is parsed with a default of #123456, so a match with the cached colour
        // shows the owner's colour was used rather than the default.
        var variable = net.threetag.palladium.client.dynamictexture.DynamicTextureManager.VARIABLE_SERIALIZERS
                .get(new net.minecraft.resources.ResourceLocation("un_origin", "owner_aura")).parse(json);
        int colour = ClientSettingsCache.getColor(player("Dev").m_20148_());
        // The random colour set through the style tab must be in the client cache, meaning the
        // cache value is not -1.
        assertNotEquals(-1, colour);
        assertEquals(colour, variable.get(net.threetag.palladium.util.context.DataContext.forEntity(player("Dev"))));
    }

    @Test
    void g3SneakStripForTimeManipulation() {
        String out = run("{P time_manipulation} ; +has.time_manipulation ; w10 ; sneak on ; render s.png ; sneak off");
        assertTrue(out.contains("[Sneak] | Decelerate | Ally Rewind | Recall"), out);
        run("/superpower remove un_origin:time_manipulation Dev ; -has.time_manipulation ; -active.time_manipulation");
    }

    @Test
    void g4AuraScopeAfterDetach() {
        // Latching starts one tick after detaching. The scope then shows the zombie with an
        // Unknown reading.
        String out = run("{A} ; +has.aura_shred ; {Z} ; +aura_shred_detach ; w1 ; +aura_shred_latch ; w20 ; render scope.png");
        assertTrue(out.contains("text: entity.minecraft.zombie | Unknown"), out);
        run("-has.aura_shred ; -aura_shred_latch ; /kill @e[type=minecraft:zombie] ; w1");
    }

    @Test
    void g5FlashReachesAlex() throws IOException {
        // The host faces the second player, fires the burst and waits one tick, and then only the
        // second player renders a frame.
        run("/tp Dev 0 64 0 ; look 0 0 ; {Alex} ; +illumination_flash_burst ; w1 ; as Alex render flash.png");
        int[] c = pixel("flash.png", 100, 40);
        assertTrue(c[0] > 230 && c[1] > 230 && c[2] > 230, "white flash over the HUD");
        run("/effect clear Alex ; leave Alex");
        IlluminationFlashOverlay.trigger(0); // the console's clients share one JVM, so the flash would cover Dev's frames too
    }

    @Test
    void g14EyeGlowAndGearsLayers() {
        // The host's vertex count before any power layer is the baseline, and the count after the
        // power is granted must be larger.
        int before = vertices(run("/tp Dev 0 64 0 ; render"));
        String out = run("{P time_manipulation} ; +has.time_manipulation ; w10 ; render e.png");
        assertTrue(vertices(out) > before, out);
        assertEquals("time_manipulation", ClientEyeCache.get(player("Dev").m_20148_()));
        run("/superpower remove un_origin:time_manipulation Dev ; -has.time_manipulation ; -active.time_manipulation ; w10");
    }

    @Test
    void g15PowerBodyLayers() {
        int before = vertices(run("/tp Dev 0 64 0 ; render"));
        // Both power renders are compared with the same baseline taken before either power was
        // set.
        assertTrue(vertices(run("{S arachnid} ; key un_origin:arachnid legs_attack ; render l.png")) > before);
        assertTrue(vertices(run("{S hand_blade} ; render b.png")) > before);
        run("/superpower remove un_origin:hand_blade Dev");
    }

    @Test
    void g16PredatorFocusAndMarker() {
        // The lock runs first, then the rush, then focus and transform. The output must show the
        // lock message, the zombie as the marked target and a halved field of view.
        String out = run("{P predator} ; {Z} ; +do_predator_lock ; w1 ; +do_predator_rush ; w10 ; +predator_focus ; +predator_trans ; w20 ; render p.png");
        assertTrue(out.contains("Target locked"), out);
        assertTrue(out.contains("entity.minecraft.zombie") && out.contains("fov x0.5"), out);
        run("-predator_focus ; -predator_trans ; -active.predator ; /superpower remove un_origin:predator Dev ; /kill @e[type=minecraft:zombie] ; w20");
    }

    @Test
    void g17CloakedDevNotDrawnForAlex() {
        String out = run("/tp Dev 0 64 0 ; {A} ; {P invisibility} ; {Z} ; +invis_cloaked ; w40 ; {Alex} ; w1 ; as Alex render c.png");
        // The second player's entity list must exist and must not include the host, either as the
        // first entry or later in the list.
        assertTrue(out.contains("entities [") && !out.contains("entities [Dev") && !out.contains(", Dev"), out);
        run("-invis_cloaked ; -active.invisibility ; /superpower remove un_origin:invisibility Dev ; /kill @e[type=minecraft:zombie] ; leave Alex ; w1");
    }

    @Test
    void g18DisorientedInvertsMovement() {
        // Facing yaw 0 and moving forward would increase z, so ending at a negative z from 0 shows
        // the movement was inverted.
        run("/tp Dev 0 64 0 ; look 0 0 ; /effect give Dev un_origin:disoriented 10 ; move 1 0 ; w5 ; move 0 0");
        assertTrue(player("Dev").m_20189_() < 0, "walked backwards: z " + player("Dev").m_20189_());
        run("/effect clear Dev ; /tp Dev 0 64 0");
    }

    @Test
    void g19AndG20BarrierDrawnAndPunchedFromInside() {
        // The barrier is rendered once undamaged and once after taking 20 damage, and both the
        // deploy message and the barrier entity must appear.
        String out = run("/tp Dev 0 64 0 ; {A} ; {P barrier} ; +barrier_deploy_trigger ; w1 ; render b.png ; /damage @u:barrier 20 ; render b2.png");
        assertTrue(out.contains("Barrier deployed") && out.contains("entity.un_origin.barrier"), out);
        // Takes the first BarrierEntity for which m_6084_ is true from the host's overworld. The
        // later HP reads use this same object.
        BarrierEntity barrier = (BarrierEntity) console.host.overworld().entities().stream()
                .filter(e -> e instanceof BarrierEntity && e.m_6084_()).findFirst().orElseThrow();
        float hp = barrier.getHp();
        run("w5 ; swing ; w1");
        // Swinging from inside must lower the barrier's HP below the value read before the swing.
        assertTrue(barrier.getHp() < hp, "punched: " + hp + " -> " + barrier.getHp());
        run("/kill @u:barrier ; -active.barrier ; /superpower remove un_origin:barrier Dev ; w1");
    }

    @Test
    void g21EmptyHandScan() {
        // Holding air and using empties the hand, which is the case that requests an aura scan. A
        // zombie with no power reads as powerless.
        String out = run("/tp Dev 0 64 0 ; +gauging_aura_scope ; {Z} ; hold minecraft:air ; use");
        assertTrue(out.contains("[Scope] entity.minecraft.zombie reads as powerless."), out);
        run("-gauging_aura_scope ; /kill @e[type=minecraft:zombie] ; w1");
    }

    @Test
    void g22AndG23NpcAndProjectileRenderers() {
        String out = run("/tp Dev 0 64 0 ; /summon un_origin:agent 0 64 4 ; /summon un_origin:valerie 2 64 4 ; /unorigin school principal agwin ; render n.png");
        assertTrue(out.contains("entity.un_origin.agent") && out.contains("entity.un_origin.valerie") && out.contains("entity.un_origin.principal"), out);
        out = run("/summon un_origin:crescent 0 65 3 ; /summon un_origin:arcane_bolt 1 65 3 ; render fx.png");
        assertTrue(out.contains("entity.un_origin.crescent") && out.contains("entity.un_origin.arcane_bolt"), out);
        // Calls m_146870_ on every entity except players and then waits one tick, so later tests
        // start without these NPCs and projectiles.
        for (Entity e : console.host.overworld().entities()) if (!(e instanceof ServerPlayer)) e.m_146870_();
        run("w1");
    }
}
