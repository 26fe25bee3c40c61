/*
 * Draws each barrier entity as two concentric textured spheres whose bottom touches the entity's
 * position. m_5478_ picks one of four textures from hpFraction. m_7392_ picks a tint from the
 * owner's entry in ClientSettingsCache, then calls sphere twice: once for the outward shell and
 * once, slightly smaller and reversed, for the inward one. sphere walks a latitude/longitude grid,
 * pt turns each grid corner into a point, and vert writes it with a normal pointing away from or
 * toward the centre. The static handler at the end registers this renderer for
 * ModEntities.BARRIER.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenveto.unorigin.entity.BarrierEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Renders the barrier as a lat/long sphere of quads resting on the ground.
 * The texture follows the barrier's remaining health and the vertices are
 * tinted with the owner's colour.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class BarrierRenderer extends EntityRenderer<BarrierEntity> {

    /** One texture per damage stage, from intact to nearly broken. */
    private static final ResourceLocation[] STAGES = {
        new ResourceLocation("un_origin", "textures/entity/barrier_0.png"),
        new ResourceLocation("un_origin", "textures/entity/barrier_1.png"),
        new ResourceLocation("un_origin", "textures/entity/barrier_2.png"),
        new ResourceLocation("un_origin", "textures/entity/barrier_3.png")
    };

    public BarrierRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(BarrierEntity entity) {
        float hp = entity.hpFraction();
        // Thresholds are strict, so a value exactly on a boundary falls into the more damaged
        // stage. For example, 0.8 gives 0, 0.75 gives 1 and 0.3 gives 2, while 0.25, 0 or anything
        // lower gives 3, so the index stays within 0..3.
        int stage = hp > 0.75f ? 0 : hp > 0.5f ? 1 : hp > 0.25f ? 2 : 3;
        return STAGES[stage];
    }

    @Override
    public void m_7392_(BarrierEntity entity, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight);

        float radius = entity.getSize() / 2f;

        // Every branch below overwrites this start value: AM owners get the dark brown, other
        // owners get their cached colour or the light blue when getColor returns -1, and a barrier
        // with no owner id also gets the light blue.
        int c = 0xFFFFFF;
        java.util.UUID ownerId = entity.getOwnerId();
        if (ownerId != null && ClientSettingsCache.isAM(ownerId)) {
            c = 0x2E2422; // AM's colour
        } else if (ownerId != null) {
            int settings = ClientSettingsCache.getColor(ownerId);
            c = (settings != -1) ? settings : 0x9ED6FF;
        } else {
            c = 0x9ED6FF; // no owner
        }
        // Channels go to vert as 0–255 ints, and alpha is always 255 there.
        int cr = (c >> 16) & 0xFF, cg = (c >> 8) & 0xFF, cb = c & 0xFF;

        // Pushed here and popped after drawing, so the translation does not carry over to whatever
        // renders next.
        pose.m_85836_();
        pose.m_252880_(0, radius, 0); // sphere rests on the ground instead of around the entity's origin

        // Outer shell plus a slightly smaller inward-facing shell, so the
        // barrier is also visible from inside.
        VertexConsumer vc = buffers.m_6299_(
            RenderType.m_110473_(m_5478_(entity)));
        org.joml.Matrix4f mat = pose.m_85850_().m_252922_();
        int full = 15728880; // full bright
        sphere(vc, mat, radius, cr, cg, cb, full, false);         // exterior
        // The inner shell is 3% smaller, so its faces never sit at the same position as the outer
        // shell's. Both shells use the same texture, tint and light value.
        sphere(vc, mat, radius * 0.97f, cr, cg, cb, full, true);  // interior, facing inward

        pose.m_85849_();
    }

    private void sphere(VertexConsumer vc, org.joml.Matrix4f mat, float r,
                        int cr, int cg, int cb, int light, boolean cullFront) {
        final int stacks = 10; // latitude bands
        final int slices = 16; // longitude segments
        // Each shell has 10 × 16 = 160 quads of four vertices each. Points a and b lie on the
        // upper edge of a band (p0), and c and d lie on the lower edge (p1).
        for (int i = 0; i < stacks; i++) {
            // polar angle from the top (0) to the bottom (PI)
            float p0 = (float)(Math.PI * i / stacks);
            float p1 = (float)(Math.PI * (i + 1) / stacks);
            for (int j = 0; j < slices; j++) {
                float t0 = (float)(2 * Math.PI * j / slices);
                float t1 = (float)(2 * Math.PI * (j + 1) / slices);
                float[] a = pt(r, p0, t0), b = pt(r, p0, t1);
                float[] c = pt(r, p1, t1), d = pt(r, p1, t0);
                // u follows longitude and v follows latitude, so the whole texture wraps once
                // around the sphere and runs from the top pole to the bottom pole.
                float u0 = (float) j / slices, u1 = (float) (j + 1) / slices;
                float v0 = (float) i / stacks, v1 = (float) (i + 1) / stacks;

                // The inner shell reverses the vertex order and normals so
                // its quads face inward.
                if (!cullFront) {
                    vert(vc, mat, a, u0, v0, cr, cg, cb, light, false);
                    vert(vc, mat, b, u1, v0, cr, cg, cb, light, false);
                    vert(vc, mat, c, u1, v1, cr, cg, cb, light, false);
                    vert(vc, mat, d, u0, v1, cr, cg, cb, light, false);
                } else {
                    vert(vc, mat, d, u0, v1, cr, cg, cb, light, true);
                    vert(vc, mat, c, u1, v1, cr, cg, cb, light, true);
                    vert(vc, mat, b, u1, v0, cr, cg, cb, light, true);
                    vert(vc, mat, a, u0, v0, cr, cg, cb, light, true);
                }
            }
        }
    }

    /**
     * Converts spherical coordinates to Cartesian, with y as the vertical axis and the centre at
     * the origin of the current pose. Phi 0 gives (0, r, 0), the top pole, and phi PI/2 with theta
     * 0 gives (r, 0, 0).
     */
    private static float[] pt(float r, float phi, float theta) {
        return new float[]{
            (float)(r * Math.sin(phi) * Math.cos(theta)),
            (float)(r * Math.cos(phi)),
            (float)(r * Math.sin(phi) * Math.sin(theta))
        };
    }

    private void vert(VertexConsumer vc, org.joml.Matrix4f mat, float[] p,
                      float u, float v, int cr, int cg, int cb, int light, boolean inward) {
        float nx = p[0], ny = p[1], nz = p[2];
        // Because the sphere is centred on the origin, the normalised position is the surface
        // normal. The 1e-3 floor keeps the division finite when r is 0, which happens only when
        // getSize() is 0.
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        float dir = inward ? -1f : 1f; // inward normals for the interior shell
        float s = dir / Math.max(1e-3f, len);
        vc.m_252986_(mat, p[0], p[1], p[2])
          .m_6122_(cr, cg, cb, 255)
          .m_7421_(u, v)
          .m_86008_(OverlayTexture.f_118083_)
          .m_85969_(light)
          .m_5601_(nx * s, ny * s, nz * s)
          .m_5752_();
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.BARRIER.get(), BarrierRenderer::new);
    }
}
