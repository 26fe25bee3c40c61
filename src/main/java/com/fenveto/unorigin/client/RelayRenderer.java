/*
 * Draws RelayEntity as an open-bottomed column of five textured faces on top of the base entity
 * rendering, and switches the texture by remaining health. The class also registers itself on the
 * mod event bus as the renderer for ModEntities.RELAY, so this entity needs no other registration
 * step.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenveto.unorigin.entity.RelayEntity;
import com.fenveto.unorigin.init.ModEntities;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class RelayRenderer extends EntityRenderer<RelayEntity> {

    private static final ResourceLocation[] STAGES = {
            new ResourceLocation("un_origin", "textures/entity/relay_0.png"),
            new ResourceLocation("un_origin", "textures/entity/relay_1.png"),
    };

    public RelayRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(RelayEntity entity) {
        // Splits at one half: a fraction of 0.6 picks relay_0, while exactly 0.5 or anything lower
        // picks relay_1. The index is only ever 0 or 1.
        return STAGES[entity.hpFraction() > 0.5f ? 0 : 1];
    }

    @Override
    public void m_7392_(RelayEntity entity, float yaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Base rendering runs first, and the column is drawn after it with the same pose and
        // buffers.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
        float w = 0.45f;   // half-width of base
        float h = 2.4f;    // height in blocks
        // The quads below span x and z from -0.45 to 0.45 and y from 0 to 2.4, a 0.9 by 0.9 by 2.4
        // column on the entity origin, and no bottom face is emitted.
        pose.m_85836_();
        // The texture is looked up every frame, so the column changes skin as soon as hpFraction
        // crosses 0.5.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(m_5478_(entity)));
        Matrix4f m = pose.m_85850_().m_252922_();
        // Same value as 0xF000F0. It is used for every vertex in place of packedLight, so the
        // column does not darken with its surroundings.
        int light = 15728880;
        // Front
        quad(vc, m, -w,0,-w,  w,0,-w,  w,h,-w,  -w,h,-w,  0,0,-1, light);
        // Back
        quad(vc, m, w,0,w,  -w,0,w,  -w,h,w,  w,h,w,  0,0,1, light);
        // Left
        quad(vc, m, -w,0,w,  -w,0,-w,  -w,h,-w,  -w,h,w,  -1,0,0, light);
        // Right
        quad(vc, m, w,0,-w,  w,0,w,  w,h,w,  w,h,-w,  1,0,0, light);
        // Top
        quad(vc, m, -w,h,-w,  w,h,-w,  w,h,w,  -w,h,w,  0,1,0, light);
        pose.m_85849_();
    }

    /**
     * Writes the four corners in the given order with UVs (0,1), (1,1), (1,0) and (0,0), so the
     * whole image covers each face and the first two corners take the bottom edge of the texture.
     * Colour is opaque white, leaving the texture untinted, and one normal is shared by all four
     * corners.
     */
    private void quad(VertexConsumer vc, Matrix4f m,
                      float x1,float y1,float z1, float x2,float y2,float z2,
                      float x3,float y3,float z3, float x4,float y4,float z4,
                      float nx,float ny,float nz, int light) {
        vc.m_252986_(m,x1,y1,z1).m_6122_(255,255,255,255).m_7421_(0f,1f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(nx,ny,nz).m_5752_();
        vc.m_252986_(m,x2,y2,z2).m_6122_(255,255,255,255).m_7421_(1f,1f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(nx,ny,nz).m_5752_();
        vc.m_252986_(m,x3,y3,z3).m_6122_(255,255,255,255).m_7421_(1f,0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(nx,ny,nz).m_5752_();
        vc.m_252986_(m,x4,y4,z4).m_6122_(255,255,255,255).m_7421_(0f,0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(nx,ny,nz).m_5752_();
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // RelayRenderer::new fits the provider through the constructor that takes an
        // EntityRendererProvider.Context.
        event.registerEntityRenderer(ModEntities.RELAY.get(), RelayRenderer::new);
    }
}
