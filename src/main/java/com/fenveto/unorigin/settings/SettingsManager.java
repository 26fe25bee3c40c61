/*
 * Keeps each player's settings under PlayerSettings.TAG_KEY in Forge persistent data and sends
 * them to clients as SettingsSyncPacket, each time with an extra "AM" flag for the aura
 * manipulation tag. apply sanitizes, stores, broadcasts and then refreshes the alias. Login,
 * respawn and a change in the aura manipulation tag resend the stored settings. Clone carries the
 * stored tag over to the new player entity. LAST_AM keeps the tag state per UUID between ticks and
 * is cleared on logout.
 */
package com.fenveto.unorigin.settings;

import com.fenveto.unorigin.events.AliasNameEvents;
import com.fenveto.unorigin.network.SettingsSyncPacket;
import com.fenveto.unorigin.network.UnOriginNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SettingsManager {

    public static CompoundTag get(ServerPlayer player) {
        CompoundTag forge = player.getPersistentData();
        // A player with no saved settings gets an empty tag, so callers can still broadcast
        // without a null check.
        if (!forge.m_128441_(PlayerSettings.TAG_KEY)) return new CompoundTag();
        return forge.m_128469_(PlayerSettings.TAG_KEY).m_6426_();
    }

    public static void apply(ServerPlayer player, CompoundTag incoming) {
        // sanitize builds a new tag that holds every key, using defaults for missing ones, so
        // stored settings are always complete.
        CompoundTag clean = PlayerSettings.sanitize(incoming);
        player.getPersistentData().m_128365_(PlayerSettings.TAG_KEY, clean);
        // The sanitized tag is broadcast, not the incoming one, so clients never receive unclamped
        // values.
        broadcast(player, clean);
        // Keep the displayed alias in sync with the new saved value.
        AliasNameEvents.refresh(player);
    }

    private static CompoundTag withAM(ServerPlayer player, CompoundTag tag) {
        CompoundTag t = tag.m_6426_();
        // Every sync packet carries this flag next to the settings.
        t.m_128379_("AM", player.m_19880_().contains("un_origin.has.aura_manipulation"));
        return t;
    }

    private static void broadcast(ServerPlayer player, CompoundTag tag) {
        // PacketDistributor.ALL includes the player themselves, so their own client gets the same
        // data.
        UnOriginNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
                new SettingsSyncPacket(player.m_20148_(), withAM(player, tag)));
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        CompoundTag old = event.getOriginal().getPersistentData();
        // If the original entity had no settings, nothing is copied and get later returns an empty
        // tag.
        if (old.m_128441_(PlayerSettings.TAG_KEY)) {
            event.getEntity().getPersistentData()
                    .m_128365_(PlayerSettings.TAG_KEY, old.m_128469_(PlayerSettings.TAG_KEY).m_6426_());
        }
    }

    // Sends the joiner's settings to everyone, and everyone else's settings to the joiner.
    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joiner)) return;

        CompoundTag own = get(joiner);
        broadcast(joiner, own);

        for (ServerPlayer other : joiner.f_8924_.m_6846_().m_11314_()) {
            // The joiner is skipped because the broadcast above has already sent their own
            // settings.
            if (other == joiner) continue;
            UnOriginNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> joiner),
                    new SettingsSyncPacket(other.m_20148_(), withAM(other, get(other))));
        }
    }

    // Push settings again after a respawn.
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        broadcast(player, get(player));
    }

    // Last seen "has.aura_manipulation" tag state per player, checked every tick.
    private static final Map<UUID, Boolean> LAST_AM
            = new HashMap<>();
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        boolean am = player.m_19880_().contains("un_origin.has.aura_manipulation");
        // put returns the earlier value; it is null on the first tick after login, so nothing is
        // sent then. Example: false, then true on the next tick, means one broadcast.
        Boolean prev   = LAST_AM.put(player.m_20148_(), am);
        // Only broadcast on actual unlock/lose transitions; a normal re-login
        // already pushes settings via onLoggedIn, so re-broadcasting every tick
        // would just send redundant S2C packets for nothing.
        if (prev != null && prev != am) broadcast(player, get(player));
    }
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // After this removal, the next login starts again from a null previous value.
        LAST_AM.remove(event.getEntity().m_20148_());
    }
}
