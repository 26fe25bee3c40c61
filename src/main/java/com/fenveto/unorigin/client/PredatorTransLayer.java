/*
 * Player render layer that draws two extra passes over a player whom ClientPredatorCache marks as
 * transformed and who is not hidden by m_20145_. The first pass renders the parent's own model
 * again with the stripes texture, and the second renders a separate claws model. The claws model
 * is baked once in the constructor from AgentClawsLayer.CLAWS_LAYER, so that layer definition must
 * already be registered when this layer is built.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the stripes overlay and claws on Predator-transformed players.
 */
public class PredatorTransLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation STRIPES =
            new ResourceLocation("un_origin", "textures/models/predator_stripes.png");
    private static final ResourceLocation CLAWS =
            new ResourceLocation("un_origin", "textures/models/predator_claws.png");

    private final PredatorClawsModel claws;

    public PredatorTransLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            EntityModelSet modelSet) {
        super(parent);
        // Uses the layer location defined by AgentClawsLayer rather than one of its own, so
        // changing that definition changes these claws too.
        this.claws = new PredatorClawsModel(modelSet.m_171103_(AgentClawsLayer.CLAWS_LAYER));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!ClientPredatorCache.isTransformed(player.m_20148_())) return;
        if (player.m_20145_()) return; // no overlay when invisible

        // Re-render the full player model with the stripes texture.
        this.m_117386_().m_7695_(poseStack,
                buffer.m_6299_(RenderType.m_110473_(STRIPES)),
                packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);

        // Claws model from the CLAWS_LAYER, posed like the player model
        this.m_117386_().m_102872_(claws);
        // The pose copy just above must come first, or the claws are drawn in whatever pose they
        // last held. A tint of 1, 1, 1, 1 leaves both textures uncoloured.
        claws.m_7695_(poseStack,
                buffer.m_6299_(RenderType.m_110488_(CLAWS)),
                packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
    }
}
