/*
 * Draws a homing beam entity as two camera-facing ribbons through its interpolated head position
 * and the points in its clientTrail list: a wide one in the beam's colour and a narrow white one
 * drawn after it. The render method builds the point list. ribbon turns each pair of consecutive
 * points into a tapered strip piece. quad and vertex write the corners with full-bright light into
 * one buffer for the BEAM texture.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenveto.unorigin.entity.HomingBeamEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class HomingBeamRenderer extends EntityRenderer<HomingBeamEntity> {

    private static final ResourceLocation BEAM =
            new ResourceLocation("un_origin", "textures/gui/beam_glow.png");
    private static final int FULL_BRIGHT = 0xF000F0;

    public HomingBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(HomingBeamEntity beam, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Vertices are emitted relative to the beam's interpolated position.
        List<Vec3> points = new ArrayList<>();
        // Each coordinate is blended by partialTick between the entity's two stored values, so the
        // head moves smoothly between ticks.
        Vec3 head = new Vec3(
                Mth.m_14139_(partialTick, beam.f_19790_, beam.m_20185_()),
                Mth.m_14139_(partialTick, beam.f_19791_, beam.m_20186_()),
                Mth.m_14139_(partialTick, beam.f_19792_, beam.m_20189_()));
        points.add(head);
        points.addAll(beam.clientTrail);
        // A head with an empty trail has no segment to draw, so nothing is emitted.
        if (points.size() < 2) return;

        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        int color = beam.getColor();
        // Unpacks 0xRRGGBB into 0..1 floats; e.g. 0xFF8000 gives 1.0, about 0.502 and 0.0. Bits
        // above the low 24 are ignored.
        float or = ((color >> 16) & 0xFF) / 255f;
        float og = ((color >> 8) & 0xFF) / 255f;
        float ob = (color & 0xFF) / 255f;

        float w = beam.getBeamWidth();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110488_(BEAM));
        PoseStack.Pose pose = poseStack.m_85850_();

        // outer glow ribbon in the beam colour, tapering toward the tail
        ribbon(vc, pose, points, head, cam, w, or, og, ob);
        // inner white core ribbon
        ribbon(vc, pose, points, head, cam, w * 0.4f, 1f, 1f, 1f);
    }

    private void ribbon(VertexConsumer vc, PoseStack.Pose pose, List<Vec3> points,
                        Vec3 origin, Vec3 cam, float width, float r, float g, float b) {
        int n = points.size();
        for (int i = 0; i < n - 1; i++) {
            Vec3 p0 = points.get(i);
            Vec3 p1 = points.get(i + 1);
            Vec3 seg = p1.m_82546_(p0);
            // Zero-length segments, such as duplicate consecutive points, are skipped because they
            // give no direction to build a side vector from.
            if (seg.m_82556_() < 1.0e-6) continue;
            // billboard the ribbon toward the camera
            Vec3 toCam = cam.m_82546_(p0);
            Vec3 side = seg.m_82537_(toCam).m_82541_();
            // A near-zero side vector is skipped as well, since it would collapse the quad to a
            // line.
            if (side.m_82556_() < 1.0e-6) continue;

            // taper from full width at the head toward 0 at the tail
            float w0 = width * (1f - (float) i / n);
            float w1 = width * (1f - (float) (i + 1) / n);

            // Corners are offset by plus or minus side times the width at each end. They are then
            // expressed relative to origin, the head passed in from render.
            Vec3 a = p0.m_82549_(side.m_82490_(w0)).m_82546_(origin);
            Vec3 bb = p0.m_82546_(side.m_82490_(w0)).m_82546_(origin);
            Vec3 c = p1.m_82549_(side.m_82490_(w1)).m_82546_(origin);
            Vec3 d = p1.m_82546_(side.m_82490_(w1)).m_82546_(origin);

            // both windings so the ribbon shows from either side
            quad(vc, pose, a, c, d, bb, r, g, b);
            quad(vc, pose, bb, d, c, a, r, g, b);
        }
    }

    private void quad(VertexConsumer vc, PoseStack.Pose pose,
                      Vec3 v1, Vec3 v2, Vec3 v3, Vec3 v4, float r, float g, float b) {
        // UV corners 0,0 → 1,0 → 1,1 → 0,1 stretch the whole texture across every segment quad.
        vertex(vc, pose, v1, 0, 0, r, g, b);
        vertex(vc, pose, v2, 1, 0, r, g, b);
        vertex(vc, pose, v3, 1, 1, r, g, b);
        vertex(vc, pose, v4, 0, 1, r, g, b);
    }

    private void vertex(VertexConsumer vc, PoseStack.Pose pose, Vec3 v, float u, float vCoord,
                        float r, float g, float b) {
        // Every vertex has alpha 1 and FULL_BRIGHT light, so the beam's look never depends on the
        // packedLight passed to render.
        vc.m_252986_(pose.m_252922_(), (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_)
                .m_85950_(r, g, b, 1f)
                .m_7421_(u, vCoord)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(pose.m_252943_(), 0, 1, 0)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(HomingBeamEntity entity) {
        return BEAM;
    }
}
