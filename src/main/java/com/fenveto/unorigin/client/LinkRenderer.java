/*
 * Draws a cord from a point below the owning player to a point on the linked living target, as a
 * chain of double-sided crossed strips. The entity's strain sets the cord's colour, wave size and
 * sag; its flow value sets the width and whether a brighter, wider pulse travels along the cord,
 * and in which direction. Nothing is drawn unless the client level, the owner and a living target
 * all resolve and the two ends are at least 0.3 apart. seg builds each strip from quad calls, and
 * the static handler binds this renderer to the link entity type during client registration.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenveto.unorigin.entity.LinkEntity;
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

/** Renders a wavy cord between the owner and the linked target, tinted by strain. */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class LinkRenderer extends EntityRenderer<LinkEntity> {

    private static final ResourceLocation TEX =
            new ResourceLocation("un_origin", "textures/models/aura_lasso.png");

    public LinkRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(LinkEntity entity) {
        return TEX;
    }

    @Override
    public void m_7392_(LinkEntity entity, float yaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffers, int packedLight) {
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
        var level = net.minecraft.client.Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        java.util.UUID ownerId = entity.getOwnerId();
        if (ownerId == null) return;
        net.minecraft.world.entity.player.Player owner = level.m_46003_(ownerId);
        // The target id is looked up through level.m_6815_; a missing owner or a result that is
        // not living stops drawing.
        net.minecraft.world.entity.Entity rawTarget = level.m_6815_(entity.getTargetId());
        if (owner == null || !(rawTarget instanceof net.minecraft.world.entity.LivingEntity target)) return;

        // Cord color: the owner's aura color, blended toward red by strain.
        int col = 0x6ED8E8;
        java.util.UUID id = ownerId;
        int stored = com.fenveto.unorigin.client.ClientSettingsCache.getColor(id);
        if (stored != -1) {
            col = stored;
        } else if (com.fenveto.unorigin.client.ClientSettingsCache.isAM(id)) {
            col = 0x2E2422;
        }
        float strain = entity.getStrain();
        // Blends linearly toward 255, 0x50 and 0x3C by strain: with the default colour and strain
        // 0.5, red is 110·0.5 + 255·0.5 = 182.5, truncated to 182, green 148 and blue 146.
        int cr = (int) (((col >> 16) & 0xFF) * (1f - strain) + 0xFF * strain);
        int cg = (int) (((col >> 8) & 0xFF) * (1f - strain) + 0x50 * strain);
        int cb = (int) ((col & 0xFF) * (1f - strain) + 0x3C * strain);

        Vec3 origin = entity.m_20318_(partialTick);
        // Both ends are relative to the entity's interpolated position: start is 0.5 below the
        // owner's m_20299_ point, and end is 60% of the target's m_20206_ above its position.
        Vec3 start = owner.m_20299_(partialTick).m_82520_(0, -0.5, 0).m_82546_(origin);
        Vec3 end = target.m_20318_(partialTick).m_82520_(0, target.m_20206_() * 0.6, 0).m_82546_(origin);
        Vec3 path = end.m_82546_(start);
        double len = path.m_82553_();
        // Cords this short are not drawn, which also keeps path from being near zero when it is
        // normalised.
        if (len < 0.3) return;

        Vec3 dir = path.m_82541_();
        Vec3 up = new Vec3(0, 1, 0);
        // The side axis is perpendicular to the cord. When the cord is almost vertical, its cross
        // product with up is shorter than 0.1, so the X axis is used instead; side2 completes a
        // frame perpendicular to both.
        Vec3 side = dir.m_82537_(up);
        if (side.m_82553_() < 0.1) side = dir.m_82537_(new Vec3(1, 0, 0));
        side = side.m_82541_();
        Vec3 side2 = side.m_82537_(dir).m_82541_();

        float t = entity.f_19797_ + partialTick;
        int flow = entity.getFlow();
        // Slack scales every wave and the sag: full at strain 0, none at strain 1, and quartered
        // when flow is 2.
        float slack = (1f - strain) * (flow == 2 ? 0.25f : 1f);

        // Sample the wavy, sagging cord path.
        int segs = 14;
        Vec3[] pts = new Vec3[segs + 1];
        // Fifteen samples along the straight path are shifted by two out-of-phase waves on the
        // side axes and by a downward sag. The fade and the sag both use sin(fπ), so the first and
        // last samples sit exactly on start and end; at f = 0.5 with slack 1 the sag is 0.30.
        for (int i = 0; i <= segs; i++) {
            double f = (double) i / segs;
            double fade = Math.sin(f * Math.PI);
            double w1 = Math.sin(t * 0.18 + i * 0.85) * 0.18 * fade * slack;
            double w2 = Math.cos(t * 0.15 + i * 0.60) * 0.10 * fade * slack;
            double sag = Math.sin(f * Math.PI) * 0.30 * slack;
            pts[i] = start.m_82549_(path.m_82490_(f))
                    .m_82549_(side.m_82490_(w1)).m_82549_(side2.m_82490_(w2))
                    .m_82520_(0, -sag, 0);
        }

        // Flow direction moves a brightened pulse along the cord.
        double pulsePos = -1;
        // Flow 1 moves the pulse from start toward end, crossing the cord every 25 ticks (0.04 per
        // tick), and flow -1 runs it backward. Any other flow leaves pulsePos at -1, so no segment
        // lights.
        if (flow == 1) pulsePos = (t * 0.04) % 1.0;
        else if (flow == -1) pulsePos = 1.0 - (t * 0.04) % 1.0;

        pose.m_85836_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(TEX));
        Matrix4f m = pose.m_85850_().m_252922_();
        for (int i = 0; i < segs; i++) {
            double segF = (i + 0.5) / segs;
            // A segment is lit when its midpoint is within 0.12 of the pulse; lighting adds 120 to
            // each channel, capped at 255, and widens the segment 1.6 times.
            boolean lit = pulsePos >= 0 && Math.abs(segF - pulsePos) < 0.12;
            int scr = lit ? Math.min(255, cr + 120) : cr;
            int scg = lit ? Math.min(255, cg + 120) : cg;
            int scb = lit ? Math.min(255, cb + 120) : cb;
            // Flow 2 uses a thicker base half-width.
            float hw = (flow == 2 ? 0.075f : 0.055f) * (lit ? 1.6f : 1f);
            // two crossed strips so it reads from any angle
            seg(vc, m, pts[i], pts[i + 1], side.m_82490_(hw), scr, scg, scb);
            seg(vc, m, pts[i], pts[i + 1], side2.m_82490_(hw), scr, scg, scb);
        }
        pose.m_85849_();
    }

    private void seg(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 w,
                     int cr, int cg, int cb) {
        // Offsetting both ends by ±w gives one strip. It is emitted twice, the second time with
        // its corners in reverse order, so it has faces in both windings.
        Vec3 a1 = a.m_82549_(w), a2 = a.m_82546_(w), b1 = b.m_82549_(w), b2 = b.m_82546_(w);
        quad(vc, m, a1, a2, b2, b1, cr, cg, cb);
        quad(vc, m, b1, b2, a2, a1, cr, cg, cb);
    }

    private void quad(VertexConsumer vc, Matrix4f m, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4,
                      int cr, int cg, int cb) {
        // Fixed alpha and a constant light value replace packedLight; each quad's UVs span the
        // whole texture.
        int a = 215;
        vc.m_252986_(m, (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_).m_6122_(cr, cg, cb, a).m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
        vc.m_252986_(m, (float) p2.f_82479_, (float) p2.f_82480_, (float) p2.f_82481_).m_6122_(cr, cg, cb, a).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
        vc.m_252986_(m, (float) p3.f_82479_, (float) p3.f_82480_, (float) p3.f_82481_).m_6122_(cr, cg, cb, a).m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
        vc.m_252986_(m, (float) p4.f_82479_, (float) p4.f_82480_, (float) p4.f_82481_).m_6122_(cr, cg, cb, a).m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
    }

    @Override
    public boolean m_5523_(LinkEntity entity, net.minecraft.client.renderer.culling.Frustum frustum,
                           double camX, double camY, double camZ) {
        // Returns true whatever the frustum or camera position.
        return true;
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Maps the link entity type to this constructor; registration runs on the client's mod
        // event bus, per the class annotation.
        event.registerEntityRenderer(ModEntities.LINK.get(), LinkRenderer::new);
    }
}
