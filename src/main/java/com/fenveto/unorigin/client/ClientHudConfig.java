/*
 * Keeps the HUD scale, menu scale, HUD corner and HUD offsets in static fields and saves them as a
 * pretty-printed JSON object in the Forge config directory. Every public getter and set first
 * calls load, which reads the file at most once per run. set then clamps the new values and
 * rewrites the whole file.
 */
package com.fenveto.unorigin.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/** Client-only persistent UI knobs: the HUD overlay scale and position and
 *  the menu scale. Scales are stored as percentages (100 = default). Written to
 *  config/un_origin-client.json so they survive restarts. */
public class ClientHudConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static boolean loaded = false;
    private static int hudScalePct = 100;
    private static int menuScalePct = 100;
    // HUD overlay position: corner anchor (0-3) + pixel offsets from that corner.
    private static int anchor = 0;
    private static int offX = 8;
    private static int offY = 8;

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("un_origin-client.json");
    }

    private static void load() {
        if (loaded) return;
        // The flag is set before reading, so a missing, empty or unreadable file is not retried
        // and the defaults stay. An exception after some keys were read keeps those keys and skips
        // the clamp.
        loaded = true;
        try {
            Path p = file();
            if (!Files.exists(p)) return;
            JsonObject o = GSON.fromJson(Files.readString(p), JsonObject.class);
            if (o == null) return;
            if (o.has("hudScalePct")) hudScalePct = o.get("hudScalePct").getAsInt();
            if (o.has("menuScalePct")) menuScalePct = o.get("menuScalePct").getAsInt();
            if (o.has("anchor")) anchor = o.get("anchor").getAsInt();
            if (o.has("offX")) offX = o.get("offX").getAsInt();
            if (o.has("offY")) offY = o.get("offY").getAsInt();
            clampAll();
        } catch (Exception ignored) {}
    }

    private static void clampAll() {
        // Out-of-range values are pulled to the nearest bound. For example, a HUD scale of 200
        // becomes 150, which hudScale returns as 1.5.
        hudScalePct = Math.max(50, Math.min(150, hudScalePct));
        menuScalePct = Math.max(60, Math.min(140, menuScalePct));
        anchor = Math.max(0, Math.min(3, anchor));
        offX = Math.max(0, Math.min(600, offX));
        offY = Math.max(0, Math.min(600, offY));
    }

    public static void set(int hudPct, int menuPct, int anchorIn, int offXIn, int offYIn) {
        // Loading first matters here. Without it, the next getter would run the lazy load and
        // replace the values just set with the file's values.
        load();
        hudScalePct = hudPct;
        menuScalePct = menuPct;
        anchor = anchorIn;
        offX = offXIn;
        offY = offYIn;
        clampAll();
        save();
    }

    private static void save() {
        try {
            JsonObject o = new JsonObject();
            o.addProperty("hudScalePct", hudScalePct);
            o.addProperty("menuScalePct", menuScalePct);
            o.addProperty("anchor", anchor);
            o.addProperty("offX", offX);
            o.addProperty("offY", offY);
            // Write failures are ignored, so the new values still apply for this run but are lost
            // on restart.
            Files.writeString(file(), GSON.toJson(o));
        } catch (IOException ignored) {}
    }

    /** HUD overlay scale multiplier. */
    public static float hudScale() { load(); return hudScalePct / 100f; }

    /** Menu scale multiplier. */
    public static float menuScale() { load(); return menuScalePct / 100f; }

    public static int hudScalePct() { load(); return hudScalePct; }

    public static int menuScalePct() { load(); return menuScalePct; }

    /** Corner anchor, 0-3. */
    public static int hudAnchor() { load(); return anchor; }
    public static int hudOffX() { load(); return offX; }
    public static int hudOffY() { load(); return offY; }
}
