/*
 * Draws a claw model over Valerie only while she is in hostile mode, using the soulfire claw
 * texture when she is enraged and the fire claw texture otherwise. The claw model is built once in
 * the constructor and reused by every call to m_6494_.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenveto.unorigin.entity.ValerieEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Claws built from the agent claw model layer.
 * Shown only when Valerie is in hostile mode.
 */
public class ValerieClawsLayer extends RenderLayer<ValerieEntity, PlayerModel<ValerieEntity>> {

    private static final ResourceLocation TEX =
        new ResourceLocation("un_origin", "textures/models/fire_claws.png");

    private final ValerieClawsModel model;

    public ValerieClawsLayer(RenderLayerParent<ValerieEntity, PlayerModel<ValerieEntity>> parent,
                              EntityModelSet modelSet) {
        super(parent);
        // The claw geometry comes from AgentClawsLayer.CLAWS_LAYER, so Valerie's claws share that
        // layer definition rather than having one of their own.
        this.model = new ValerieClawsModel(modelSet.m_171103_(AgentClawsLayer.CLAWS_LAYER));
    }

    /** Enraged (Surge) texture — a separate soulfire claw skin. */
    private static final ResourceLocation TEX_SURGE =
        new ResourceLocation("un_origin", "textures/models/soulfire_claws.png");

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        ValerieEntity entity,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Returning before any model or buffer work means a non-hostile Valerie costs nothing in
        // this layer.
        if (!entity.isHostileMode()) return;
        this.m_117386_().m_102872_(this.model);
        // Enraged takes precedence, so TEX is only used when Valerie is hostile and not enraged.
        ResourceLocation tex = entity.isEnraged() ? TEX_SURGE : TEX;
        this.model.m_7695_(poseStack,
            buffer.m_6299_(RenderType.m_110488_(tex)),
            packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
    }
}
