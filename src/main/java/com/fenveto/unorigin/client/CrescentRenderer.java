/*
 * Draws a crescent-shaped projectile entity as two flat, partial elliptical ring bands, and
 * registers itself for that entity type when the client mod bus fires the renderer registration
 * event. The draw method picks two colours from the owner's entries in ClientSettingsCache,
 * rotates the pose to follow the entity's velocity, and then calls band once per ring. band splits
 * each arc into quads, and q writes the four vertices of one quad into the shared VertexConsumer
 * using a matrix captured after all rotations.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenveto.unorigin.entity.CrescentEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Crescent render — two curved bands oriented along the flight direction.
 *
 * Both bands are layered quad bands (z ± depth):
 *   Band 1 = swept ring in the power colour.
 *   Band 2 = thinner, lighter fringe just outside it.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class CrescentRenderer extends EntityRenderer<CrescentEntity> {

    /**
     * The same texture is returned by m_5478_ and is used to pick the render type for the band
     * vertices.
     */
    private static final ResourceLocation TEX =
            new ResourceLocation("un_origin", "textures/models/crescent.png");

    public CrescentRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation m_5478_(CrescentEntity e) { return TEX; }

    @Override
    public void m_7392_(CrescentEntity entity, float yaw, float partialTicks,
                        PoseStack pose, MultiBufferSource buf, int light) {
        super.m_7392_(entity, yaw, partialTicks, pose, buf, light);

        // main = the owner's stored colour (AM falls back to its own tint); eye = a lighter glow.
        int main = 0x8FD8E8;
        // -1 marks "no eye colour yet"; when owner is null or the cache also gives -1, the
        // brightening step below derives one from main.
        int eye  = -1;
        UUID owner = entity.getOwnerId();
        if (owner != null) {
            int stored = ClientSettingsCache.getColor(owner);
            // A stored colour takes precedence, so the AM tint is only used when no stored colour
            // exists.
            if (stored != -1) main = stored;
            else if (ClientSettingsCache.isAM(owner)) main = 0x2E2422;
            eye = ClientSettingsCache.getEyeColor(owner);
        }
        // default eye = main brightened toward white so the two bands share a hue.
        if (eye == -1) {
            // Each channel gets +90 and is capped at 255: the default main 0x8FD8E8 gives
            // 143+90=233, 216+90=306→255 and 232+90=322→255, so eye = 0xE9FFFF.
            int rr = Math.min(255, ((main >> 16) & 0xFF) + 90);
            int gg = Math.min(255, ((main >> 8) & 0xFF) + 90);
            int bb = Math.min(255, (main & 0xFF) + 90);
            eye = (rr << 16) | (gg << 8) | bb;
        }

        // s scales every radius and half-depth below, so s = 2 doubles the whole crescent.
        float s = entity.getCrescentSize();
        // Paired with the m_85849_ call at the end of the method; every rotation below is applied
        // between the two.
        pose.m_85836_();
        Vec3 vel = entity.m_20184_();
        // Below this threshold the velocity-based rotations are skipped, so a near-still crescent
        // keeps only the fixed rotations further down.
        if (vel.m_82556_() > 0.01) {
            // yDeg comes from the f_82479_ and f_82481_ components, and pDeg from f_82480_ against
            // m_165924_; both are converted from radians to degrees, and the pitch is applied
            // negated.
            float yDeg = (float)(Mth.m_14136_(vel.f_82479_, vel.f_82481_) * (180.0 / Math.PI));
            float pDeg = (float)(Mth.m_14136_(vel.f_82480_, vel.m_165924_()) * (180.0 / Math.PI));
            pose.m_252781_(Axis.f_252436_.m_252977_(yDeg));
            pose.m_252781_(Axis.f_252529_.m_252977_(-pDeg));
        }
        // Vertical crescent — stand the arc on end
        if (entity.isVertical()) pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
        // This rotation is always applied after the optional vertical one, so the two compose in
        // that order on top of the velocity rotations.
        pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));

        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(TEX));
        // The matrix is taken after all rotations, so every vertex written by band and q carries
        // them.
        Matrix4f m = pose.m_85850_().m_252922_();

        // BAND 1: swept ring in the power colour.
        float r1 = 0.50f * s, r2 = 0.85f * s, half = 0.10f * s;
        // Main band, for s = 1: radii 0.50 to 0.85, layers at ±0.10, alpha 235.
        band(vc, m, r1, r2, half,
                (main >> 16) & 0xFF, (main >> 8) & 0xFF, main & 0xFF, 235);

        // BAND 2: thin fringe in the eye (lighter) shade just outside the main arc.
        float f1 = 0.85f * s, f2 = 1.05f * s, fhalf = 0.06f * s;
        // Band 2's inner radius 0.85·s equals band 1's outer radius, so the fringe starts exactly
        // where the main arc ends, with a thinner ±0.06·s spacing and alpha 180.
        band(vc, m, f1, f2, fhalf,
                (eye >> 16) & 0xFF, (eye >> 8) & 0xFF, eye & 0xFF, 180);

        pose.m_85849_();
    }

    /** Flat partial ring built from quads. */
    private void band(VertexConsumer vc, Matrix4f m, float rIn, float rOut, float depth,
                      int cr, int cg, int cb, int a) {
        // Eight segments each cover 0.84π/8 = 0.105π, so the arc runs from 0.08π to 0.92π (about
        // 14.4° to 165.6°). Every y is scaled by 0.55, which flattens the ring into an ellipse:
        // with rIn = 0.5, the middle point is at (0, 0.275).
        int segs = 8;
        double start = 0.08, sweep = 0.84;
        for (int i = 0; i < segs; i++) {
            float a0 = (float)(Math.PI * (start + sweep * i / segs));
            float a1 = (float)(Math.PI * (start + sweep * (i + 1) / segs));
            float xi0 = (float)Math.cos(a0) * rIn,  yi0 = (float)Math.sin(a0) * rIn * 0.55f;
            float xi1 = (float)Math.cos(a1) * rIn,  yi1 = (float)Math.sin(a1) * rIn * 0.55f;
            float xo0 = (float)Math.cos(a0) * rOut, yo0 = (float)Math.sin(a0) * rOut * 0.55f;
            float xo1 = (float)Math.cos(a1) * rOut, yo1 = (float)Math.sin(a1) * rOut * 0.55f;
            // two layers (z ± depth)
            for (int side = 0; side < 2; side++) {
                // The same quad is emitted twice, once at +depth and once at -depth, with no side
                // walls joining the two layers.
                float z = side == 0 ? depth : -depth;
                q(vc, m, xi0, yi0, z, xi1, yi1, z, xo1, yo1, z, xo0, yo0, z, cr, cg, cb, a);
            }
        }
    }

    /**
     * The first two vertices take the band colour and the last two are white; band passes the
     * inner edge first, so each quad fades from the colour at the inner radius to white at the
     * outer one. The UVs map the quad to the texture's four corners, and the normal is the same
     * for every vertex.
     */
    private void q(VertexConsumer vc, Matrix4f m, float x1, float y1, float z1,
                   float x2, float y2, float z2, float x3, float y3, float z3,
                   float x4, float y4, float z4, int cr, int cg, int cb, int a) {
        // The light argument of the draw method is never passed down here, so every band vertex
        // gets this fixed value instead.
        int full = 15728880;
        vc.m_252986_(m, x1, y1, z1).m_6122_(cr, cg, cb, a).m_7421_(0f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(full).m_5601_(0, 1, 0).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_6122_(cr, cg, cb, a).m_7421_(1f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(full).m_5601_(0, 1, 0).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_6122_(255, 255, 255, a).m_7421_(1f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(full).m_5601_(0, 1, 0).m_5752_();
        vc.m_252986_(m, x4, y4, z4).m_6122_(255, 255, 255, a).m_7421_(0f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(full).m_5601_(0, 1, 0).m_5752_();
    }

    /**
     * Called on the mod event bus and only on the client, as set by the class annotation; it binds
     * ModEntities.CRESCENT to this renderer's constructor.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) ModEntities.CRESCENT.get(), CrescentRenderer::new);
    }
}
