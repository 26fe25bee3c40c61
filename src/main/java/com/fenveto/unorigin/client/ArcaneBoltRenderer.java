/*
 * Draws the arcane bolt entity as a spinning double pyramid (octahedron) whose ring vertices are
 * tinted with the owner's colour. The colour is read from ClientSettingsCache, with a default
 * purple and a dark alternate. Size and scale follow the bolt's size value. Faces are emitted
 * through the tri helper as quads that repeat the last vertex, and a static mod-bus handler
 * registers the renderer.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenveto.unorigin.entity.ArcaneBoltEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.UUID;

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
public class ArcaneBoltRenderer extends EntityRenderer<ArcaneBoltEntity> {

    private static final ResourceLocation TEX =
            new ResourceLocation("un_origin", "textures/models/arcane_bolt.png");

    public ArcaneBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(ArcaneBoltEntity entity) {
        return TEX;
    }

    @Override
    public void m_7392_(ArcaneBoltEntity entity, float yaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffers, int packedLight) {
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);

        // Default tint when there is no owner, no stored colour and no AM flag.
        int col = 0xB07FE8;
        UUID owner = entity.getOwnerId();
        if (owner != null) {
            // A stored value of -1 means no colour is set; only then does the AM flag pick the
            // dark tint.
            int stored = ClientSettingsCache.getColor(owner);
            if (stored != -1) col = stored;
            else if (ClientSettingsCache.isAM(owner)) col = 0x2E2422;
        }
        // Unpacks 0xRRGGBB; for example 0xB07FE8 gives r 176, g 127, b 232.
        int cr = (col >> 16) & 0xFF;
        int cg = (col >> 8) & 0xFF;
        int cb = col & 0xFF;

        float s = entity.getBoltSize();

        pose.m_85836_();
        // Overall scale grows with the bolt size
        float bs = 0.55f + 0.75f * s;
        pose.m_85841_(bs, bs, bs);
        pose.m_252880_(0f, 0.2f, 0f);
        // Spins 9 degrees per tick about Y and 5 per tick about X. Adding partialTick interpolates
        // the spin between ticks.
        pose.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTick) * 9f));
        pose.m_252781_(Axis.f_252529_.m_252977_((entity.f_19797_ + partialTick) * 5f));

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(TEX));
        // Captured after the scale, lift and rotations, so every vertex uses them.
        Matrix4f m = pose.m_85850_().m_252922_();

        // w is the ring's half-width and h the apex height above and below the ring.
        float w = 0.28f * s, h = 0.42f * s;
        // octahedron: top, ring, bottom
        float[][] eq = {{-w,0,-w},{w,0,-w},{w,0,w},{-w,0,w}};
        // Pairs each ring corner with the next one, wrapping 3 back to 0. Each pair builds one
        // upper and one lower face, with the winding reversed so both face outward.
        for (int k = 0; k < 4; k++) {
            int k2 = (k + 1) % 4;
            tri(vc, m, 0, h, 0,   eq[k2][0],0,eq[k2][2],  eq[k][0],0,eq[k][2],  cr,cg,cb);
            tri(vc, m, 0, -h, 0,  eq[k][0],0,eq[k][2],   eq[k2][0],0,eq[k2][2], cr,cg,cb);
        }
        pose.m_85849_();
    }

    /**
     * Writes four vertices, with the third repeated, because entity render types take quads. The
     * repeated vertex makes each triangle a degenerate quad. Light is full-bright (0xF000F0), and
     * a fixed up-normal is used for every face.
     */
    private void tri(VertexConsumer vc, Matrix4f m,
                     float x1,float y1,float z1, float x2,float y2,float z2, float x3,float y3,float z3,
                     int cr, int cg, int cb) {
        // apex bright, equator tinted
        vc.m_252986_(m, x1,y1,z1).m_6122_(0xFF,0xFF,0xFF,240).m_7421_(0.5f,0f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0f,1f,0f).m_5752_();
        // The apex is near-white at alpha 240, while the ring corners carry the owner tint at
        // alpha 225, which gives the gradient along each face.
        vc.m_252986_(m, x2,y2,z2).m_6122_(cr,cg,cb,225).m_7421_(1f,1f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0f,1f,0f).m_5752_();
        vc.m_252986_(m, x3,y3,z3).m_6122_(cr,cg,cb,225).m_7421_(0f,1f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0f,1f,0f).m_5752_();
        vc.m_252986_(m, x3,y3,z3).m_6122_(cr,cg,cb,225).m_7421_(0f,1f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0f,1f,0f).m_5752_();
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Mod-bus registration that binds the bolt entity type to this renderer.
        event.registerEntityRenderer(ModEntities.ARCANE_BOLT.get(), ArcaneBoltRenderer::new);
    }
}
