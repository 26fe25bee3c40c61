/*
 * Renders the agent-type entities with a standard player model, adds the claws layer, and picks a
 * skin by variant index. Three static handlers on the mod bus do the client setup. They register
 * the claws layer definition, register a dynamic-texture variable and a "translucent" render type
 * for the Palladium library, and map each custom entity type to its renderer.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.init.ModEntities;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.threetag.palladium.client.dynamictexture.DynamicTextureManager;
import net.threetag.palladium.client.renderer.renderlayer.PackRenderLayerManager;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class AgentRenderer extends HumanoidMobRenderer<AgentEntity, PlayerModel<AgentEntity>> {

    /**
     * Indexed directly by entity variant, 0 to 3.
     */
    private static final ResourceLocation[] TEXTURES = {
        new ResourceLocation("un_origin", "textures/entity/agent.png"),
        new ResourceLocation("un_origin", "textures/entity/agent_leader.png"),
        new ResourceLocation("un_origin", "textures/entity/agent_spectre.png"),
        new ResourceLocation("un_origin", "textures/entity/agent_authority.png"),
    };

    public AgentRenderer(EntityRendererProvider.Context context) {
        // Uses the wide-armed player model, with a shadow radius of 0.5.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5f);
        this.m_115326_(new AgentClawsLayer(this, context.m_174027_()));
    }

    @Override
    public ResourceLocation m_5478_(AgentEntity entity) {
        int v = entity.getVariant();
        // Out-of-range variants fall back to the first skin; variant 7, for example, renders with
        // agent.png.
        if (v < 0 || v >= TEXTURES.length) v = 0;
        return TEXTURES[v];
    }

    @SubscribeEvent
    public static void onLayerDefs(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Gives the claws layer location its mesh so the bake in AgentClawsLayer's constructor can
        // find it.
        event.registerLayerDefinition(AgentClawsLayer.CLAWS_LAYER, AgentClawsModel::createLayer);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers these registrations to the main thread after parallel setup.
        event.enqueueWork(() -> {
            DynamicTextureManager.registerVariable(new OwnerAuraColorVariable.Serializer());
            // Makes the id un_origin:translucent resolve to a buffer built on the entity
            // translucent-style render type for the given texture.
            PackRenderLayerManager.registerRenderType(
                    new ResourceLocation("un_origin", "translucent"),
                    (bufSource, resourceLocation, b) -> ItemRenderer.m_115222_(bufSource,
                    RenderType.m_110473_(resourceLocation), false, b));
        });
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        DynamicTextureManager.registerVariable(new OwnerAuraColorVariable.Serializer());
        // Agents, leaders and spectres share this renderer and tell their skins apart by variant.
        // The remaining types use their own renderers.
        event.registerEntityRenderer(ModEntities.AGENT.get(),     AgentRenderer::new);
        event.registerEntityRenderer(ModEntities.AGENT_LEADER.get(), AgentRenderer::new);
        event.registerEntityRenderer(ModEntities.SPECTRE.get(),   AgentRenderer::new);
        event.registerEntityRenderer(ModEntities.LEILAH.get(),    LeilahRenderer::new);
        event.registerEntityRenderer(ModEntities.VALERIE.get(),   ValerieRenderer::new);
        event.registerEntityRenderer(ModEntities.PRINCIPAL.get(), PrincipalRenderer::new);
        event.registerEntityRenderer(ModEntities.HOMING_BEAM.get(), HomingBeamRenderer::new);
    }
}
