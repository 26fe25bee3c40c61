package com.fenveto.unorigin.client;

import com.fenveto.unorigin.entity.BarrierEntity;
import com.fenveto.unorigin.network.BarrierPunchPacket;
import com.fenveto.unorigin.network.UnOriginNetwork;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A left-click on empty air while standing inside a nearby barrier sends a
 * BarrierPunchPacket to the server and swings the player's arm.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class BarrierPunchHandler {

    /**
     * Static because there is one local player; holds the level game time of the last accepted
     * punch.
     */
    private static long lastPunch = 0;

    @SubscribeEvent
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        if (!(event.getEntity() instanceof LocalPlayer player)) return;

        long now = player.m_9236_().m_46467_();
        // Game time is in ticks, so at most one punch is sent every 5 ticks.
        if (now >= lastPunch && now - lastPunch < 5) return; // 5-tick cooldown

        // Only barriers whose boxes meet the player's box grown by 8 blocks on every side are
        // tested.
        for (BarrierEntity b : player.m_9236_().m_45976_(
                BarrierEntity.class, player.m_20191_().m_82400_(8))) {
            float r = b.getSize() / 2f;
            // The centre is r above the entity's position, matching the renderer, which lifts the
            // sphere by its radius.
            Vec3 center = new Vec3(b.m_20185_(), b.m_20186_() + r, b.m_20189_());
            // body centre (not feet) must be inside the barrier sphere
            Vec3 pc = new Vec3(player.m_20185_(), player.m_20186_() + player.m_20206_() / 2, player.m_20189_());
            // Strictly inside: standing exactly on the shell does not count.
            if (pc.m_82554_(center) < r) {
                lastPunch = now;
                // Only the first matching barrier triggers, and the packet carries no fields, so
                // no barrier is named from here.
                UnOriginNetwork.CHANNEL.sendToServer(new BarrierPunchPacket());
                player.m_6674_(InteractionHand.MAIN_HAND); // real, visible swing animation
                return;
            }
        }
    }
}
