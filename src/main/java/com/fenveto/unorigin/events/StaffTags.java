/*
 * Picks a coloured chat prefix for a player by comparing the account UUID with one fixed owner id
 * and a fixed set of tester ids. badge tests the owner first, so an id listed in both groups gets
 * the owner badge. withBadge places that prefix in front of a chat line.
 */
package com.fenveto.unorigin.events;

import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.player.Player;

/**
 * Role badges shown in chat for the project owner and playtesters,
 * chosen by the player's account UUID.
 */
public class StaffTags {

    private static final UUID OWNER = UUID.fromString("55f47423-0e3d-422f-8428-ebaf065491d4");
    /**
     * Set.of gives an immutable set, so this list changes only here.
     */
    private static final Set<UUID> TESTERS = Set.of(
            UUID.fromString("7374c6fc-e64a-4a9d-ad61-47f5c62ee73c"),
            UUID.fromString("f3f97720-e4da-4ae7-805f-4187813aabd8"),
            UUID.fromString("57a8a15c-7421-4f6f-a4d2-7f7f0155e063")
    );

    private static final int OWNER_COLOR = 0x26FF81;   // green
    private static final int TESTER_COLOR = 0xA229D6;  // violet

    public static boolean isOwner(Player p) {
        return OWNER.equals(p.m_20148_());
    }

    public static boolean isTester(Player p) {
        return TESTERS.contains(p.m_20148_());
    }

    public static boolean has(Player p) {
        return isOwner(p) || isTester(p);
    }

    /**
     * Returns a new literal component styled with only a text colour, or null when the player has
     * neither role.
     */
    public static MutableComponent badge(Player p) {
        if (isOwner(p))
            return Component.m_237113_("[Owner] ").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(OWNER_COLOR)));
        if (isTester(p))
            return Component.m_237113_("[Tester] ").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(TESTER_COLOR)));
        return null;
    }

    /** Prefix a chat line with the badge for this player (no-op if they have none). */
    public static Component withBadge(Player p, Component tail) {
        MutableComponent b = badge(p);
        if (b == null) return tail;
        // An empty component holds the badge and then the tail. A tester's line therefore reads
        // "[Tester] " in violet, followed by the tail.
        return Component.m_237119_().m_7220_(b).m_7220_(tail);
    }
}
