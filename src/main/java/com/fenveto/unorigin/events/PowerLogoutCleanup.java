package com.fenveto.unorigin.events;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Master <b>mid-ability logout</b> cleanup. If a player disconnects while an
 * ability is running, state tags, one-shot triggers and timer tags are removed and
 * the invisibility flag is cleared so nothing persists across sessions.
 *
 * <p>This is one handler covering the whole power system rather than duplicating a
 * cleanup block in every event file — new abilities get reset by adding their tag
 * to {@link #MODE_TAGS} or their prefix to the pattern below.</p>
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PowerLogoutCleanup {

    /** Boolean mode/state tags that must not survive a relog. */
    private static final String[] MODE_TAGS = {
            "un_origin.bm.dual", "un_origin.bm.great",
            "un_origin.invis_cloaked", "un_origin.invis_shared",
            "un_origin.stone_immovable", "un_origin.stone_harden",
            "un_origin.aura_shred_combat", "un_origin.aura_shred_redemption",
            "un_origin.tempest_flight_active",
            "un_origin.scaling_applied", "un_origin.heal_target_set",
            "un_origin.external_heal_active",
            "un_origin.tk.orbit", "un_origin.tk_pressure_active",
            "un_origin.in_nxgen",
    };

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 1) Strip every active-ability / latched-trigger / timer tag.
        List<String> toRemove = new ArrayList<>();
        // Tags are collected first and removed afterwards, because removing from the set being
        // iterated can throw ConcurrentModificationException.
        for (String tag : player.m_19880_()) {
            // The "_trigger" match has no prefix check, so it also strips trigger tags from any
            // other namespace.
            if (tag.startsWith("un_origin.active.")
                    || tag.endsWith("_trigger")
                    || tag.equals("un_origin.invis_drain_tick")) {
                toRemove.add(tag);
            }
        }
        for (String tag : toRemove) player.m_20137_(tag);

        // 2) Strip persistent mode/state tags.
        for (String tag : MODE_TAGS) player.m_20137_(tag);

        // 3) Clear the invisibility flag.
        player.m_6842_(false);
    }
}
