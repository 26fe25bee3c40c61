package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenveto.unorigin.entity.SpikeEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Crystal spike renderer — tinted by the owner's per-player color, a dark tint for AM owners,
 * or a default violet otherwise.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class SpikeRenderer extends EntityRenderer<SpikeEntity> {

    private static final ResourceLocation TEX =
            new ResourceLocation("un_origin", "textures/models/aura_spike.png");

    public SpikeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(SpikeEntity entity) {
        return TEX;
    }

    @Override
    public void m_7392_(SpikeEntity entity, float yaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffers, int packedLight) {
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);

        int col = 0xBF7FFF;
        UUID owner = entity.getOwnerId();
        if (owner != null) {
            int stored = ClientSettingsCache.getColor(owner);
            // -1 means no stored color. A stored color wins over the AM tint, and with neither the
            // default violet stays.
            if (stored != -1) col = stored;
            else if (ClientSettingsCache.isAM(owner)) col = 0x2E2422;
        }
        // Monster spikes read as a dull green.
        if (entity.getStyle() == 1) col = 0x3DBE55;
        // Split 0xRRGGBB into 0–255 channels. By this point style 1 has already replaced any owner
        // color, so owner lookups never affect monster spikes.
        int cr = (col >> 16) & 0xFF, cg = (col >> 8) & 0xFF, cb = col & 0xFF;

        float size = entity.getSize();
        // Everything below, including the style-1 scale, stays inside this push and is undone by
        // the pop at the end. A return in between would leave the stack unbalanced.
        pose.m_85836_();
        // Monster spikes: same shape, slimmer and taller.
        if (entity.getStyle() == 1) pose.m_85841_(0.78F, 1.15F, 0.78F);

        if (entity.getMode() == 0) {
            // GROUND: right-side-up spike thrust out of the floor. While
            // charging, the shape has a low visible floor so it reads as
            // something forcing its way up through the ground before it
            // erupts.
            float t = entity.f_19797_ + partialTick;
            float delay = entity.getDelay();
            float poke = 0.18F;
            // Rise stays at poke (0.18) until the delay passes, then climbs to 1 over 3 ticks.
            // Example: 1.5 ticks past the delay, rise = 0.18 + 0.82 × 0.5 = 0.59.
            float rise = poke + (1.0F - poke) *
                    Mth.m_14036_((t - delay) / 3.0F, 0.0F, 1.0F);
            // This matches the 1.80 × size apex in spike, so a rise of 0 would bury the whole
            // shape.
            float totalH = 1.8F * size;
            if (entity.getTilt() != 0.0F) {
                // Angled spike row: yaw, then lean by the stored tilt.
                pose.m_252781_(Axis.f_252436_.m_252977_(entity.getTiltYaw()));
                pose.m_252781_(Axis.f_252529_.m_252977_(entity.getTilt()));
            } else {
                // Scatter spikes get rotated per entity so a field reads organic.
                pose.m_252781_(Axis.f_252436_.m_252977_((entity.m_19879_() * 53) % 360));
            }
            // This is applied after the rotations, so the sink runs along the leaned local axis.
            // At size 1 and rise 0.18 it lowers the spike by 1.8 × 0.82 = 1.476.
            pose.m_252880_(0, -totalH * (1.0F - rise), 0);
            spike(buffers.m_6299_(RenderType.m_110473_(TEX)), pose.m_85850_().m_252922_(),
                    size, cr, cg, cb);
        } else {
            // VOLLEY: shot along travel direction, base aft, tip leading.
            Vec3 vel = entity.m_20184_();
            // Below the 0.01 threshold the heading rotation is skipped, and the spike keeps its
            // unrotated heading.
            if (vel.m_82556_() > 0.01) {
                // Yaw is atan2 of the x and z parts, converted from radians to degrees.
                float ry = (float) (Mth.m_14136_(vel.f_82479_, vel.f_82481_) * (180.0 / Math.PI));
                float rp = (float) (Mth.m_14136_(vel.f_82480_, vel.m_165924_()) * (180.0 / Math.PI));
                pose.m_252781_(Axis.f_252436_.m_252977_(ry));
                pose.m_252781_(Axis.f_252529_.m_252977_(-rp));
            }
            // Point the cone's +Y axis along the travel direction.
            pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            // Shifts back by half the scaled 1.8 × size height so the spike is centred on the
            // entity. At size 1 the base sits 0.63 behind and the tip 0.63 ahead.
            pose.m_252880_(0, -0.9F * size * 0.7F, 0);
            spike(buffers.m_6299_(RenderType.m_110473_(TEX)), pose.m_85850_().m_252922_(),
                    size * 0.7F, cr, cg, cb);
        }

        pose.m_85849_();
    }

    /**
     * Faceted crystal spike along local +Y: square rings stacked with
     * height-tapered radii, capped by an apex — angular, not conical.
     * Lower edges tinted, upper edges near-white.
     */
    private void spike(VertexConsumer vc, Matrix4f m,
                       float size, int cr, int cg, int cb) {
        // Square ring corner offsets (radius r), heights control the taper.
        float[] hw = {0.28F * size, 0.17F * size, 0.08F * size, 0.0F}; // half-width per ring
        float[] yy = {0.0F, 0.55F * size, 1.05F * size, 1.45F * size};
        float apex = 1.80F * size;
        // Corners: (-a,-b), (a,-b), (a,b), (-a,b) as (sx,sz) pairs.
        for (int k = 0; k < 4; k++) {
            // Wrapping 3 back to 0 lets the fourth face close the ring.
            int k2 = (k + 1) % 4;
            // Side quads between consecutive rings.
            for (int t = 0; t < 2; t++) {
                // t = 0 and 1 cover rings 0→1 and 1→2. t also serves as the tier, so the upper
                // band gets the whiter top edge.
                q(vc, m,
                  cx(hw[t], k), yy[t], cz(hw[t], k),
                  cx(hw[t], k2), yy[t], cz(hw[t], k2),
                  cx(hw[t + 1], k2), yy[t + 1], cz(hw[t + 1], k2),
                  cx(hw[t + 1], k), yy[t + 1], cz(hw[t + 1], k),
                  cr, cg, cb, t);
            }
            // Top cap: ring 2 up to the apex point.
            tri(vc, m, 0, apex, 0, cx(hw[2], k2), yy[2], cz(hw[2], k2),
                    cx(hw[2], k), yy[2], cz(hw[2], k), cr, cg, cb);
        }
    }

    // Corner sign helpers keeping the winding consistent per ring.
    private float cx(float hw, int corner) { return (corner == 0 || corner == 3) ? -hw : hw; }
    /**
     * Corners run (-,-), (+,-), (+,+), (-,+), so k and k2 are always adjacent around the square.
     */
    private float cz(float hw, int corner) { return corner < 2 ? -hw : hw; }

    private void q(VertexConsumer vc, Matrix4f m,
                   float x1, float y1, float z1, float x2, float y2, float z2,
                   float x3, float y3, float z3, float x4, float y4, float z4,
                   int cr, int cg, int cb, int tier) {
        int a = 0xE1;
        // Bottom corners always carry the tint. Top corners go to pure white on the upper band and
        // 0xEB on the lower one.
        int topMix = tier == 1 ? 0xFF : 0xEB;
        // Light 15728880 equals FULL_BRIGHT in TimeGearsLayer, so packedLight is ignored and
        // spikes stay lit regardless of surroundings. Every normal points +Y.
        vc.m_252986_(m, x1, y1, z1).m_6122_(cr, cg, cb, a).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_6122_(cr, cg, cb, a).m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_6122_(topMix, topMix, topMix, a).m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
        vc.m_252986_(m, x4, y4, z4).m_6122_(topMix, topMix, topMix, a).m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
    }

    private void tri(VertexConsumer vc, Matrix4f m,
                     float x1, float y1, float z1, float x2, float y2, float z2,
                     float x3, float y3, float z3, int cr, int cg, int cb) {
        // The apex is near-opaque white and fades into the tinted ring-2 corners.
        vc.m_252986_(m, x1, y1, z1).m_6122_(0xFF, 0xFF, 0xFF, 0xF0).m_7421_(0.5F, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_6122_(cr, cg, cb, 0xE1).m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_6122_(cr, cg, cb, 0xE1).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
        // Repeating the third vertex lets the cap triangle fill four vertices, like the side
        // quads.
        vc.m_252986_(m, x3, y3, z3).m_6122_(cr, cg, cb, 0xE1).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Registered only on the client mod bus, per the subscriber annotation.
        event.registerEntityRenderer(ModEntities.SPIKE.get(), SpikeRenderer::new);
    }
}
