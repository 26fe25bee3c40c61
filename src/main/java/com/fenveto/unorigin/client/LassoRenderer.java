/*
 * Draws a lasso entity as a tinted coil that turns over time, plus a sagging rope from the coil to
 * a point in front of and below its owning player when that player is loaded on the client. Both
 * shapes are chains of short strands built by strand, and each strand is a pair of crossed quads
 * drawn with one texture. The tint comes from ClientSettingsCache, keyed by the owner's UUID, and
 * the coil and rope share it. The static handler binds this renderer to the lasso entity type
 * during client registration on the mod bus.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenveto.unorigin.entity.LassoEntity;
import com.fenveto.unorigin.init.ModEntities;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Renders the lasso entity: a spinning coil and a rope to the owner's hand. */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class LassoRenderer extends EntityRenderer<LassoEntity> {

    /**
     * Texture returned by m_5478_ and used for every strand buffer below; LinkRenderer uses the
     * same path.
     */
    private static final ResourceLocation TEX =
            new ResourceLocation("un_origin", "textures/models/aura_lasso.png");

    public LassoRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(LassoEntity entity) {
        return TEX;
    }

    @Override
    public void m_7392_(LassoEntity entity, float yaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffers, int packedLight) {
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);

        // Default tint. It is replaced by the owner's stored colour unless getColor returns the -1
        // sentinel, in which case isAM can select a second fixed colour; with no owner the default
        // stays.
        int col = 0x6ED8E8;
        java.util.UUID owner = entity.getOwnerId();
        if (owner != null) {
            int stored = com.fenveto.unorigin.client.ClientSettingsCache
                    .getColor(owner);
            if (stored != -1) {
                col = stored;
            } else if (com.fenveto.unorigin.client.ClientSettingsCache
                    .isAM(owner)) {
                col = 0x2E2422;
            }
        }
        // Splits the 0xRRGGBB value into channels; for the default 0x6ED8E8 this gives 110, 216
        // and 232.
        int cr = (col >> 16) & 0xFF;
        int cg = (col >> 8) & 0xFF;
        int cb = col & 0xFF;

        // Tick count plus partial tick gives a smooth time; at 25 degrees per tick the coil makes
        // a full turn every 14.4 ticks.
        float t = entity.f_19797_ + partialTick;

        // --- spinning coil at the lasso ---
        pose.m_85836_();
        // Lifts the coil by 0.2, then applies the time-driven rotation and a fixed 20-degree
        // rotation.
        pose.m_252880_(0F, 0.2F, 0F);
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(t * 25F));
        pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(20F));

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(TEX));
        Matrix4f m = pose.m_85850_().m_252922_();
        // Seventeen points over two full turns (angle 4π·i/16) form a helix whose radius narrows
        // from 0.34 to 0.24 while height rises from -0.14 to 0.14; at i = 8 the point sits at
        // angle 2π, radius 0.29, height 0. Each consecutive pair becomes one strand, so 16 strands
        // are drawn.
        int coils = 16;
        Vec3 prevCoil = null;
        for (int i = 0; i <= coils; i++) {
            double a = Math.PI * 4 * i / coils;
            double rad = 0.34 - 0.10 * ((double) i / coils);
            Vec3 cur = new Vec3(Math.cos(a) * rad, ((double) i / coils - 0.5) * 0.28, Math.sin(a) * rad);
            // No strand is drawn for i = 0, because there is no previous point yet.
            if (prevCoil != null) strand(vc, m, prevCoil, cur, 0.05F, cr, cg, cb);
            prevCoil = cur;
        }

        pose.m_85849_();

        // --- sagging rope from the lasso to the owner's hand ---
        if (owner != null && net.minecraft.client.Minecraft.m_91087_().f_91073_ != null) {
            net.minecraft.world.entity.player.Player p = net.minecraft.client.Minecraft.m_91087_()
                    .f_91073_.m_46003_(owner);
            if (p != null) {
                Vec3 origin = entity.m_20318_(partialTick);
                // Rope target: from p.m_20299_, move half of p.m_20154_ and then 0.35 down;
                // subtracting origin makes every rope point an offset from the entity's
                // interpolated position.
                Vec3 hand = p.m_20299_(partialTick)
                        .m_82549_(p.m_20154_().m_82490_(0.5))
                        .m_82520_(0, -0.35, 0);
                Vec3 end = hand.m_82546_(origin);

                pose.m_85836_();
                Matrix4f m2 = pose.m_85850_().m_252922_();
                VertexConsumer vc2 = buffers.m_6299_(RenderType.m_110473_(TEX));
                // Eight segments start 0.2 above the origin, where the f = 0 sample would land.
                // Each sample lies on the straight line to end, raised 0.2 and lowered by
                // sin(fπ)·0.25, so the sag is zero at both ends and peaks at 0.25 at f = 0.5.
                int pts = 8;
                Vec3 prev = new Vec3(0, 0.2, 0);
                for (int i = 1; i <= pts; i++) {
                    double f = (double) i / pts;
                    double sag = Math.sin(f * Math.PI) * 0.25;
                    Vec3 cur = end.m_82490_(f).m_82520_(0, 0.2 - sag, 0);
                    strand(vc2, m2, prev, cur, 0.045F, cr, cg, cb);
                    prev = cur;
                }
                pose.m_85849_();
            }
        }
    }

    /** Draws two crossed quads between two points. */
    private void strand(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, float hw,
                        int cr, int cg, int cb) {
        // Two passes offset both ends by ±hw, first along X and then along Y, giving a quad of
        // width 2·hw in each of two planes.
        for (int axis = 0; axis < 2; axis++) {
            Vec3 w = (axis == 0) ? new Vec3(hw, 0, 0) : new Vec3(0, hw, 0);
            Vec3 a1 = a.m_82549_(w);
            Vec3 a2 = a.m_82546_(w);
            Vec3 b1 = b.m_82549_(w);
            Vec3 b2 = b.m_82546_(w);
            // Corners go a1, a2, b2, b1 so they wind around the quad, with UVs spanning the full
            // texture; alpha is a fixed 200, and the light value is the constant 0xF000F0 rather
            // than packedLight.
            vc.m_252986_(m, (float) a1.f_82479_, (float) a1.f_82480_, (float) a1.f_82481_)
              .m_6122_(cr, cg, cb, 200).m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_)
              .m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
            vc.m_252986_(m, (float) a2.f_82479_, (float) a2.f_82480_, (float) a2.f_82481_)
              .m_6122_(cr, cg, cb, 200).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_)
              .m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
            vc.m_252986_(m, (float) b2.f_82479_, (float) b2.f_82480_, (float) b2.f_82481_)
              .m_6122_(cr, cg, cb, 200).m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_)
              .m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
            vc.m_252986_(m, (float) b1.f_82479_, (float) b1.f_82480_, (float) b1.f_82481_)
              .m_6122_(cr, cg, cb, 200).m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_)
              .m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
        }
    }

    /**
     * Returns true whatever the frustum or camera position.
     */
    @Override
    public boolean m_5523_(LassoEntity entity, net.minecraft.client.renderer.culling.Frustum frustum,
                           double camX, double camY, double camZ) {
        return true;
    }

    /**
     * Runs on the mod event bus on the client only, per the class annotation, and maps the lasso
     * entity type to this constructor.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.LASSO.get(), LassoRenderer::new);
    }
}
