/*
 * Renders the Leilah entity with a player-shaped model built from a fixed model layer, a shadow
 * size of 0.5 and one texture shared by every instance.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.entity.LeilahEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class LeilahRenderer extends MobRenderer<LeilahEntity, PlayerModel<LeilahEntity>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("un_origin", "textures/entity/leilah.png");

    public LeilahRenderer(EntityRendererProvider.Context context) {
        // The baked layer and the true flag go straight to the PlayerModel constructor.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(LeilahEntity entity) {
        // Same texture whatever the entity's state.
        return TEXTURE;
    }
}
