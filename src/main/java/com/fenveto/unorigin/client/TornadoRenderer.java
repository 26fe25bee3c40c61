/*
 * Registers and draws a tornado entity as two interlocking spirals of translucent ribbons. The
 * overridden m_7392_ picks a colour through ClientSettingsCache and, if the owner is found in the
 * entity's level, shifts the pose onto that player. It then calls ribbonSet twice. ribbonSet walks
 * points up a widening funnel for each ribbon and passes every segment to quad, which writes four
 * coloured vertices. m_5523_ ignores its frustum and camera arguments, and the static handler
 * binds the renderer to ModEntities.TORNADO.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenveto.unorigin.entity.TornadoEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The annotation puts the static handler on the client-side mod event bus, so the registration
 * below runs without a direct call.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class TornadoRenderer extends EntityRenderer<TornadoEntity> {
    /**
     * The same texture is returned by m_5478_ and used for the ribbons' render type.
     */
    private static final ResourceLocation TEX = new ResourceLocation("un_origin", "textures/models/azure_tornado.png");

    public TornadoRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public ResourceLocation m_5478_(TornadoEntity entity) { return TEX; }

    @Override
    public void m_7392_(TornadoEntity entity, float yaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // The superclass call runs before the first-person check, so it happens even when the
        // ribbons are skipped.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);

        // Hidden for the owner in first person; colour comes from the owner's settings.
        int col = 0x4FA8E8;
        UUID owner = entity.getOwnerId();
        Minecraft mc = Minecraft.m_91087_();
        if (owner != null && mc.f_91074_ != null && owner.equals(mc.f_91074_.m_20148_())
                && mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON) return;
        if (owner != null) {
            // The value -1 means no stored colour, and a stored colour takes priority over the
            // isAM fallback.
            int stored = com.fenveto.unorigin.client.ClientSettingsCache.getColor(owner);
            if (stored != -1) col = stored;
            else if (com.fenveto.unorigin.client.ClientSettingsCache.isAM(owner)) col = 0x2E2422;
        }
        // For example, 0x4FA8E8 splits into cr=79, cg=168 and cb=232.
        int cr = (col >> 16) & 0xFF, cg = (col >> 8) & 0xFF, cb = col & 0xFF;
        // The animation clock adds partialTick to f_19797_; every phase, rise and wobble below is
        // a function of t.
        float t = entity.f_19797_ + partialTick;
        // Paired with the pop at the end, this keeps the owner offset from leaking past this
        // method.
        pose.m_85836_();
        // Follow the owner when it is loaded; otherwise stay at the entity's own position.
        if (owner != null) {
            Player op =
                    entity.m_9236_().m_46003_(owner);
            if (op != null) {
                // The offset is the owner's position minus the entity's position, both at
                // partialTick, so translating by it moves the drawing origin onto the owner.
                Vec3 d = op.m_20318_(partialTick)
                        .m_82546_(entity.m_20318_(partialTick));
                pose.m_85837_(d.f_82479_, d.f_82480_, d.f_82481_);
            }
        }
        // Both ribbon sets share this buffer and the matrix captured after the translation.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(TEX));
        Matrix4f m = pose.m_85850_().m_252922_();
        float height = 4.6f;
        // Outer shell in the owner's colour plus a fainter white inner set turning the opposite way.
        ribbonSet(vc, m, t, height, 5, 1.00f, 5.2f, 0.42f, 0.100f, cr, cg, cb, 95, false);
        // The negative spinSpeed reverses the time-driven turning. inner=true also flips the
        // winding and scales the radius by 0.72.
        ribbonSet(vc, m, t, height, 4, -0.62f, 3.4f, 0.30f, 0.060f, 255, 255, 255, 45, true);
        pose.m_85849_();
    }

    // Each ribbon is a strip of quads between successive rings swept up a funnel
    // (radius grows with ff^2). Alpha fades towards both ends of the ribbon. The inner set is
    // tighter and winds the opposite way so the two spirals interlock.
    private void ribbonSet(VertexConsumer vc, Matrix4f m, float t, float height,
                           int ribbons, float spinSpeed, float turns, float bandHalf, float radiusPad,
                           int cr, int cg, int cb, int baseAlpha, boolean inner) {
        // With 26 steps there are 27 points per ribbon, so each ribbon has at most 26 segments.
        int steps = 26;
        for (int r = 0; r < ribbons; r++) {
            // Ribbons are spread evenly: five ribbons sit 2π/5 ≈ 1.257 rad apart, plus r*0.7, and
            // all advance with t*0.09*spinSpeed.
            float phase = (float)(r * Math.PI * 2 / ribbons) + t * 0.090f * spinSpeed + r * 0.7f;
            // rise stays in [0,1) and scrolls the ribbon upward. For example, at t=10 and r=0 it
            // is 0.45.
            float rise = (t * 0.045f + r * 0.31f) % 1.0f;
            float px0 = 0, py0 = 0, pz0 = 0, px1 = 0, py1 = 0, pz1 = 0; boolean has = false;
            for (int s = 0; s <= steps; s++) {
                // ff wraps around. With rise 0.45, s=13 gives ff=0.95 and s=15 gives ff≈0.027.
                float f = (float) s / steps, ff = (f + rise) % 1.0f, y = ff * height;
                // The radius grows from 0.55 at the bottom to 3.45 at the top, plus radiusPad,
                // with a ±0.14 wobble.
                float rad = 0.55f + ff * ff * 2.9f + radiusPad + Mth.m_14031_(t * 0.22f + ff * 9.0f + r) * 0.14f;
                if (inner) rad *= 0.72f;
                float ang = phase + ff * 6.2831855f * turns * (inner ? -1 : 1) + t * 0.16f * spinSpeed;
                float x0 = Mth.m_14089_(ang) * rad, z0 = Mth.m_14031_(ang) * rad;
                float yA = y - bandHalf, yB = y + bandHalf;
                float edge = Mth.m_14031_(ff * (float) Math.PI);
                // edge is 0 at both ends and 1 at mid-height. For the outer set (baseAlpha 95),
                // alpha runs from 33 at the ends to 95 in the middle.
                int alpha = (int)(baseAlpha * (0.35f + 0.65f * edge));
                // Skip the segment where the ribbon wraps from the top back to the bottom.
                if (has && !(ff < 1.0f / steps)) {
                    quad(vc, m, px0, py0, pz0, x0, yA, z0, x0, yB, z0, px1, py1, pz1, cr, cg, cb, alpha);
                    // The same four corners in reverse order give the strip a face in each winding
                    // order.
                    quad(vc, m, px1, py1, pz1, x0, yB, z0, x0, yA, z0, px0, py0, pz0, cr, cg, cb, alpha);
                }
                // The current ring's bottom and top become the previous edge for the next segment.
                px0 = x0; py0 = yA; pz0 = z0; px1 = x0; py1 = yB; pz1 = z0; has = true;
            }
        }
    }

    /**
     * Vertices a and b get the passed colour, while c and d get white. Each quad therefore shades
     * from the colour to white across the band, and the reversed second call in ribbonSet reverses
     * that gradient.
     */
    private void quad(VertexConsumer vc, Matrix4f m,
                      float ax, float ay, float az, float bx, float by, float bz,
                      float cx, float cy, float cz, float dx, float dy, float dz,
                      int cr, int cg, int cb, int alpha) {
        vc.m_252986_(m, ax, ay, az).m_6122_(cr, cg, cb, alpha).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0f,1f,0f).m_5752_();
        vc.m_252986_(m, bx, by, bz).m_6122_(cr, cg, cb, alpha).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0f,1f,0f).m_5752_();
        vc.m_252986_(m, cx, cy, cz).m_6122_(255, 255, 255, alpha).m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0f,1f,0f).m_5752_();
        vc.m_252986_(m, dx, dy, dz).m_6122_(255, 255, 255, alpha).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0f,1f,0f).m_5752_();
    }

    /**
     * The result is true regardless of the frustum and camera position.
     */
    @Override
    public boolean m_5523_(TornadoEntity entity, Frustum frustumIn,
                           double camX, double camY, double camZ) { return true; }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Supplies the constructor reference, so a renderer is built from the context the event
        // provides.
        event.registerEntityRenderer(ModEntities.TORNADO.get(), TornadoRenderer::new);
    }
}
