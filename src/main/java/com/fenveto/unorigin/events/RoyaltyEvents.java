package com.fenveto.unorigin.events;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server-side hierarchy enforcement:
 * - King slain by a player → the killer becomes King, the old King becomes Jack
 * - King dies otherwise → the King becomes Jack and the throne is left empty
 * - King offline for 24h of game time → the King becomes Jack and the throne is left empty
 * - Empty throne → the strongest online player (power level above 0) becomes King
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RoyaltyEvents {

    /**
     * 24 h × 60 min × 60 s × 20 ticks per second = 1,728,000 ticks.
     */
    private static final long OFFLINE_GRACE_TICKS = 24 * 60 * 60 * 20L; // 24 hours of game ticks

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        MinecraftServer server = victim.m_20194_();
        if (server == null || !royaltyOn(server)) return;

        RoyaltyData data = RoyaltyData.get(server);

        // Check if the dying player is the King
        if (!victim.m_20148_().equals(data.kingId)) return;

        // Find the killer
        ServerPlayer killer = null;
        // A King who kills himself is treated like a death with no player killer, so the throne is
        // left empty.
        if (event.getSource().m_7639_() instanceof ServerPlayer sp && sp != victim) {
            killer = sp;
        }

        if (killer != null) {
            // Killer instantly becomes King
            String oldKingName = data.kingName;
            setKing(server, data, killer, true, victim);
            server.m_6846_().m_240416_(
                    Component.m_237113_("§6♛ " + killer.m_7755_().getString() + " has slain the King and seized the crown! "
                            + oldKingName + " is cast down to Jack."),
                    false);
        } else {
            // No player killer: the King drops to Jack and the throne is left vacant
            data.jackId   = data.kingId;
            data.jackName = data.kingName;
            data.kingId   = null;
            data.kingName = "";
            data.kingLogoutTime = -1;
            data.m_77762_();
            // Takes the King tag from the victim and gives him the Jack tag. Any previous Jack
            // loses that tag.
            applyTags(server, data);
            server.m_6846_().m_240416_(
                    Component.m_237113_("§6♛ The King has fallen. The throne lies empty."),
                    false);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        RoyaltyData data = RoyaltyData.get(server);
        if (player.m_20148_().equals(data.kingId)) {
            data.kingLogoutTime = server.m_129783_().m_46467_();
            data.m_77762_();
        }
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        RoyaltyData data = RoyaltyData.get(server);
        if (player.m_20148_().equals(data.kingId)) {
            data.kingLogoutTime = -1; // cancel offline timer
            data.m_77762_();
        }
        // Apply/refresh any missing tags
        applyTags(server, data);
    }

    /**
     * Periodic check: clears royalty when disabled, lapses an absent King's reign,
     * and elects the strongest online player when the throne is empty.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Runs once every 100 ticks, which is 5 seconds at 20 ticks per second, so election and
        // lapse happen up to 5 seconds late.
        if (server.m_129921_() % 100 != 0) return; // every 5 seconds

        RoyaltyData data = RoyaltyData.get(server);

        // Only run if royalty system is active
        if (!royaltyOn(server)) {
            // Clean up any left-over king/jack tags when disabled
            if (data.kingId != null || data.jackId != null) {
                data.kingId = null; data.kingName = "";
                data.jackId = null; data.jackName = "";
                data.kingLogoutTime = -1;
                data.m_77762_();
                // Remove tags from all players
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    // Only players holding a tag are touched, so display refresh and scaling run
                    // only for those.
                    if (player.m_19880_().contains("un_origin.king")
                            || player.m_19880_().contains("un_origin.jack")) {
                        player.m_20137_("un_origin.king");
                        player.m_20137_("un_origin.jack");
                        AliasNameEvents.refresh(player);
                        PowerScalingEvents.applyScaling(player);
                    }
                }
            }
            return;
        }

        // No players online — leave the throne as-is
        List<? extends ServerPlayer> online = server.m_6846_().m_11314_();
        // With nobody online this returns before the lapse check, so a lapse is only noticed once
        // someone joins. The elapsed time is still measured from the recorded logout.
        if (online.isEmpty()) return;

        // Check if King is offline too long
        boolean kingOnline = data.kingId != null
                && server.m_6846_().m_11259_(data.kingId) != null;

        // A logout time of -1 means no timer is running, so an offline King with no recorded
        // logout time never lapses here.
        if (data.kingId != null && !kingOnline && data.kingLogoutTime >= 0) {
            // Uses the same game-time clock that onLoggedOut records, so the two values can be
            // subtracted.
            long elapsed = server.m_129783_().m_46467_() - data.kingLogoutTime;
            if (elapsed >= OFFLINE_GRACE_TICKS) {
                // Reign lapses: the King drops to Jack and the throne is vacated
                data.jackId   = data.kingId;
                data.jackName = data.kingName;
                data.kingId   = null;
                data.kingName = "";
                data.kingLogoutTime = -1;
                data.m_77762_();
                applyTags(server, data);
                server.m_6846_().m_240416_(
                        Component.m_237113_("§6♛ The absent King's reign has lapsed. The crown is forfeit."),
                        false);
            }
        }

        // Auto-elect strongest online player if throne is empty
        if (data.kingId == null) {
            ServerPlayer strongest = null;
            // Strict > keeps the first player in list order on a tie. A score of 0 can still win
            // here, but the check below then elects nobody.
            int highest = -1;
            for (ServerPlayer p : online) {
                int pl = powerLevel(p);
                if (pl > highest) { highest = pl; strongest = p; }
            }
            if (strongest != null && highest > 0) {
                // Auto-elect strongest online player as King
                setKing(server, data, strongest, false, null);
                server.m_6846_().m_240416_(
                        Component.m_237113_("§6♛ " + strongest.m_7755_().getString()
                                + " has ascended as King, the strongest among us."),
                        false);
            }
        } else {
            // Keep tags in sync with the stored King and Jack
            applyTags(server, data);
        }
    }

    // ── Helpers ─────────────────────────────────────────────────

    /** Returns true if the Royalty system is enabled via the scoreboard config. */
    private static boolean royaltyOn(MinecraftServer server) {
        Scoreboard sb  = server.m_129896_();
        Objective  obj = sb.m_83477_("un_origin.config");
        // A missing config objective counts as disabled, and the tick handler then wipes the
        // stored King and Jack.
        if (obj == null) return false;
        return sb.m_83471_("royalty_enabled", obj).m_83400_()
                != 0;
    }

    private static int powerLevel(ServerPlayer player) {
        Scoreboard sb  = player.m_36329_();
        Objective  obj = sb.m_83477_("power_level");
        // With no power_level objective every player scores 0, so auto-election never crowns
        // anyone.
        if (obj == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), obj).m_83400_();
    }

    private static void setKing(MinecraftServer server, RoyaltyData data,
                                 ServerPlayer newKing, boolean killed, ServerPlayer oldKing) {
        // Demotes the current King to Jack only when the crown changes hands. Re-crowning the same
        // player leaves the Jack unchanged.
        if (data.kingId != null && !data.kingId.equals(newKing.m_20148_())) {
            data.jackId   = data.kingId;
            data.jackName = data.kingName;
        }
        data.kingId         = newKing.m_20148_();
        data.kingName       = newKing.m_7755_().getString();
        data.kingLogoutTime = -1;
        data.m_77762_();
        applyTags(server, data);
    }

    private static void applyTags(MinecraftServer server, RoyaltyData data) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // When the throne is empty, kingId is null and equals is false for everyone, so every
            // King tag is removed.
            boolean isKing = player.m_20148_().equals(data.kingId);
            boolean isJack = player.m_20148_().equals(data.jackId);
            boolean hasKing = player.m_19880_().contains("un_origin.king");
            boolean hasJack = player.m_19880_().contains("un_origin.jack");
            boolean changed = false;

            // Gaining the crown also removes the Jack tag.
            if (isKing && !hasKing) {
                player.m_20049_("un_origin.king");
                player.m_20137_("un_origin.jack");
                changed = true;
            } else if (!isKing && hasKing) {
                player.m_20137_("un_origin.king");
                changed = true;
            }
            if (isJack && !hasJack) {
                player.m_20049_("un_origin.jack");
                changed = true;
            } else if (!isJack && hasJack) {
                player.m_20137_("un_origin.jack");
                changed = true;
            }

            // Refresh and rescaling run only when a tag actually changed, so repeated calls on
            // each tick cost nothing extra.
            if (changed) {
                // Refresh the display name, then reapply power scaling
                AliasNameEvents.refresh(player);
                PowerScalingEvents.applyScaling(player);
            }
        }
    }
}
