/*
 * Draws PrincipalEntity with a player-shaped model from ModelLayers.f_171162_ and a 0.5 shadow
 * radius, choosing one of two skins by the entity's variant.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.entity.PrincipalEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class PrincipalRenderer extends MobRenderer<PrincipalEntity, PlayerModel<PrincipalEntity>> {

    private static final ResourceLocation VAUGHN =
            new ResourceLocation("un_origin", "textures/entity/principal_vaughn.png");
    private static final ResourceLocation RHODES =
            new ResourceLocation("un_origin", "textures/entity/principal_rhodes.png");

    public PrincipalRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(PrincipalEntity entity) {
        // Only variant 1 selects RHODES; 0 and any other value, including unexpected ones, fall
        // back to VAUGHN.
        return entity.getVariant() == 1 ? RHODES : VAUGHN;
    }
}
