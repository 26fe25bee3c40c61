package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenveto.unorigin.init.ModItems;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * The Joker's floating embers. While the Joker's Mask is worn, small luminous motes drift up
 * in a slow loop in front of the head. Each mote is an upright quad rendered in the head's
 * model space and animated by the player's age in ticks; purely cosmetic.
 */
public class JokerEmberLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation MOTE = new ResourceLocation("un_origin", "textures/misc/ember_mote.png");
    private static final int FULL_BRIGHT = 0xF000F0;

    // per-mote lane: phase offset (0..1 cycle), rise scale, loop length (ticks),
    // horizontal wander amplitude, base size, colour shift (raises green)
    private static final float[][] MOTES = {
        { 0.00f, 1.0f, 17f,  1.0f, 0.55f, 0.05f },
        { 0.40f, 1.3f, 23f, -1.0f, 0.42f, 0.35f },
        { 0.75f, 0.8f, 29f,  1.0f, 0.62f, 0.70f },
    };

    public JokerEmberLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing is drawn for an invisible player, and both the setting check and the mask check
        // must also pass.
        if (player.m_20145_()) return;
        if (!ClientSettingsCache.isAM(player.m_20148_())) return;
        if (!player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.JOKER_MASK.get())) return;

        poseStack.m_85836_();
        this.m_117386_().f_102808_.m_104299_(poseStack);

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110488_(MOTE));
        var pose = poseStack.m_85850_();

        for (float side : new float[]{ -1f, 1f }) {
            // The two lanes sit 2/16 to either side of the head's centre.
            float ex = side * 2f / 16f; // lane x, one on each side of the head
            for (float[] m : MOTES) {
                // The right side is shifted half a cycle so the two sides never rise in step.
                float phase = m[0] + (side > 0 ? 0.5f : 0f); // offset the two sides from each other
                // For lane 0, an age of 8.5 ticks gives t = 8.5 / 17 = 0.5; t always wraps within
                // 0 to 1.
                float t = (ageInTicks / m[2] + phase) % 1f;
                // The rise is at most m[1] * 3/16 per loop, which is 3.9/16 for the fastest lane.
                float rise = t * m[1] * 3f / 16f;
                float wob = (float) Math.sin(ageInTicks * 0.22f + phase * 9f) * m[3] * 0.6f / 16f;
                // A mote shrinks to 45% of its base size by the end of its loop.
                float size = m[4] * (1f - t * 0.55f) / 16f;
                // quick fade-in, slow fade-out
                float alpha = t < 0.15f ? t / 0.15f : 1f - (t - 0.15f) / 0.85f;
                // The green channel ranges from 0.3375 for lane 0 to 0.565 for lane 2, with red
                // fixed at 1 and blue near 0.
                float g = 0.32f + m[5] * 0.35f;
                moteQuad(vc, pose, ex + wob, -0.25f - rise, -0.30625f, size,
                         1f, g, 0.04f, alpha * 0.9f);
            }
        }

        poseStack.m_85849_();
    }

    /** Small upright quad with a -Z normal. */
    private static void moteQuad(VertexConsumer vc, com.mojang.blaze3d.vertex.PoseStack.Pose pose,
                                 float cx, float cy, float cz, float s,
                                 float r, float g, float b, float a) {
        // Each call emits 8 vertices, two quads, with both sharing the -Z normal.
        vertex(vc, pose, cx - s, cy - s, cz, 0, 0, r, g, b, a);
        vertex(vc, pose, cx - s, cy + s, cz, 0, 1, r, g, b, a);
        vertex(vc, pose, cx + s, cy + s, cz, 1, 1, r, g, b, a);
        vertex(vc, pose, cx + s, cy - s, cz, 1, 0, r, g, b, a);
        // both winding orders so the quad shows from either side
        vertex(vc, pose, cx + s, cy - s, cz, 1, 0, r, g, b, a);
        vertex(vc, pose, cx + s, cy + s, cz, 1, 1, r, g, b, a);
        vertex(vc, pose, cx - s, cy + s, cz, 0, 1, r, g, b, a);
        vertex(vc, pose, cx - s, cy - s, cz, 0, 0, r, g, b, a);
    }

    private static void vertex(VertexConsumer vc, com.mojang.blaze3d.vertex.PoseStack.Pose pose,
                               float x, float y, float z, float u, float v,
                               float r, float g, float b, float a) {
        vc.m_252986_(pose.m_252922_(), x, y, z)
                .m_85950_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(pose.m_252943_(), 0.0f, 0.0f, -1.0f)
                .m_5752_();
    }
}
