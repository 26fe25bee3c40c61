/*
 * Draws glowing shapes built in code for players who hold certain "un_origin" powers: a blade on
 * each forearm, a clawed gauntlet on one arm, and eight segmented legs on a model part. These are
 * drawn through third-person render layers and through the first-person arm event. Each entry
 * point asks powerVariant whether the base or the "_am" power is held and enabled, takes a colour
 * from auraColor, and then builds geometry from shared helpers. quad and vtx write double-sided
 * quads, tube lays two crossed tapered ribbons along a segment, and bez and bez3 sample curves for
 * talons and legs. Each drawing routine saves the pose, applies a model part's transform, and
 * restores the pose at its end, so those calls must stay paired.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerHandler;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.power.ability.AbilityInstance;

import org.joml.Matrix4f;

public class UnOriginPowerLayers {

    // Returns 1 for the base power, 2 for the "_am" power, 0 if neither is held and enabled.
    public static int powerVariant(AbstractClientPlayer player, String shortName) {
        // Any failure in the power lookup is swallowed and reported as 0, including exceptions
        // thrown by the power library, so a render layer never fails because of it.
        try {
            PowerHandler handler = PowerManager.getPowerHandler(player).orElse(null);
            if (handler == null) return 0;
            Map<ResourceLocation, IPowerHolder> powers = handler.getPowerHolders();
            // The base power is checked before "_am", so a player with both enabled gets 1. A
            // power with no "toggle" ability counts as on. A held but disabled base power falls
            // through to the "_am" check.
            for (int v = 1; v <= 2; v++) {
                String powerName = (v == 1) ? shortName : (shortName + "_am");
                ResourceLocation id = new ResourceLocation("un_origin", powerName);
                IPowerHolder holder = powers.get(id);
                if (holder != null) {
                    AbilityInstance ability = holder.getAbilities().get("toggle");
                    if (ability == null || ability.isEnabled()) {
                        return v;
                    }
                }
            }
            return 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Any variant other than 2, including 0, selects the base power. The result is false when the
     * handler, power or ability is missing, when the ability is disabled, or when any exception is
     * thrown.
     */
    public static boolean abilityOn(AbstractClientPlayer player, String shortName, int variant, String key) {
        try {
            PowerHandler handler = PowerManager.getPowerHandler(player).orElse(null);
            if (handler == null) return false;
            String powerName = (variant == 2) ? (shortName + "_am") : shortName;
            ResourceLocation id = new ResourceLocation("un_origin", powerName);
            IPowerHolder holder = handler.getPowerHolders().get(id);
            if (holder == null) return false;
            AbilityInstance ability = holder.getAbilities().get(key);
            return ability != null && ability.isEnabled();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The "_am" variant always gets a fixed dark colour. Otherwise the player's cached colour is
     * used, and the cache's -1 result means the caller's fallback applies.
     */
    static int auraColor(AbstractClientPlayer player, int variant, int fallback) {
        if (variant == 2) return 0x4A3E3A;
        int color = ClientSettingsCache.getColor(player.m_20148_());
        return color == -1 ? fallback : color;
    }

    /**
     * The single texture used for every shape drawn here, so all the colour variety comes from
     * per-vertex colours.
     */
    public static final ResourceLocation WHITE =
            new ResourceLocation("un_origin", "textures/misc/white.png");

    /**
     * Blends each 8-bit channel linearly with t clamped to [0,1], and drops any alpha bits.
     * Example: mix(0xFF0000, 0x000000, 0.5f) gives red 255 + (0-255)*0.5 = 127.5, truncated to
     * 127, which is 0x7F0000.
     */
    static int mix(int a, int b, float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = (int) (((a) & 0xFF) + (((b) & 0xFF) - ((a) & 0xFF)) * t);
        return (r << 16) | (g << 8) | bl;
    }

    // Emits the quad in both windings so it is visible from either side.
    static void quad(VertexConsumer vc, Matrix4f m,
                             Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             int rgb, int alpha, int light) {
        // Eight vertices are written per call, and the caller's point order decides which winding
        // comes first. The corners a, b, c, d get texture coordinates (0,1), (1,1), (1,0), (0,0).
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b2 = rgb & 0xFF;
        vtx(vc, m, a, 0f, 1f, r, g, b2, alpha, light);
        vtx(vc, m, b, 1f, 1f, r, g, b2, alpha, light);
        vtx(vc, m, c, 1f, 0f, r, g, b2, alpha, light);
        vtx(vc, m, d, 0f, 0f, r, g, b2, alpha, light);
        vtx(vc, m, d, 0f, 0f, r, g, b2, alpha, light);
        vtx(vc, m, c, 1f, 0f, r, g, b2, alpha, light);
        vtx(vc, m, b, 1f, 1f, r, g, b2, alpha, light);
        vtx(vc, m, a, 0f, 1f, r, g, b2, alpha, light);
    }

    static void vtx(VertexConsumer vc, Matrix4f m, Vec3 p, float u, float v,
                            int r, int g, int b, int alpha, int light) {
        // Every vertex gets the same normal (0,1,0) whatever the real facing of its quad, together
        // with the packed light value passed in by the caller.
        vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_6122_(r, g, b, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();
    }

    // Two unit axes perpendicular to dir (and to each other).
    static Vec3[] frame(Vec3 dir) {
        // Crossing with straight up gives the first axis. When dir is nearly vertical that product
        // is close to zero length, so world X is used instead to keep it normalisable. The second
        // axis is dir×a, which is perpendicular to both.
        Vec3 a = dir.m_82537_(new Vec3(0, 1, 0));
        if (a.m_82556_() < 1.0E-5) a = dir.m_82537_(new Vec3(1, 0, 0));
        a = a.m_82541_();
        Vec3 e = dir.m_82537_(a).m_82541_();
        return new Vec3[]{a, e};
    }

    static void tube(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b,
                             double w0, double w1, int core, int edge, int alpha, int light) {
        // Segments with squared length under 1e-7 are skipped, so frame is never asked to
        // normalise a near-zero direction.
        Vec3 d = b.m_82546_(a);
        if (d.m_82556_() < 1.0E-7) return;
        Vec3[] f = frame(d.m_82541_());
        // For each frame axis, a core-coloured ribbon is drawn whose half-width tapers from w0 at
        // a to w1 at b, so the two ribbons cross in an X. An edge-coloured ribbon at 98% of that
        // width, shifted 35% of the width along the other axis, gives a coloured rim. Each tube
        // emits four quads, or 32 vertices.
        for (int i = 0; i < 2; i++) {
            Vec3 axis = f[i];
            quad(vc, m,
                    a.m_82549_(axis.m_82490_(w0)), b.m_82549_(axis.m_82490_(w1)),
                    b.m_82546_(axis.m_82490_(w1)), a.m_82546_(axis.m_82490_(w0)),
                    core, alpha, light);
            Vec3 s = f[1 - i];
            quad(vc, m,
                    a.m_82549_(axis.m_82490_(w0 * 0.98)).m_82549_(s.m_82490_(w0 * 0.35)),
                    b.m_82549_(axis.m_82490_(w1 * 0.98)).m_82549_(s.m_82490_(w1 * 0.35)),
                    b.m_82546_(axis.m_82490_(w1 * 0.98)).m_82549_(s.m_82490_(w1 * 0.35)),
                    a.m_82546_(axis.m_82490_(w0 * 0.98)).m_82549_(s.m_82490_(w0 * 0.35)),
                    edge, alpha, light);
        }
    }

    /**
     * Cubic Bezier in Bernstein form. t=0 returns p0, t=1 returns p3, and t=0.5 weights the points
     * 1/8, 3/8, 3/8, 1/8.
     */
    static Vec3 bez3(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double t) {
        double u = 1 - t;
        return p0.m_82490_(u * u * u)
                .m_82549_(p1.m_82490_(3 * u * u * t))
                .m_82549_(p2.m_82490_(3 * u * t * t))
                .m_82549_(p3.m_82490_(t * t * t));
    }

    /**
     * Quadratic Bezier. At t=0.5 the weights are 1/4, 1/2, 1/4, so the point lies halfway between
     * p1 and the midpoint of p0 and p2.
     */
    static Vec3 bez(Vec3 p0, Vec3 p1, Vec3 p2, double t) {
        double u = 1 - t;
        return p0.m_82490_(u * u).m_82549_(p1.m_82490_(2 * u * t)).m_82549_(p2.m_82490_(t * t));
    }

    /**
     * Works in model pixels (S is one sixteenth of a block) within the arm's space. The flat body
     * runs from 0.5 to 12.2 pixels along the arm, the tip tapers up to 18.5, and a small cone sits
     * above that. cxPix centres the blade across the arm, side (±1) chooses which way the edge
     * faces, and time only feeds the pulsing alpha.
     */
    public static void drawBlade(PoseStack pose, MultiBufferSource buffers, int light,
                                  ModelPart arm, double cxPix, double side, int color, float time) {
        final double S = 1.0 / 16.0;
        int dark = mix(color, 0x000000, 0.55f);
        int bright = mix(color, 0xFFFFFF, 0.55f);
        float pulse = 0.82f + 0.18f * Mth.m_14031_(time * 0.12f);

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(WHITE));
        pose.m_85836_();
        arm.m_104299_(pose);
        Matrix4f m = pose.m_85850_().m_252922_();

        final double CX = cxPix * S;
        // With cxPix = -1 and side = -1, EDGE is at -3.45 pixels and BACK at +1.05, so the edge
        // sits 2.45 pixels to one side of centre and the back 2.05 to the other. FLAT is the
        // half-thickness.
        final double EDGE = CX + side * 2.45 * S;
        final double BACK = CX - side * 2.05 * S;
        final double FLAT = 2.35 * S;
        final double Y0 = 0.5 * S;
        final double Y1 = 12.2 * S;
        final double Y2 = 18.5 * S;

        int bands = 5;
        // Five bands let the colours step up along the blade. Each band draws both flat faces, the
        // edge strip and the back strip. Example: the face colour is mix(dark,color,0.30) in band
        // 0 and mix(dark,color,0.74) in band 4.
        for (int i = 0; i < bands; i++) {
            double f0 = (double) i / bands;
            double f1 = (double) (i + 1) / bands;
            double ya = Y0 + (Y1 - Y0) * f0;
            double yb = Y0 + (Y1 - Y0) * f1;
            int cf = mix(dark, color, (float) (0.30 + 0.55 * f0));
            int ce = mix(dark, bright, (float) (0.35 + 0.55 * f0));
            int cb = mix(dark, color, (float) (0.15 + 0.35 * f0));
            quad(vc, m, new Vec3(EDGE, ya, -FLAT), new Vec3(BACK, ya, -FLAT),
                    new Vec3(BACK, yb, -FLAT), new Vec3(EDGE, yb, -FLAT), cf, 240, light);
            quad(vc, m, new Vec3(EDGE, ya, FLAT), new Vec3(BACK, ya, FLAT),
                    new Vec3(BACK, yb, FLAT), new Vec3(EDGE, yb, FLAT), cf, 240, light);
            quad(vc, m, new Vec3(EDGE, ya, -FLAT), new Vec3(EDGE, ya, FLAT),
                    new Vec3(EDGE, yb, FLAT), new Vec3(EDGE, yb, -FLAT), ce, 245, light);
            quad(vc, m, new Vec3(BACK, ya, -FLAT), new Vec3(BACK, ya, FLAT),
                    new Vec3(BACK, yb, FLAT), new Vec3(BACK, yb, -FLAT), cb, 235, light);
        }
        // Closing caps at the bottom and top of the body box.
        quad(vc, m, new Vec3(EDGE, Y0, -FLAT), new Vec3(BACK, Y0, -FLAT),
                new Vec3(BACK, Y0, FLAT), new Vec3(EDGE, Y0, FLAT), dark, 240, light);
        quad(vc, m, new Vec3(EDGE, Y1, -FLAT), new Vec3(BACK, Y1, -FLAT),
                new Vec3(BACK, Y1, FLAT), new Vec3(EDGE, Y1, FLAT), mix(dark, color, 0.4f), 240, light);

        // One thin highlight strip, 0.3 pixel wide, runs the full body length at the edge and
        // another at the back, on the -FLAT face only.
        for (double ex : new double[]{EDGE, BACK}) {
            quad(vc, m, new Vec3(ex, Y0, -FLAT - 0.15 * S), new Vec3(ex, Y0, -FLAT + 0.15 * S),
                    new Vec3(ex, Y1, -FLAT + 0.15 * S), new Vec3(ex, Y1, -FLAT - 0.15 * S),
                    mix(bright, 0xFFFFFF, 0.30f), (int) (170 * pulse), light);
        }

        int tipBands = 5;
        // Tip thickness shrinks quadratically, fa = FLAT*(1 - f²*0.92). Example: at f0 = 0.8 it is
        // 0.4112 of FLAT, and at the very top it is 8% of FLAT. The tip faces are a 0.9 pixel wide
        // strip around CX.
        for (int i = 0; i < tipBands; i++) {
            double f0 = (double) i / tipBands;
            double f1 = (double) (i + 1) / tipBands;
            double ya = Y1 + (Y2 - Y1) * f0;
            double yb = Y1 + (Y2 - Y1) * f1;
            double fa = FLAT * (1.0 - f0 * f0 * 0.92);
            double fb = FLAT * (1.0 - f1 * f1 * 0.92);
            int c = mix(dark, bright, (float) f0);
            quad(vc, m, new Vec3(CX - 0.45 * S, ya, -fa), new Vec3(CX + 0.45 * S, ya, -fa),
                    new Vec3(CX + 0.45 * S, yb, -fb), new Vec3(CX - 0.45 * S, yb, -fb), c, 245, light);
            quad(vc, m, new Vec3(CX - 0.45 * S, ya, fa), new Vec3(CX + 0.45 * S, ya, fa),
                    new Vec3(CX + 0.45 * S, yb, fb), new Vec3(CX - 0.45 * S, yb, fb), c, 245, light);
            // A crosswise spine plane, 0.4 pixel wider than the tip on each side, carries the
            // pulsing glow.
            quad(vc, m, new Vec3(CX, ya, -fa - 0.40 * S), new Vec3(CX, ya, fa + 0.40 * S),
                    new Vec3(CX, yb, fb + 0.40 * S), new Vec3(CX, yb, -fb - 0.40 * S),
                    mix(c, 0xFFFFFF, 0.40f), (int) (200 * pulse), light);
        }

        // The end cone tapers from 0.9 to 0.1 pixel over the 1.6 pixels above Y2.
        tube(vc, m, new Vec3(CX, Y2, 0), new Vec3(CX, Y2 + 1.60 * S, 0),
                0.90 * S, 0.10 * S, bright, 0xFFFFFF, (int) (230 * pulse), light);
        // Restores the pose saved before the arm transform, so it does not carry into later
        // drawing.
        pose.m_85849_();
    }

    /**
     * Builds a gauntlet around the arm from an eight-sided cuff, a knuckle cap, four curved talons
     * and a thumb. firstPerson adds a 180-degree rotation about one axis after the arm transform.
     */
    public static void drawClaw(PoseStack pose, MultiBufferSource buffers, int light,
                                 ModelPart arm, int color, float time, boolean firstPerson) {
        final double S = 1.0 / 16.0;
        int dark = mix(color, 0x000000, 0.72f);
        int bright = mix(color, 0xFFFFFF, 0.45f);

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(WHITE));
        pose.m_85836_();
        arm.m_104299_(pose);
        if (firstPerson) {
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0f));
        }
        Matrix4f m = pose.m_85850_().m_252922_();

        // Every shape of the claw is offset 1.2 pixels along negative x.
        final double MX = -1.20 * S;

        // The cuff has three stacked bands, each 3 pixels tall, starting at 3, 6.2 and 9.4 pixels.
        // Their radii are 4, 4.35 and 4.7 pixels, and each flares 6% at its top. Shade varies
        // around the ring with sin(a0+band).
        int ring = 8;
        for (int i = 0; i < ring; i++) {
            double a0 = Math.PI * 2.0 * i / ring;
            double a1 = Math.PI * 2.0 * (i + 1) / ring;
            for (int band = 0; band < 3; band++) {
                double y0 = (3.0 + band * 3.2) * S;
                double y1 = y0 + 3.0 * S;
                double r = (4.0 + band * 0.35) * S;
                Vec3 p0 = new Vec3(MX + Math.cos(a0) * r, y0, Math.sin(a0) * r);
                Vec3 p1 = new Vec3(MX + Math.cos(a1) * r, y0, Math.sin(a1) * r);
                Vec3 p2 = new Vec3(MX + Math.cos(a1) * r * 1.06, y1, Math.sin(a1) * r * 1.06);
                Vec3 p3 = new Vec3(MX + Math.cos(a0) * r * 1.06, y1, Math.sin(a0) * r * 1.06);
                int shade = mix(dark, color, (float) (0.35 + 0.35 * Math.sin(a0 + band)));
                quad(vc, m, p0, p1, p2, p3, shade, 240, light);
            }
            // The knuckle cap narrows from 4.55 to 2.9 pixels between 12.6 and 14.4 pixels. A fan
            // then closes it to a point 0.1 pixel above.
            double y0 = 12.6 * S, y1 = 14.4 * S;
            double r0 = 4.55 * S, r1 = 2.90 * S;
            Vec3 p0 = new Vec3(MX + Math.cos(a0) * r0, y0, Math.sin(a0) * r0);
            Vec3 p1 = new Vec3(MX + Math.cos(a1) * r0, y0, Math.sin(a1) * r0);
            Vec3 p2 = new Vec3(MX + Math.cos(a1) * r1, y1, Math.sin(a1) * r1);
            Vec3 p3 = new Vec3(MX + Math.cos(a0) * r1, y1, Math.sin(a0) * r1);
            quad(vc, m, p0, p1, p2, p3, mix(dark, color, (float) (0.30 + 0.35 * Math.sin(a0 + 1.7))), 240, light);
            Vec3 tip = new Vec3(MX, y1 + 0.1 * S, 0);
            // Passing tip twice makes a degenerate quad, which renders as a triangle.
            quad(vc, m, tip, p3, p2, tip, mix(dark, color, 0.28f), 240, light);
        }

        // Per-talon tables in pixels: x offset, base height, base depth, and length. Example: flex
        // for talon 0 is 0.92, so it reaches 13.7+11*0.92 = 23.82. Its splay moves the tip a
        // further -2.945 pixels in x.
        final double[] fx = {-3.10, -1.20,  0.70,  2.60};
        final double[] fy = {13.7,   14.15, 14.05, 13.55};
        final double[] fz = {-1.7,  -2.35, -2.25, -1.55};
        final double[] fa = {11.0,   13.0,  12.5,  10.5};
        for (int i = 0; i < 4; i++) {
            double bx = MX + fx[i] * S;
            double flex = 0.92 + 0.08 * Math.sin(i * 1.4);
            double splay = fx[i] * 0.95;
            Vec3 base = new Vec3(bx, fy[i] * S, fz[i] * S);
            // Pulling the control point 3.4 pixels toward -z bends each talon into a curve.
            Vec3 ctrl = new Vec3(bx + splay * 0.5 * S, (fy[i] + fa[i] * 0.55 * flex) * S,
                    (fz[i] - 3.4) * S);
            Vec3 tip = new Vec3(MX + (fx[i] + splay) * S,
                    (fy[i] + fa[i] * flex) * S,
                    (fz[i] + 0.8) * S);
            talon(vc, m, base, ctrl, tip, 1.10 * S, dark, color, bright, light);
        }

        // The thumb is placed to the +x side of the fingers, curving up and toward -z, and ends
        // 8.6*0.95 pixels above its base.
        double thumbFlex = 0.95;
        Vec3 thA = new Vec3(MX + 3.6 * S, 11.8 * S, 0.6 * S);
        Vec3 thB = new Vec3(MX + 7.0 * S, (11.8 + 4.2 * thumbFlex) * S, -1.6 * S);
        Vec3 thT = new Vec3(MX + 6.2 * S, (11.8 + 8.6 * thumbFlex) * S, -3.4 * S);
        talon(vc, m, thA, thB, thT, 1.00 * S, dark, color, bright, light);

        pose.m_85849_();
    }

    /**
     * Approximates the quadratic curve with six straight tubes, whose radius tapers linearly to
     * 15% of baseRadius. Example: i=3 gives t=0.5, wA = 0.717*baseRadius, wB = 0.575*baseRadius
     * and a core colour of mix(core,tip,0.25).
     */
    static void talon(VertexConsumer vc, Matrix4f m, Vec3 p0, Vec3 p1, Vec3 p2,
                              double baseRadius, int core, int edge, int tip, int light) {
        int seg = 6;
        Vec3 last = p0;
        for (int i = 1; i <= seg; i++) {
            double t = (double) i / seg;
            Vec3 p = bez(p0, p1, p2, t);
            // wA uses the previous step's t, so neighbouring tubes share a width where they meet.
            double wA = baseRadius * (1.0 - (double) (i - 1) / seg * 0.85);
            double wB = baseRadius * (1.0 - t * 0.85);
            int cc = mix(core, tip, (float) (t * t));
            int ce = mix(edge, 0xFFFFFF, (float) t * 0.6f);
            tube(vc, m, last, p, wA, wB, cc, ce, 245, light);
            last = p;
        }
    }

    /**
     * Adds a blade to each arm of the player model while the hand_blade power is active.
     */
    public static class HandBladesLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

        public HandBladesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float limb, float limbSwingAmount, float partialTick, float age, float headYaw, float headPitch) {
            if (player.m_20145_()) return;
            int variant = powerVariant(player, "hand_blade");
            if (variant == 0) return;
            int color = auraColor(player, variant, 0xF0D060);
            float time = player.f_19797_ + partialTick;
            // The first arm gets cxPix and side -1 and the second +1, which mirrors the blade. The
            // second blade's time is offset by 40 so the two pulses are out of phase.
            drawBlade(pose, buffers, light, this.m_117386_().f_102811_, -1, -1, color, time);
            drawBlade(pose, buffers, light, this.m_117386_().f_102812_, +1, +1, color, time + 40f);
        }
    }

    /**
     * Draws the claw on one arm only, the part the first-person handler uses for the right arm.
     */
    public static class SpectralClawLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

        public SpectralClawLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float limb, float limbSwingAmount, float partialTick, float age, float headYaw, float headPitch) {
            if (player.m_20145_()) return;
            int variant = powerVariant(player, "spectral_claw");
            if (variant == 0) return;
            int color = auraColor(player, variant, 0x9B4FD8);
            float time = player.f_19797_ + partialTick;

            // Temporarily offset the arm rotation for an idle bob, then restore it.
            ModelPart arm = this.m_117386_().f_102811_;
            // Both bob terms have an amplitude of 0.05, and the z term carries a constant 0.05
            // offset.
            float oX = Mth.m_14031_(age * 0.067f) * 0.05f;
            float oZ = Mth.m_14089_(age * 0.090f) * 0.05f + 0.05f;
            // The model part is shared with the rest of the player render. Restoring the angles
            // keeps the offset from tilting the real arm or building up frame after frame.
            float sX = arm.f_104203_, sZ = arm.f_104205_;
            arm.f_104203_ -= oX;
            arm.f_104205_ -= oZ;
            drawClaw(pose, buffers, light, arm, color, time, false);
            arm.f_104203_ = sX;
            arm.f_104205_ = sZ;
        }
    }

    /**
     * Listens on the Forge bus on the client only, and draws the same shapes attached to the
     * first-person arms of the local player.
     */
    @Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class FirstPersonPowerArms {

        @SubscribeEvent
        public static void onRenderArm(RenderArmEvent event) {
            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer lp = mc.f_91074_;
            if (lp == null) return;
            EntityRenderDispatcher dispatcher = mc.m_91290_();
            // Requires a PlayerRenderer, because its model supplies the arm parts whose transforms
            // place the shapes.
            if (!(dispatcher.m_114382_(lp) instanceof PlayerRenderer pr)) return;
            PlayerModel<AbstractClientPlayer> model = pr.m_7200_();
            ModelPart armPart = (event.getArm() == HumanoidArm.RIGHT) ? model.f_102811_ : model.f_102812_;
            float time = lp.f_19797_ + mc.getPartialTick();

            int bVariant = powerVariant(lp, "hand_blade");
            if (bVariant != 0) {
                int color = auraColor(lp, bVariant, 0xF0D060);
                // side is also passed as cxPix, so the right arm gets -1/-1 as in the third-person
                // layer.
                double side = (event.getArm() == HumanoidArm.RIGHT) ? -1 : +1;
                drawBlade(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(),
                        armPart, side, side, color, time);
            }

            // The claw is drawn only for the right arm, matching the third-person layer.
            // firstPerson=true adds the extra rotation.
            if (event.getArm() == HumanoidArm.RIGHT) {
                int cVariant = powerVariant(lp, "spectral_claw");
                if (cVariant != 0) {
                    int color = auraColor(lp, cVariant, 0x9B4FD8);
                    drawClaw(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(),
                            armPart, color, time, true);
                }
            }
        }
    }

    /**
     * Draws four legs on each side of the model and eases them between poses chosen by enabled
     * arachnid abilities.
     */
    public static class ArachnidLegsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

        /**
         * Eased 32-value pose per player UUID, shared by every instance of the layer. An entry is
         * removed when the power is not active or when clearBlend runs.
         */
        private static final Map<UUID, float[]> BLEND = new HashMap<>();

        /**
         * The order sets priority, because the first enabled key is the one used.
         */
        private static final String[] POSE_KEYS =
                {"legs_attack", "legs_spear", "legs_leap", "legs_guard"};

        public static void clearBlend() {
            BLEND.clear();
        }

        public ArachnidLegsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        // 8 values per leg: mount height, first control out/up/z, tip out/up/z, second control wrap.
        private static float[] target(String pose) {
            // Null or any unlisted name yields the idle pose. Each call returns a new 32-value
            // array, four legs of eight.
            switch (pose == null ? "idle" : pose) {
                case "legs_attack":
                    return new float[]{
                            2.5F, 14, 16, -2, 10, 14, -22, 8,
                            4.8F, 17, 13,  0, 13, 10, -24, 7,
                            7.0F, 18, 10,  2, 15,  5, -22, 6,
                            9.5F, 16, 6, 3, 15, 0, -18, 5};
                case "legs_spear":
                    return new float[]{
                            2.5F,  9, 14, -6,  4, 10, -30, 4,
                            4.8F, 10, 12, -6,  5,  8, -32, 4,
                            7.0F, 10, 9, -6, 5,  5, -32, 4,
                            9.5F,  9, 6, -5,  4,  2, -30, 4};
                case "legs_leap":
                    return new float[]{
                            2.5F, 20,  8,  4, 26,  0, 10, 4,
                            4.8F, 22,  6,  5, 28, -3, 12, 4,
                            7.0F, 22,  4,  6, 28, -5, 13, 4,
                            9.5F, 20,  2,  6, 26, -6, 12, 4};
                case "legs_guard":
                    return new float[]{
                            2.5F, 15, 15, -3,  4, 16, -17, 15,
                            4.8F, 17, 12, -2,  5, 12, -18, 14,
                            7.0F, 17,  9, -1,  6,  8, -17, 13,
                            9.5F, 15,  5,  0,  6,  3, -14, 11};
                default:
                    return new float[]{
                            2.5F, 16, 18,  1, 12, 27, -24, 15,
                            4.8F, 20, 15,  2, 18, 20, -21, 13,
                            7.0F, 22, 11,  3, 22, 10, -16, 11,
                            9.5F, 20,  6,  4, 21, -2, -11,  9};
            }
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float limbSwing, float limbSwingAmount, float partialTick, float age, float headYaw, float headPitch) {
            if (player.m_20145_()) return;
            int variant = powerVariant(player, "arachnid");
            // Dropping the entry means that when the power is regained, the legs start at the
            // target pose instead of easing from an old one.
            if (variant == 0) {
                BLEND.remove(player.m_20148_());
                return;
            }

            String active = null;
            for (String k : POSE_KEYS) {
                if (abilityOn(player, "arachnid", variant, k)) {
                    active = k;
                    break;
                }
            }

            // Ease the per-player leg pose towards the target each frame.
            float[] target = target(active);
            // The first frame seeds the blend with a copy of the target, so the legs appear
            // already posed. After that, each call closes 16% of the remaining gap. Example: going
            // from 0 to 10 gives 1.6 and then 2.944.
            float[] blend = BLEND.computeIfAbsent(player.m_20148_(), id -> target.clone());
            for (int i = 0; i < blend.length; i++) {
                blend[i] += (target[i] - blend[i]) * 0.16f;
            }

            int tone = auraColor(player, variant, 0xD84A5F);
            int chitin = 0x17141A;
            int chitinHot = mix(chitin, tone, 0.22f);
            int glow = mix(tone, 0xFFFFFF, 0.30f);
            float time = player.f_19797_ + partialTick;

            VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(WHITE));
            pose.m_85836_();
            // The legs are placed in the space of model part f_102810_.
            this.m_117386_().f_102810_.m_104299_(pose);
            Matrix4f m = pose.m_85850_().m_252922_();

            final double S = 1.0 / 16.0;
            // Side 0 uses +x and side 1 uses -x. Leg i reads its eight values starting at i*8.
            for (int side = 0; side < 2; side++) {
                double sgn = (side == 0) ? +1 : -1;
                for (int i = 0; i < 4; i++) {
                    int o = i * 8;
                    double my   = blend[o];
                    double c1o  = blend[o + 1];
                    double c1u  = blend[o + 2];
                    double z1   = blend[o + 3];
                    double ko   = blend[o + 4];
                    double ku   = blend[o + 5];
                    double kz   = blend[o + 6];
                    double p    = blend[o + 7];

                    // sway is a time-driven wobble of ±1.1 pixels, phased by leg and side. scuttle
                    // scales with limbSwingAmount, so it is zero when that amount is zero.
                    double sway = Math.sin(time * 0.055 + i * 1.5 + side * 3.1) * 1.1;
                    double scuttle = Math.sin(limbSwing * 0.7 + i * 1.9 + side * 2.2)
                            * limbSwingAmount * 2.4;

                    // Roots step 0.35 pixel outward and 0.25 pixel back per leg. Example: leg 2 on
                    // side 0 has its root at x = 2.1, z = 2.7 pixels.
                    Vec3 root = new Vec3(sgn * (1.4 + i * 0.35) * S, my * S, (2.2 + i * 0.25) * S);
                    Vec3 c1 = new Vec3(sgn * (c1o + sway * 0.4) * S, (my - c1u) * S,
                            (2.2 + z1) * S);
                    // The second control point blends tip and first-control values, and p pushes
                    // it outward to bend the leg.
                    Vec3 c2 = new Vec3(sgn * (ko + p) * S, (my - ku * 0.90 - c1u * 0.35) * S,
                            (kz * 0.55 + z1 * 0.45 + 2.2) * S);
                    Vec3 tp = new Vec3(sgn * (ko + sway) * S, (my - ku - scuttle) * S,
                            (2.2 + kz) * S);

                    // The knee and ankle sit at 32% and 62% of the curve. The three tubes between
                    // them thin from 1.5 to 0.12 pixels.
                    Vec3 knee = bez3(root, c1, c2, tp, 0.32);
                    Vec3 ankle = bez3(root, c1, c2, tp, 0.62);

                    tube(vc, m, root, knee, 1.5 * S, 1.1 * S, chitin, chitinHot, 250, light);
                    tube(vc, m, knee, ankle, 1.1 * S, 0.65 * S, chitin, chitinHot, 250, light);
                    tube(vc, m, ankle, tp, 0.65 * S, 0.12 * S, chitin, chitinHot, 250, light);

                    // A short vertical tube at each joint forms a glowing band 0.8 pixel tall.
                    for (Vec3 j : new Vec3[]{knee, ankle}) {
                        tube(vc, m, j.m_82520_(0, -0.4 * S, 0), j.m_82520_(0, 0.4 * S, 0),
                                1.15 * S, 1.15 * S, glow, glow, 190, light);
                    }

                    // The claw extends 1.8 pixels past the tip, continuing the ankle-to-tip
                    // direction.
                    Vec3 claw = tp.m_82549_(tp.m_82546_(ankle).m_82541_().m_82490_(1.8 * S));
                    tube(vc, m, tp, claw, 0.32 * S, 0.02 * S, glow, 0xFFFFFF, 235, light);
                }
            }

            // Restores the pose saved before the body-part transform.
            pose.m_85849_();
        }
    }
}
