package com.fenveto.unorigin.events;

import com.fenveto.unorigin.network.EventMusicPacket;
import com.fenveto.unorigin.network.UnOriginNetwork;
import com.fenveto.unorigin.school.TurfData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Decides, server-side and once per second, what dramatic track — if any —
 * every player should be hearing, and sends {@link EventMusicPacket} when it
 * changes. The loudest thing wins: an active CROWN MATCH fight beats a TURF WAR
 * beats silence.
 *
 * <p>Strictly client-cosmetic: it only flips which soundtrack layer plays.
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class MusicStateEvents {

    /** Music states carried by {@code EventMusicPacket}. */
    private static final int NONE = 0, TURF_WAR = 1, CROWN_MATCH = 2;

    /** Players within this range of a match fighter hear the match music. */
    private static final double MATCH_AUDIENCE_RANGE = 48.0;

    /** playerUuid -> last state sent (only ever re-sent on change). */
    private static final Map<UUID, Integer> LAST_SENT = new HashMap<>();

    /**
     * Checks run from highest to lowest priority; the first match wins.
     */
    private static int desiredFor(MinecraftServer server, ServerPlayer player) {
        // A fighter hears their own match wherever they are, with no range cap.
        if (MatchEvents.inMatch(player.m_20148_())) return CROWN_MATCH;

        // Players near an active fighter in the same level hear the match too.
        for (UUID fighter : MatchEvents.activeFighters()) {
            // Fighters who are offline or in another level are skipped. Levels are compared by
            // reference.
            ServerPlayer sp = server.m_6846_().m_11259_(fighter);
            if (sp == null || sp.m_9236_() != player.m_9236_()) continue;
            // Compared as squared distance: 48 × 48 = 2304.
            if (sp.m_20280_(player) <= MATCH_AUDIENCE_RANGE * MATCH_AUDIENCE_RANGE) {
                return CROWN_MATCH;
            }
        }
        // A war participant hears turf music wherever they are; others only inside the turf's
        // bounds.
        if (TurfWarEvents.isParticipant(player.m_20148_())) return TURF_WAR;

        String warTurf = TurfWarEvents.activeWarTurf();
        if (warTurf != null) {
            // A war turf name with no matching turf yields no turf music.
            TurfData.Turf turf = TurfData.get(server).byName(warTurf);
            if (turf != null && turf.contains(
                    player.m_9236_().m_46472_().m_135782_().toString(),
                    player.m_20185_(), player.m_20186_(), player.m_20189_())) return TURF_WAR;
        }
        return NONE;
    }

    private static void send(ServerPlayer player, int state) {
        UnOriginNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new EventMusicPacket(state));
    }

    /** Every 20 ticks, diff each player's desired state against the last one sent. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // The one-second cadence is tied to server ticks. A change shows up at most 20 ticks late.
        if (server == null || server.m_129921_() % 20 != 0) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            int want = desiredFor(server, player);
            Integer had = LAST_SENT.get(player.m_20148_());
            if (had != null && had == want) continue;
            if (want == NONE) {
                // "None" is never stored; a missing entry stands for it.
                LAST_SENT.remove(player.m_20148_());
            } else {
                LAST_SENT.put(player.m_20148_(), want);
            }
            send(player, want);
        }
    }

    /** Forget the player's last sent state on logout. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            LAST_SENT.remove(p.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The map is static and outlives a server run in the same process, so it is cleared at
        // both ends.
        LAST_SENT.clear();
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        LAST_SENT.clear();
    }
}
