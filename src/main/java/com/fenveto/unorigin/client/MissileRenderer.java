/*
 * Draws each missile from triangles and quads built in code. m_7392_ picks an RGB from the owner's
 * cached settings, turns the pose toward the motion and spins it, then emits two nested cones and
 * four fins. cone and fin only lay out shapes. tri and quad fix vertex order, UV and alpha, and
 * vtx writes every vertex with the same matrix, light and normal. The static handler binds the
 * renderer to the missile type at registration.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenveto.unorigin.entity.MissileEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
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
 * Owner-colored missile: code-drawn cone body, a smaller light inner cone,
 * and four fins — all fullbright, yaw/pitch-oriented to travel direction,
 * with a gentle spin.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class MissileRenderer extends EntityRenderer<MissileEntity> {

    private static final ResourceLocation TEX =
        new ResourceLocation("un_origin", "textures/models/missile.png");

    public MissileRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation m_5478_(MissileEntity e) { return TEX; }

    @Override
    public void m_7392_(MissileEntity missile, float yaw, float pt,
                        PoseStack pose, MultiBufferSource buf, int light) {
        super.m_7392_(missile, yaw, pt, pose, buf, light);
        // The color is chosen in order: a cached color other than -1, else 0x2E2422 when isAM
        // holds, else this default, which also applies when there is no owner id. The shifts split
        // 0xE8A040 into r 232, g 160 and b 64.
        int rgb = 0xE8A040;
        UUID owner = missile.getOwnerId();
        if (owner != null) {
            int c = ClientSettingsCache.getColor(owner);
            if (c != -1) rgb = c;
            else if (ClientSettingsCache.isAM(owner)) rgb = 0x2E2422;
        }
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;

        pose.m_85836_();
        // orient: +Z (missile nose) along the velocity
        Vec3 v = missile.m_20184_();
        // Rotation is skipped when m_82556_ of the motion is 0.01 or less, which leaves the nose
        // on the unrotated +Z axis.
        if (v.m_82556_() > 0.01) {
            // Radian results are scaled by 180/π. Yaw uses the x and z motion, while pitch uses y
            // against m_165924_ and is negated when it is applied.
            float yawDeg = (float) (Mth.m_14136_(v.f_82479_, v.f_82481_) * (180F / Math.PI));
            float pitchDeg = (float) (Mth.m_14136_(v.f_82480_, v.m_165924_()) * (180F / Math.PI));
            pose.m_252781_(Axis.f_252436_.m_252977_(yawDeg));
            pose.m_252781_(Axis.f_252529_.m_252977_(-pitchDeg));
        }
        // gentle spin around the travel axis
        pose.m_252781_(Axis.f_252403_.m_252977_((missile.f_19797_ + pt) * 14F));
        // The spin above adds 14 degrees per tick, smoothed by pt: at f_19797_ 10 and pt 0.5 it is
        // 147 degrees. This 0.15 offset comes after the rotations, so it moves in the missile's
        // own frame.
        pose.m_252880_(0, 0.15f, 0);

        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(TEX));
        Matrix4f m = pose.m_85850_().m_252922_();
        // For len 1.15 the body runs from tip z 0.6325 to base z -0.5175. The inner cone is 0.828
        // long with radius 0.12 and spans 0.4554 to -0.3726, staying within the body's radius at
        // every z.
        float len = 1.15f, rad = 0.24f;
        int a = 245;
        // main body cone (owner color)
        cone(vc, m, len, rad, r, g, b, a);
        // smaller light inner cone for contrast
        cone(vc, m, len * 0.72f, rad * 0.5f, 0xFF, 0xF0, 0xCD, 255);
        // four fins
        int fins = 4;
        for (int i = 0; i < fins; i++) {
            // Angles step by π/2 from π/4, giving fins at 45, 135, 225 and 315 degrees. They span
            // z -0.483 to -1.0925, starting forward of the body's base at -0.5175.
            double ang = i * (Math.PI * 2 / fins) + Math.PI / 4;
            float cx = (float) Math.cos(ang), sy = (float) Math.sin(ang);
            fin(vc, m, cx, sy, rad, -len * 0.42f, -len * 0.95f, r, g, b);
        }
        pose.m_85849_();
    }

    /** Closed cone as triangle fan around the Z axis, tip at +len*0.55. */
    private void cone(VertexConsumer vc, Matrix4f m, float len, float rad,
                      int r, int g, int b, int a) {
        // Each of the 8 segments covers 45 degrees and writes four triangles, so one cone is 32
        // triangles and 128 vertices.
        final int steps = 8;
        float tip = len * 0.55f, base = -len * 0.45f;
        for (int i = 0; i < steps; i++) {
            double a0 = 2 * Math.PI * i / steps, a1 = 2 * Math.PI * (i + 1) / steps;
            float x0 = (float) (Math.cos(a0) * rad), y0 = (float) (Math.sin(a0) * rad);
            float x1 = (float) (Math.cos(a1) * rad), y1 = (float) (Math.sin(a1) * rad);
            // Only this first winding passes true, which makes its tip vertex white; the
            // reverse-wound copy keeps the cone color.
            tri(vc, m, 0, 0, tip, x0, y0, base, x1, y1, base, r, g, b, a, true);
            tri(vc, m, 0, 0, tip, x1, y1, base, x0, y0, base, r, g, b, a, false);
            // back cap, both windings
            tri(vc, m, 0, 0, base, x1, y1, base, x0, y0, base, r, g, b, a, false);
            tri(vc, m, 0, 0, base, x0, y0, base, x1, y1, base, r, g, b, a, false);
        }
    }

    /** One flat fin aimed radially. */
    private void fin(VertexConsumer vc, Matrix4f m, float cx, float sy, float rad,
                     float zFront, float zBack, int r, int g, int b) {
        // For rad 0.24 a fin spans radius 0.204 to 0.504. th lowers the outer back corner by 0.06,
        // and the inner edge is 0.1 deep.
        float in = rad * 0.85f, out = rad * 2.1f, th = 0.06f;
        // both windings so the fin is visible from either side
        quad(vc, m, cx * in, sy * in, zFront, cx * out, sy * out, zBack,
            cx * out, sy * out, zBack - th, cx * in, sy * in, zFront - 0.1f, r, g, b);
        quad(vc, m, cx * in, sy * in, zFront - 0.1f, cx * out, sy * out, zBack - th,
            cx * out, sy * out, zBack, cx * in, sy * in, zFront, r, g, b);
    }

    private void quad(VertexConsumer vc, Matrix4f m, float x1, float y1, float z1,
                      float x2, float y2, float z2, float x3, float y3, float z3,
                      float x4, float y4, float z4, int r, int g, int b) {
        // Alpha is fixed at 235 here, so fins never take the body cone's 245.
        vtx(vc, m, x1, y1, z1, 0, 1, r, g, b, 235);
        vtx(vc, m, x2, y2, z2, 1, 1, r, g, b, 235);
        vtx(vc, m, x3, y3, z3, 1, 0, r, g, b, 235);
        vtx(vc, m, x4, y4, z4, 0, 0, r, g, b, 235);
    }

    /** Triangle emitted as a quad with the last vertex repeated. */
    private void tri(VertexConsumer vc, Matrix4f m, float ax, float ay, float az,
                     float bx, float by, float bz, float cx, float cy, float cz,
                     int r, int g, int b, int a, boolean white) {
        // optional white highlight on the tip vertex
        if (white) vtx(vc, m, ax, ay, az, 0.5f, 0f, 255, 255, 255, a);
        else vtx(vc, m, ax, ay, az, 0.5f, 0f, r, g, b, a);
        // UVs place the tip at (0.5,0) and the base corners at (1,1) and (0,1). The repeated last
        // vertex fills the fourth slot.
        vtx(vc, m, bx, by, bz, 1f, 1f, r, g, b, a);
        vtx(vc, m, cx, cy, cz, 0f, 1f, r, g, b, a);
        vtx(vc, m, cx, cy, cz, 0f, 1f, r, g, b, a);
    }

    private void vtx(VertexConsumer vc, Matrix4f m, float x, float y, float z,
                     float u, float v, int r, int g, int b, int a) {
        // Every vertex gets the constant 0xF000F0 and the normal (0,1,0), so the light argument of
        // m_7392_ reaches only the super call.
        vc.m_252986_(m, x, y, z).m_6122_(r, g, b, a)
            .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
            .m_85969_(0xF000F0).m_5601_(0, 1, 0).m_5752_();
    }

    /** Always rendered; no frustum culling. */
    @Override
    public boolean m_5523_(MissileEntity e, Frustum f, double cx, double cy, double cz) {
        return true;
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers e) {
        // Runs on the mod event bus, on the client side only.
        e.registerEntityRenderer(ModEntities.MISSILE.get(), MissileRenderer::new);
    }
}
