/*
 * Client-side effects for the Predator state, driven by ClientPredatorCache and
 * ClientSettingsCache lookups made with the local player's m_20148_ value. While the cache reports
 * focusing, the field-of-view modifier is halved. After each living entity renders, the one whose
 * m_19879_ matches the locked id gets a tinted crosshair billboard drawn above it. Both handlers
 * return early when there is no f_91074_ player.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE,
                        value = Dist.CLIENT)
public class PredatorClientHandler {

    private static final ResourceLocation CROSSHAIR =
            new ResourceLocation("un_origin", "textures/gui/predator_crosshair.png");
    /**
     * Packed light given to every crosshair vertex instead of the event's own light, so the
     * marker's brightness does not depend on its surroundings.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (ClientPredatorCache.isFocusing(mc.f_91074_.m_20148_())) {
            // Multiplies rather than sets, so modifiers already applied to the event are kept; a
            // modifier of 1.1 becomes 0.55.
            event.setNewFovModifier(event.getNewFovModifier() * 0.5F);
        }
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        LivingEntity entity = event.getEntity();
        // This handler runs for every rendered living entity, so every entity except the locked
        // target returns here before any drawing.
        if (ClientPredatorCache.lockedId(mc.f_91074_.m_20148_()) != entity.m_19879_()) return;

        int color = ClientSettingsCache.getColor(mc.f_91074_.m_20148_());
        // Default colour when none is set or for AM
        if (color == -1 || ClientSettingsCache.isAM(mc.f_91074_.m_20148_())) color = 0xE89410;
        // Unpacks 0xRRGGBB into 0..1 floats; the default 0xE89410 gives r = 232/255 ≈ 0.91, g =
        // 148/255 ≈ 0.58, b = 16/255 ≈ 0.06. Bits above the low 24 are ignored.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        PoseStack ps = event.getPoseStack();
        MultiBufferSource buf = event.getMultiBufferSource();

        ps.m_85836_();
        // Float above the head, facing the camera (billboard)
        ps.m_252880_(0f, entity.m_20206_() + 0.75f, 0f);
        ps.m_252781_(mc.m_91290_().m_253208_());

        // Half-extent, so the crosshair spans 0.9 units, centred on the translated origin.
        float size = 0.45f;
        VertexConsumer vc = buf.m_6299_(RenderType.m_110488_(CROSSHAIR));
        PoseStack.Pose pose = ps.m_85850_();
        quad(vc, pose, -size, -size, size, size, r, g, b);
        ps.m_85849_();
    }

    /**
     * Emits eight vertices: the four corners in one winding, then again in reverse, so the quad
     * has a face toward each side. Each corner keeps the same UV in both passes.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose pose, float x1, float y1, float x2,
                              float y2, float r, float g, float b) {
        // bottom-left (u=0,v=1), bottom-right (u=1,v=1), top-right (u=1,v=0), top-left (u=0,v=0)
        vertex(vc, pose, x1, y1, 0f, 0f, 1f, r, g, b);
        vertex(vc, pose, x2, y1, 0f, 1f, 1f, r, g, b);
        vertex(vc, pose, x2, y2, 0f, 1f, 0f, r, g, b);
        vertex(vc, pose, x1, y2, 0f, 0f, 0f, r, g, b);
        // back face (reversed winding)
        vertex(vc, pose, x1, y2, 0f, 0f, 0f, r, g, b);
        vertex(vc, pose, x2, y2, 0f, 1f, 0f, r, g, b);
        vertex(vc, pose, x2, y1, 0f, 1f, 1f, r, g, b);
        vertex(vc, pose, x1, y1, 0f, 0f, 1f, r, g, b);
    }

    /**
     * One vertex with alpha 1, the no-overlay value, FULL_BRIGHT light and a normal of (0, 0, -1)
     * taken through pose.m_252943_(); both faces use this same normal.
     */
    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z,
                                float u, float v, float r, float g, float b) {
        vc.m_252986_(pose.m_252922_(), x, y, z)
                .m_85950_(r, g, b, 1f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(pose.m_252943_(), 0f, 0f, -1f)
                .m_5752_();
    }
}
