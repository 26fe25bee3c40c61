package com.fenveto.unorigin.settings;

import com.fenveto.unorigin.network.EyeStatePacket;
import com.fenveto.unorigin.network.UnOriginNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

// server-authoritative "which power's eye effect should show" state keyed per player. evaluated every 10 ticks and pushed to all clients only on change.
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VisualStateHandler {

    private static final Map<UUID, String> LAST = new HashMap<>();

    // computes the single active eye-effect power ("" = no effect).
    private static String computeEyePower(ServerPlayer player) {
        // The disabled tag hides every eye effect.
        if (player.m_19880_().contains("un_origin.power_disabled")) return "";
        // with aura manipulation any active tag counts; otherwise the power itself must still be owned.
        boolean am = player.m_19880_().contains("un_origin.has.aura_manipulation");
        for (String tag : player.m_19880_()) {
            if (!tag.startsWith("un_origin.active.")) continue;
            String s = tag.substring("un_origin.active.".length());
            // Variants ending in _am and aura_manipulation itself never produce an eye effect.
            if (s.endsWith("_am") || s.equals("aura_manipulation")) continue;
            if (!am && !player.m_19880_().contains("un_origin.has." + s)) continue; // stale tag
            // a matching syn tag suppresses this power's own effect.
            if (player.m_19880_().contains("un_origin.syn." + s)) continue;
            // When several tags qualify, the first one met in iteration wins.
            return s;
        }
        return "";
    }

    // diffs the computed state against the last sent one and broadcasts only on change.
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Checking for a remainder of 3 instead of 0 keeps this off the same tick as other
        // handlers that use multiples of 10.
        if (player.f_19797_ % 10 != 3) return; // every 10 ticks (~0.5s)
        String now  = computeEyePower(player);
        String prev = LAST.get(player.m_20148_());
        // A player with no entry yet gives a null prev, so the first evaluation always sends, even
        // when the result is "".
        if (now.equals(prev)) return;
        LAST.put(player.m_20148_(), now);
        UnOriginNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new EyeStatePacket(player.m_20148_(), now));
    }

    // on join, tell the joiner the current eye state of everyone already online (incl. ""); the joiner's own state goes out through onPlayerTick.
    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joiner)) return;
        for (ServerPlayer other : joiner.f_8924_.m_6846_().m_11314_()) {
            if (other == joiner) continue;
            // Players not yet evaluated are reported as having no effect.
            String state = LAST.getOrDefault(other.m_20148_(), "");
            UnOriginNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> joiner),
                    new EyeStatePacket(other.m_20148_(), state));
        }
    }
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        LAST.remove(player.m_20148_());
        // Sending "" tells clients to drop the effect for the departed player. Removing the entry
        // makes the next login send the state afresh.
        UnOriginNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new EyeStatePacket(player.m_20148_(), ""));
    }
}
