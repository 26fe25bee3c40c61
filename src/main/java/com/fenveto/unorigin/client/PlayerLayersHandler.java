/*
 * Adds the mod's cosmetic and power render layers to every player renderer. It runs on the client
 * when the add-layers event fires on the mod bus.
 */
package com.fenveto.unorigin.client;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="un_origin",bus=Mod.EventBusSubscriber.Bus.MOD,value=Dist.CLIENT)
public class PlayerLayersHandler{
    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event){
        // Each player skin model type has its own renderer, so the layers are added once per skin.
        for(String type:event.getSkins()){
            Object r=event.getSkin(type);
            if(r instanceof PlayerRenderer pr){
                pr.m_115326_(new CustomEyesLayer(pr));
                pr.m_115326_(new TimeGearsLayer(pr));

                pr.m_115326_(new ConjureShieldLayer(pr));
                pr.m_115326_(new JokerEmberLayer(pr));
                // This layer also receives the event's entity model set.
                pr.m_115326_(new PredatorTransLayer(pr,event.getEntityModels()));
                pr.m_115326_(new UnOriginPowerLayers.HandBladesLayer(pr));
                pr.m_115326_(new UnOriginPowerLayers.SpectralClawLayer(pr));
                pr.m_115326_(new UnOriginPowerLayers.ArachnidLegsLayer(pr));
            }
        }
    }
}
