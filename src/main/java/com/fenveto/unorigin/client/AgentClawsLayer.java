/*
 * Draws an extra claws model over agent entities whose variant is 1. The claw arms copy the parent
 * player model's pose each frame, so they follow the animated arms. The texture switches to the
 * soulfire version while the entity is surging.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenveto.unorigin.entity.AgentEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class AgentClawsLayer extends RenderLayer<AgentEntity, PlayerModel<AgentEntity>> {

    /**
     * Must match the key that AgentRenderer.onLayerDefs registers with
     * AgentClawsModel.createLayer, or the bake in the constructor has nothing to build.
     */
    public static final ModelLayerLocation CLAWS_LAYER = new ModelLayerLocation(
            new ResourceLocation("un_origin", "agent_claws"), "main");

    private static final ResourceLocation TEX =
            new ResourceLocation("un_origin", "textures/models/fire_claws.png");
    private static final ResourceLocation TEX_SURGE =
            new ResourceLocation("un_origin", "textures/models/soulfire_claws.png");

    private final AgentClawsModel model;

    public AgentClawsLayer(RenderLayerParent<AgentEntity, PlayerModel<AgentEntity>> parent,
                           EntityModelSet modelSet) {
        super(parent);
        this.model = new AgentClawsModel(modelSet.m_171103_(CLAWS_LAYER));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        AgentEntity entity, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every other variant renders without claws.
        if (entity.getVariant() != 1) return;

        // Copies the parent model's current pose onto the claws model before drawing, so the claw
        // arms follow the body's animation.
        this.m_117386_().m_102872_(this.model);

        ResourceLocation tex = entity.isSurging() ? TEX_SURGE : TEX;
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110488_(tex));
        // The four 1f values draw the texture with white tint at full opacity. The overlay stays
        // neutral, so damage flashes are not applied to the claws.
        this.model.m_7695_(poseStack, vc, packedLight,
                OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
    }
}
