package com.fenveto.unorigin.settings;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.joml.Vector3f;

/** Per-player aura colour (0xRRGGBB). */
public class AuraColor {

    /** Dark projectile / trail colour for Aura Manipulation. */
    public static final int AM_DARK = 0x26262C;
    /** {@link #AM_DARK} as a 0..1 RGB vector for dust particles. */
    public static final Vector3f AM_DARK_DUST = new Vector3f(0.149F, 0.149F, 0.173F);

    /** Projectile / trail colour for this entity (RGB). */
    public static int projectileColor(Entity user) {
        // Anything that is not a ServerPlayer always gets white (0xFFFFFF).
        if (!(user instanceof ServerPlayer sp)) return 0xFFFFFF;
        // The aura-manipulation tag overrides any picked colour, so such players always draw
        // AM_DARK.
        if (sp.m_19880_().contains("un_origin.has.aura_manipulation")) return AM_DARK;
        CompoundTag forge = sp.getPersistentData();
        if (!forge.m_128441_(PlayerSettings.TAG_KEY)) return 0xFFFFFF;
        int c = forge.m_128469_(PlayerSettings.TAG_KEY).m_128451_("AuraColor");
        // -1 is the unset sentinel and maps to white. The mask drops any bits above the 24-bit RGB
        // value.
        return c == -1 ? 0xFFFFFF : (c & 0xFFFFFF);
    }

    /**
     * Secondary colour (RGB): the player-picked "EyeColor"; falls back to the
     * primary aura colour when it is unset (-1) or zero.
     */
    public static int secondaryColor(Entity user) {
        if (user instanceof ServerPlayer sp) {
            CompoundTag forge = sp.getPersistentData();
            if (forge.m_128441_(PlayerSettings.TAG_KEY)) {
                int c = forge.m_128469_(PlayerSettings.TAG_KEY).m_128451_("EyeColor");
                // Zero counts as unset here too, so a black eye colour never shows. EyeColor is
                // checked before the aura-manipulation override, so a picked eye colour wins even
                // for those players.
                if (c != -1 && c != 0) return c & 0xFFFFFF;
            }
        }
        return projectileColor(user);
    }

    /** Projectile / trail colour as a 0..1 RGB vector for dust particles. */
    public static Vector3f dust(Entity user, Vector3f def) {
        // Unlike projectileColor, the unset and non-player cases return the caller's default
        // instead of white.
        if (!(user instanceof ServerPlayer sp)) return def;
        // This returns the shared constant vector, so callers must not modify it.
        if (sp.m_19880_().contains("un_origin.has.aura_manipulation")) return AM_DARK_DUST;
        CompoundTag forge = sp.getPersistentData();
        if (!forge.m_128441_(PlayerSettings.TAG_KEY)) return def;
        int c = forge.m_128469_(PlayerSettings.TAG_KEY).m_128451_("AuraColor");
        if (c == -1) return def;
        // Each byte is divided by 255, e.g. 0x26262C gives (38, 38, 44) / 255 = (0.149, 0.149,
        // 0.173), which matches AM_DARK_DUST.
        return new Vector3f(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f);
    }
}
