/*
 * Draws three spinning, textured gear quads around players whose cached power is
 * "time_manipulation". The render callback resolves the gear colour from ClientSettingsCache. It
 * then passes each GEARS entry to gearQuad, which rotates the square's corners in the XY plane.
 * gearQuad emits both windings through vertex, which writes full-bright, 85%-alpha vertices into
 * one shared buffer.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Spinning gear quads around players with the time_manipulation power. */
public class TimeGearsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation GEAR =
            new ResourceLocation("un_origin", "textures/misc/time_gear.png");
    /**
     * Packs maximum block and sky light, so gears glow regardless of the packedLight passed in.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;
    private static final int[] AM_GRADIENT = {0x1A1A1E, 0x7A3E10, 0xE07818};
    // {x, y, z, size, spin} in body space (blocks).
    private static final float[][] GEARS = {
            { 0.95F, -0.55F,  0.15F, 0.55F,  1.0F },
            {-0.85F, -1.35F, -0.25F, 0.40F, -1.6F },
            { 0.55F, -1.80F, -0.45F, 0.30F,  2.3F },
    };

    public TimeGearsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only time-manipulation players that are not invisible show gears.
        String power = ClientEyeCache.get(player.m_20148_());
        if (!"time_manipulation".equals(power)) return;
        if (player.m_20145_()) return;

        // AM owners ignore any custom colour. For everyone else, a stored value of -1 means none
        // is set, and the default 0xFF6FC0 stays.
        boolean am = ClientSettingsCache.isAM(player.m_20148_());
        int color = 0xFF6FC0;
        if (!am) {
            int cc = ClientSettingsCache.getColor(player.m_20148_());
            if (cc != -1) color = cc;
        }

        // A single buffer is fetched once and reused for all three gears.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110488_(GEAR));
        PoseStack.Pose pose = poseStack.m_85850_();
        for (int gi = 0; gi < GEARS.length; gi++) {
            float[] gear = GEARS[gi];
            int gc = am ? AM_GRADIENT[gi] : color;
            // Unpacks 0-255 channels to 0-1. For example, 0xFF6FC0 gives r=1.0, g≈0.435, b≈0.753.
            float r = ((gc >> 16) & 0xFF) / 255F, g = ((gc >> 8) & 0xFF) / 255F, b = (gc & 0xFF) / 255F;
            float cx = gear[0], cy = gear[1], cz = gear[2];
            float size = gear[3];
            // Angle in radians grows with age, scaled by each gear's spin. At 100 ticks the gears
            // sit at 4.5, -7.2 and 10.35, so the second turns the other way.
            float angle = ageInTicks * 0.045F * gear[4];
            gearQuad(vc, pose, cx, cy, cz, size, angle, r, g, b);
        }
    }

    // Double-sided quad in the body's XY plane, spun in-plane.
    private static void gearQuad(VertexConsumer vc, PoseStack.Pose pose, float cx, float cy, float cz,
                                 float size, float angle, float r, float g, float b) {
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        // size is a half-width, so each quad is 2*size across before rotation.
        float[][] corners = {{-size, -size}, {-size, size}, {size, size}, {size, -size}};
        float[] xs = new float[4], ys = new float[4];
        for (int i = 0; i < 4; i++) {
            xs[i] = cx + corners[i][0] * c - corners[i][1] * s;
            ys[i] = cy + corners[i][0] * s + corners[i][1] * c;
        }
        vertex(vc, pose, xs[0], ys[0], cz, 0, 0, r, g, b);
        vertex(vc, pose, xs[1], ys[1], cz, 0, 1, r, g, b);
        vertex(vc, pose, xs[2], ys[2], cz, 1, 1, r, g, b);
        vertex(vc, pose, xs[3], ys[3], cz, 1, 0, r, g, b);
        // The same four corners are repeated in reverse order, so the gear is visible from behind
        // as well as in front.
        vertex(vc, pose, xs[3], ys[3], cz, 1, 0, r, g, b);
        vertex(vc, pose, xs[2], ys[2], cz, 1, 1, r, g, b);
        vertex(vc, pose, xs[1], ys[1], cz, 0, 1, r, g, b);
        vertex(vc, pose, xs[0], ys[0], cz, 0, 0, r, g, b);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z, float u, float v,
                               float r, float g, float b) {
        // The normal is fixed at -Z in body space and is transformed by the pose's normal matrix
        // alongside the position.
        vc.m_252986_(pose.m_252922_(), x, y, z)
                .m_85950_(r, g, b, 0.85F)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(pose.m_252943_(), 0, 0, -1)
                .m_5752_();
    }
}
