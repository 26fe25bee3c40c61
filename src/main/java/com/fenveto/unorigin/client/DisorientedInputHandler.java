/*
 * Negates two fields of the Input object in place during the client's movement-input event, only
 * for the local player and only when the DISORIENTED check passes. Nothing is stored between
 * events.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.init.ModEffects;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Inverts the local player's forward and strafe input while the Disoriented effect is active.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class DisorientedInputHandler {

    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        if (!(event.getEntity() instanceof LocalPlayer player)) return;
        if (!player.m_21023_(ModEffects.DISORIENTED.get())) return;

        Input input = event.getInput();
        // Negation mirrors each axis: an input of 1.0 becomes -1.0, and 0.0 stays 0.0, so an idle
        // key adds no movement.
        input.f_108567_ = -input.f_108567_;
        input.f_108566_ = -input.f_108566_;
    }
}
