package com.fenveto.unorigin.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Client-side cache of the active eye-overlay power per player. */
public class ClientEyeCache {

    private static final Map<UUID, String> ACTIVE = new HashMap<>();

    /** activeEyePower may be "" / null for no active overlay. */
    public static void put(UUID uuid, String activeEyePower) {
        if (uuid == null) return;
        // Null and empty both remove the entry, so the map never holds an empty string. get() then
        // returns "" for both cases and for a null uuid.
        if (activeEyePower == null || activeEyePower.isEmpty()) ACTIVE.remove(uuid);
        else ACTIVE.put(uuid, activeEyePower);
    }

    /** The active eye power, or "" if none noted. */
    public static String get(UUID uuid) {
        return ACTIVE.getOrDefault(uuid, "");
    }

    public static void clearAll() { ACTIVE.clear(); }
}
