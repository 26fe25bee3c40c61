/*
 * Maps player UUIDs to their settings tags and answers colour, alias and AM lookups from them.
 * When nothing is cached, the lookups return -1, an empty string or false.
 */
package com.fenveto.unorigin.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Client-side cache of character customizations.
 */
public class ClientSettingsCache {

    private static final Map<UUID, CompoundTag> SETTINGS = new HashMap<>();

    public static void put(UUID uuid, CompoundTag settings) {
        if (uuid == null) return;
        // A null tag is stored as an empty one, so getTag returns a tag rather than null for this
        // player.
        SETTINGS.put(uuid, settings != null ? settings : new CompoundTag());
    }

    public static int getColor(UUID uuid) {
        CompoundTag t = SETTINGS.get(uuid);
        // 99: any numeric tag type
        if (t != null && t.m_128425_("AuraColor", 99)) return t.m_128451_("AuraColor");
        // A stored colour of -1 cannot be told apart from no colour.
        return -1;
    }

    /** Player's eye colour (RGB int), or -1 if unset. */
    public static int getEyeColor(UUID uuid) {
        CompoundTag t = SETTINGS.get(uuid);
        if (t != null && t.m_128425_("EyeColor", 99)) return t.m_128451_("EyeColor");
        return -1;
    }

    public static String getAlias(UUID uuid) {
        CompoundTag t = SETTINGS.get(uuid);
        return t == null ? "" : t.m_128461_("Alias");
    }

    /** Full cached settings tag, or null. */
    public static CompoundTag getTag(UUID uuid) {
        // This is the cached tag itself, so changing it changes what the other lookups return.
        return SETTINGS.get(uuid);
    }

    public static boolean isAM(UUID uuid) {
        CompoundTag t = SETTINGS.get(uuid);
        return t != null && t.m_128471_("AM");
    }

    public static void clearAll() { SETTINGS.clear(); }
}
