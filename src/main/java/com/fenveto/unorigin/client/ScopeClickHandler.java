/*
 * On the client, sends an empty ScanRequestPacket to the server whenever the player right-clicks
 * air with an empty hand.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.network.ScanRequestPacket;
import com.fenveto.unorigin.network.UnOriginNetwork;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE,
                        value = Dist.CLIENT)
public class ScopeClickHandler {

    @SubscribeEvent
    public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
        // The event can fire once per hand for a single click; keeping only MAIN_HAND sends at
        // most one packet per click.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        UnOriginNetwork.CHANNEL.sendToServer(new ScanRequestPacket());
    }
}
