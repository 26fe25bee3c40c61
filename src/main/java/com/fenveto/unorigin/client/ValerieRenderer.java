/*
 * Draws Valerie with a PlayerModel baked from a vanilla model layer and always textures her with
 * valerie.png. It attaches ValerieClawsLayer once in the constructor, passing this renderer as the
 * layer's parent, so the claws show whenever the layer's own hostile check passes.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.entity.ValerieEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Player-like renderer that reuses the standard player model.
 * Hostile-only fire claws are added as a render layer.
 */
public class ValerieRenderer extends MobRenderer<ValerieEntity, PlayerModel<ValerieEntity>> {

    private static final ResourceLocation TEXTURE =
        new ResourceLocation("un_origin", "textures/entity/valerie.png");

    public ValerieRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true), 0.5f);
        this.m_115326_(new ValerieClawsLayer(this, context.m_174027_()));
    }

    @Override
    public ResourceLocation m_5478_(ValerieEntity entity) {
        return TEXTURE;
    }
}
