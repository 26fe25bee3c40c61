/*
 * Draws each vine entity as animated green ribbons built from raw quads. Outside mode 1 it traces
 * a wobbling path from a point near the owning player's hand to either a held living target's
 * mid-height or the entity's tip position. It builds camera-facing side vectors along that path
 * and stacks three narrowing colour layers, adding two spinning coil rings when a living target is
 * held. Mode 1 draws only the coil.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenveto.unorigin.entity.VineEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Vine whips — thick plasma tendrils.
 * Each vine is a wide, camera-facing ribbon with a dark green body,
 * a brighter green layer shifting toward the core colour, and a pale
 * core. In mode 1 only the coiled mass around the held target is drawn.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public class VineRenderer extends EntityRenderer<VineEntity> {

    /**
     * Every vertex carries its own colour, so this single texture serves all layers.
     */
    private static final ResourceLocation TEX =
            new ResourceLocation("un_origin", "textures/misc/white.png");

    private static final int DARK  = 0x1C5430;
    private static final int LIGHT = 0x54E07E;
    private static final int CORE  = 0xDCFFE8;

    public VineRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(VineEntity entity) {
        return TEX;
    }

    @Override
    public void m_7392_(VineEntity entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
        Vec3 origin = entity.m_20318_(partialTick);
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(TEX));
        Matrix4f m = pose.m_85850_().m_252922_();
        float t = entity.f_19797_ + partialTick;
        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        Entity grabbed = entity.getGrabId() >= 0 ? entity.m_9236_().m_6815_(entity.getGrabId()) : null;

        // Mode 1 returns before the owner lookup, so the coil is drawn even without an owner, and
        // nothing is drawn when the held entity is missing or not living.
        if (entity.getMode() == 1) {
            if (grabbed instanceof LivingEntity ll) {
                coil(vc, m, ll.m_20318_(partialTick).m_82546_(origin),
                        ll.m_20205_(), ll.m_20206_(), cam.m_82546_(origin), t);
            }
            return;
        }

        // Trace from the hand to the tip.
        UUID ownerId = entity.getOwnerId();
        Player owner = ownerId == null ? null : entity.m_9236_().m_46003_(ownerId);
        if (owner == null) return;
        Vec3 view = owner.m_20252_(partialTick);
        Vec3 rside = view.m_82537_(new Vec3(0, 1, 0));
        // When the view is close to straight up or down the side vector nearly vanishes, so a
        // fixed x axis replaces it before normalising.
        rside = rside.m_82556_() < 0.01 ? new Vec3(1, 0, 0) : rside.m_82541_();
        // The hand point is 0.45 along the view, 0.33 to the side and 0.5 down from the owner
        // position returned by m_20299_.
        Vec3 handWorld = owner.m_20299_(partialTick).m_82549_(view.m_82490_(0.45))
                .m_82549_(rside.m_82490_(0.33)).m_82520_(0, -0.5, 0);
        // A held living target pulls the tip to half its height above its position; otherwise the
        // entity's own tip position is used.
        Vec3 tipWorld = grabbed instanceof LivingEntity tg
                ? tg.m_20318_(partialTick).m_82520_(0, tg.m_20206_() * 0.5, 0)
                : entity.getTipPos();

        Vec3 start = handWorld.m_82546_(origin);
        Vec3 end = tipWorld.m_82546_(origin);
        Vec3 path = end.m_82546_(start);
        double len = path.m_82553_();
        // Very short vines are skipped, which also keeps the division by len on the next line away
        // from zero.
        if (len < 0.3) return;
        Vec3 dir = path.m_82490_(1 / len);
        int n = 18;
        Vec3[] pts = new Vec3[n + 1];
        Vec3 seedA = dir.m_82537_(new Vec3(0, 1, 0));
        if (seedA.m_82556_() < 0.01) seedA = dir.m_82537_(new Vec3(1, 0, 0));
        seedA = seedA.m_82541_();
        dir.m_82537_(seedA).m_82541_();
        for (int i = 0; i <= n; i++) {
            double f = (double) i / n;
            // env is 0 at both ends and 1 at the midpoint, so the wobble leaves hand and tip
            // fixed, and the offset along seedA can reach 0.30 only near f = 0.5.
            double env = Math.sin(f * Math.PI);
            double wob = Math.sin(f * Math.PI * 1.5 - t * 0.12) * 0.30 * env;
            pts[i] = start.m_82549_(path.m_82490_(f)).m_82549_(seedA.m_82490_(wob));
        }

        Vec3 camRel = cam.m_82546_(origin);
        // Per-vertex billboard facing the camera. Half-widths swell
        // toward the middle of the vine.
        Vec3[] sides = new Vec3[n + 1];
        for (int i = 0; i <= n; i++) {
            Vec3 dA = i == 0 ? pts[1].m_82546_(pts[0]) : pts[i].m_82546_(pts[i - 1]);
            Vec3 dB = i == n ? dA : pts[i + 1].m_82546_(pts[i]);
            Vec3 tangent = dA.m_82549_(dB);
            Vec3 sd = tangent.m_82537_(camRel.m_82546_(pts[i]));
            if (sd.m_82556_() < 1.0E-5) sd = seedA;
            double f = (double) i / n;
            // The half-width runs from 0.16 at the ends to 0.26 at i = 9, where sin(0.5 * PI) is
            // 1.
            double hw = 0.16 + 0.1 * Math.sin(f * Math.PI);
            sides[i] = sd.m_82541_().m_82490_(hw);
        }
        // Dihedral untwist: no abrupt half-twists on sharp bends.
        for (int i = 1; i <= n; i++) {
            // A negative dot with the previous side means a half-turn flip, so the side is
            // reversed to stay in the same half-space as its neighbour.
            if (sides[i].m_82526_(sides[i - 1]) < 0) sides[i] = sides[i].m_82490_(-1);
        }
        // Body, middle layer and core are parallel ribbon copies nudged
        // toward the camera along the centre normal. They therefore share
        // one centre, one width envelope and one untwisted side vector.
        for (int i = 0; i < n; i++) {
            double f = (i + 0.5) / n;
            // wave stays in [0, 1]; halved, it blends LIGHT at most halfway toward CORE.
            double wave = 0.5 + 0.5 * Math.sin(f * Math.PI * 2 - t * 0.18);
            Vec3 toC = camRel.m_82546_(pts[i]);
            double dist = toC.m_82553_();
            // The offset toward the camera grows with distance, 0.010 plus 0.0045 per block, so at
            // 10 blocks it is 0.055; the core uses twice that to stay in front of the middle
            // layer.
            Vec3 n2 = dist < 1.0E-3 ? new Vec3(0, 1, 0)
                    : toC.m_82490_(1.0 / dist).m_82490_(0.010 + dist * 0.0045);
            // The body, middle and core are drawn in that order, with widths scaled by 1, 0.62 and
            // 0.26.
            ribbon(vc, m, pts[i], pts[i + 1], sides[i], sides[i + 1], DARK, camRel);
            ribbon(vc, m, pts[i].m_82549_(n2), pts[i + 1].m_82549_(n2),
                    sides[i].m_82490_(0.62), sides[i + 1].m_82490_(0.62),
                    lerpCol(LIGHT, CORE, wave * 0.5), camRel);
            ribbon(vc, m, pts[i].m_82549_(n2.m_82490_(2.0)), pts[i + 1].m_82549_(n2.m_82490_(2.0)),
                    sides[i].m_82490_(0.26), sides[i + 1].m_82490_(0.26), CORE, camRel);
        }

        if (grabbed instanceof LivingEntity ll) {
            coil(vc, m, ll.m_20318_(partialTick).m_82546_(origin),
                    ll.m_20205_(), ll.m_20206_(), cam.m_82546_(origin), t);
        }
    }

    /** A cocoon wrapped around the held target — two counter-rotating
     *  coil rings around the body. */
    private void coil(VertexConsumer vc, Matrix4f m, Vec3 base,
                      float bw, float bh, Vec3 camRel, float t) {
        int segsR = 26;
        // The radius grows with target width: a width of 0.6 gives 0.6 * 0.72 + 0.33 = 0.762.
        double rad = bw * 0.72 + 0.33;
        for (int ring = 0; ring < 2; ring++) {
            // The rings sit at 32% and 68% of the target height, and the sign of phase makes them
            // spin in opposite directions.
            double y = bh * (ring == 0 ? 0.32 : 0.68);
            double phase = t * 0.05 * (ring == 0 ? 1 : -1);
            Vec3[] rp = new Vec3[segsR + 1];
            // There are 27 points over 26 steps, so the last point lands exactly on the first and
            // closes the ring; y also ripples by up to 0.03.
            for (int i = 0; i <= segsR; i++) {
                double a = phase + i * (Math.PI * 2 / segsR);
                rp[i] = base.m_82520_(Math.cos(a) * rad, y + Math.sin(a * 2 + t * 0.1) * 0.03, Math.sin(a) * rad);
            }
            Vec3[] rs = new Vec3[segsR + 1];
            for (int i = 0; i <= segsR; i++) {
                Vec3 tangent = rp[(i + 1) % (segsR + 1)].m_82546_(rp[Math.max(i - 1, 0)]);
                Vec3 sd = tangent.m_82537_(camRel.m_82546_(rp[i]));
                if (sd.m_82556_() < 1.0E-5) sd = new Vec3(0, 1, 0);
                rs[i] = sd.m_82541_().m_82490_(0.10);
                // This applies the vine's flip rule, so afterwards each side has a non-negative
                // dot with the previous one.
                if (i > 0 && rs[i].m_82526_(rs[i - 1]) < 0) rs[i] = rs[i].m_82490_(-1);
            }
            for (int i = 0; i < segsR; i++) {
                Vec3 toC = camRel.m_82546_(rp[i]);
                double dist = toC.m_82553_();
                Vec3 n2 = dist < 1.0E-3 ? new Vec3(0, 1, 0)
                        : toC.m_82490_(1.0 / dist).m_82490_(0.010 + dist * 0.0045);
                // The coil gets only two layers, a DARK body and a LIGHT band at 0.55 width, with
                // no core.
                ribbon(vc, m, rp[i], rp[i + 1], rs[i], rs[i + 1], DARK, camRel);
                ribbon(vc, m, rp[i].m_82549_(n2), rp[i + 1].m_82549_(n2),
                        rs[i].m_82490_(0.55), rs[i + 1].m_82490_(0.55), LIGHT, camRel);
            }
        }
    }

    /**
     * Blends two 0xRRGGBB colours channel by channel, clamping f to [0, 1] and truncating each
     * channel; LIGHT to CORE at 0.5 gives red 84 + 136 * 0.5 = 152, green 239 and blue 179.
     */
    private static int lerpCol(int a, int b, double f) {
        f = Math.max(0, Math.min(1, f));
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * f);
        int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * f);
        int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * f);
        return (r << 16) | (g << 8) | bl;
    }

    /** One camera-facing quad. Wound so the face normal always points at
     *  the camera — close-passes can never cull a segment away. */
    private void ribbon(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b,
                        Vec3 halfA, Vec3 halfB, int col, Vec3 camRel) {
        int r = (col >> 16) & 0xFF, g = (col >> 8) & 0xFF, bl = col & 0xFF;
        Vec3 nrm = b.m_82546_(a).m_82537_(halfA);
        // The face normal is compared with the direction to the camera, and when it faces away the
        // vertex order is reversed so the quad is wound toward the camera.
        boolean flip = nrm.m_82526_(camRel.m_82546_(a)) < 0;
        Vec3 p1 = a.m_82549_(halfA), p2 = b.m_82549_(halfB);
        Vec3 p3 = b.m_82546_(halfB), p4 = a.m_82546_(halfA);
        if (flip) quad(vc, m, p4, p3, p2, p1, r, g, bl);
        else      quad(vc, m, p1, p2, p3, p4, r, g, bl);
    }

    private void quad(VertexConsumer vc, Matrix4f m, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4,
                      int r, int g, int b) {
        vtx(vc, m, p1, 0, 1, r, g, b);
        vtx(vc, m, p2, 1, 1, r, g, b);
        vtx(vc, m, p3, 1, 0, r, g, b);
        vtx(vc, m, p4, 0, 0, r, g, b);
    }

    private void vtx(VertexConsumer vc, Matrix4f m, Vec3 p, float u, float v, int r, int g, int b) {
        // Alpha is fixed at 235, and a constant light value is written in place of the packedLight
        // passed to m_7392_.
        vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_6122_(r, g, b, 235).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0x00F000F0)
                .m_5601_(0, 1, 0).m_5752_();
    }

    @Override
    public boolean m_5523_(VineEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        // Returns true for every frustum, so the vine's own position never hides a ribbon that
        // reaches back to the owner's hand and out to the target.
        return true;
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.VINE.get(), VineRenderer::new);
    }
}
