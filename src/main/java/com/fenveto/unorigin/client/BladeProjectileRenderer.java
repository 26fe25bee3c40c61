/*
 * Renders a thrown blade entity by writing coloured geometry straight into a vertex buffer. The
 * render method picks a tint from the owner's cached settings, pushes the pose, turns it to follow
 * the motion vector (or spins it when nearly still), builds either a crescent through arc or two
 * crossed ribbons through fin, then pops the pose. fin and arc emit their faces through tri and q,
 * which set each vertex's colour, alpha and UV. A static handler on the mod event bus registers
 * the renderer for the blade entity type.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenveto.unorigin.entity.BladeProjectileEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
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

/** Draws a thrown blade in flight: a crossed "X" of flat ribbon planes
 *  oriented along its travel direction. Each ribbon is white at the tip and
 *  tinted with the owner's chosen colour towards the base. Blade type 1
 *  renders as a curved crescent, type 2 as a longer, wider blade. */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class BladeProjectileRenderer extends EntityRenderer<BladeProjectileEntity> {

    private static final ResourceLocation TEX =
            new ResourceLocation("un_origin", "textures/models/blade_dagger.png");

    public BladeProjectileRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public ResourceLocation m_5478_(BladeProjectileEntity entity) { return TEX; }

    @Override
    public void m_7392_(BladeProjectileEntity entity, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
        // This default is used when there is no owner or no usable setting. A stored aura colour
        // wins over the AM dark tint here, so AM only applies when no colour is stored.
        int col = 0x96DEFF;
        UUID owner = entity.getOwnerId();
        if (owner != null) {
            int stored = ClientSettingsCache.getColor(owner);
            if (stored != -1) col = stored;
            else if (ClientSettingsCache.isAM(owner)) col = 0x2E2422;
        }
        // Unpacks the 0xRRGGBB int into 0-255 channels. For example, 0x96DEFF gives 150, 222 and
        // 255, and bits above the low 24 are dropped.
        final int cr = (col >> 16) & 0xFF, cg = (col >> 8) & 0xFF, cb = col & 0xFF;

        pose.m_85836_();
        // Orient the X plane along the flight vector (yaw then pitch); spin in
        // place when the blade isn't moving.
        Vec3 vel = entity.m_20184_();
        // Facing the motion needs a usable direction, because near zero the angles would be
        // arbitrary. Below the 0.01 threshold the else branch spins the blade instead.
        if (vel.m_82556_() > 0.01) {
            // Yaw in degrees from the x and z components. For example, motion (1, 0, 0) gives 90
            // and (0, 0, 1) gives 0.
            float ry = (float) (Mth.m_14136_(vel.f_82479_, vel.f_82481_) * (180.0 / Math.PI));
            float rp = (float) (Mth.m_14136_(vel.f_82480_, vel.m_165924_()) * (180.0 / Math.PI));
            pose.m_252781_(Axis.f_252436_.m_252977_(ry));
            // Order matters: yaw is applied first and the negated pitch second, so the tilt is
            // about the already-turned blade rather than the world axis.
            pose.m_252781_(Axis.f_252529_.m_252977_(-rp));
        } else {
            // Turns nine degrees per tick of the entity's counter plus the partial tick, so one
            // full turn takes 40 ticks and stays smooth between frames.
            pose.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTick) * 9f));
        }

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(TEX));
        Matrix4f m = pose.m_85850_().m_252922_();
        int type = entity.getBladeType();
        if (type == 1) {
            arc(vc, m, 2.1f, 0.62f, cr, cg, cb);
        } else {
            // Type 2 gets length 1.30 and width 0.16. Any other type except 1 gets 0.75 and 0.09.
            float len = (type == 2) ? 1.30f : 0.75f;
            float wid = (type == 2) ? 0.16f : 0.09f;
            // Two perpendicular flat ribbons = a crossed X.
            fin(vc, m, len, wid, cr, cg, cb, false);
            // The flipped call puts the same ribbon in the perpendicular plane, so the two form an
            // X seen along the flight axis.
            fin(vc, m, len, wid, cr, cg, cb, true);
        }
        pose.m_85849_();
    }

    /** One flat ribbon along local Z: white at the tip, tinted at the base. */
    private void fin(VertexConsumer vc, Matrix4f m, float len, float wid,
                     int cr, int cg, int cb, boolean flipZ) {
        // For the default type (len 0.75, wid 0.09): h = 0.375, the tip sits at z 0.573, mid at
        // 0.206 and base at -0.375. The tip reaches past h by 2.2 widths, so wider ribbons get
        // longer points.
        float h = len / 2f;
        float tipC = h + wid * 2.2f, baseC = -h, midC = h * 0.55f;
        // The second pass negates the side offset, which swaps the two edge vertices and reverses
        // the winding, so each ribbon gets both faces.
        for (int side = 0; side < 2; side++) {
            float s = (side == 1) ? -1f : 1f;
            if (!flipZ) {      // ribbon in the XZ plane
                tri(vc, m, 0, 0, tipC,  s * wid, 0, midC,  -s * wid, 0, midC,
                        cr, cg, cb);
                q(vc, m, -s * wid, 0, baseC,  s * wid, 0, baseC,  s * wid, 0, midC,
                        -s * wid, 0, midC,  cr, cg, cb);
            } else {           // ribbon in the YZ plane (crossed)
                tri(vc, m, 0, 0, tipC,  0, s * wid, midC,  0, -s * wid, midC,
                        cr, cg, cb);
                q(vc, m, 0, -s * wid, baseC,  0, s * wid, baseC,  0, s * wid, midC,
                        0, -s * wid, midC,  cr, cg, cb);
            }
        }
    }

    /** Triangle (as a quad with a repeated vertex): apex white, base tinted. */
    private void tri(VertexConsumer vc, Matrix4f m,
                     float x1, float y1, float z1, float x2, float y2, float z2,
                     float x3, float y3, float z3, int cr, int cg, int cb) {
        // apex (tip end)
        vc.m_252986_(m, x1, y1, z1).m_6122_(255, 255, 255, 235).m_7421_(0.5f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0f, 1f, 0f).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_6122_(cr, cg, cb, 225).m_7421_(1f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0f, 1f, 0f).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_6122_(cr, cg, cb, 225).m_7421_(0f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0f, 1f, 0f).m_5752_();
        // Repeating the third vertex gives the four vertices a face takes here, and the repeated
        // point collapses that face into the triangle.
        vc.m_252986_(m, x3, y3, z3).m_6122_(cr, cg, cb, 225).m_7421_(0f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0f, 1f, 0f).m_5752_();
    }

    /** A curved blade: a crescent made of quad segments along an arc. */
    private void arc(VertexConsumer vc, Matrix4f m, float span, float depth,
                     int cr, int cg, int cb) {
        // Six segments cover 0.15π to 0.85π, each 0.7π/6 (about 21°) wide. Points lie on an
        // ellipse with x radius span and y radius 0.6 × span, so for span 2.1 x runs from about
        // 1.87 to -1.87 and y peaks at 1.26 where the angle is π/2.
        int segs = 6;
        for (int i = 0; i < segs; i++) {
            float a0 = (float) (Math.PI * (0.15 + 0.7 * i / segs));
            float a1 = (float) (Math.PI * (0.15 + 0.7 * (i + 1) / segs));
            float x0 = (float) Math.cos(a0) * span, y0 = (float) Math.sin(a0) * span * 0.6f;
            float x1 = (float) Math.cos(a1) * span, y1 = (float) Math.sin(a1) * span * 0.6f;
            for (int side = 0; side < 2; side++) {
                // Each segment is drawn twice, as one sheet leaning to +depth and one to -depth.
                // The inner edge is pulled in to 55% of the outer height, and q tints the outer
                // arc edge and whitens the inner one.
                float z = side == 0 ? depth : -depth;
                q(vc, m, x0, y0, 0,  x1, y1, 0,  x1, y1 * 0.55f, z,  x0, y0 * 0.55f, z,
                        cr, cg, cb);
            }
        }
    }

    /** Quad with per-vertex colour: first edge tinted, second edge bright white. */
    private void q(VertexConsumer vc, Matrix4f m,
                   float x1, float y1, float z1, float x2, float y2, float z2,
                   float x3, float y3, float z3, float x4, float y4, float z4,
                   int cr, int cg, int cb) {
        // All four vertices share the same normal and light value. Only colour, alpha and UV
        // change between the tinted first edge (v = 1) and the white second edge (v = 0).
        vc.m_252986_(m, x1, y1, z1).m_6122_(cr, cg, cb, 225).m_7421_(0f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0f, 1f, 0f).m_5752_();
        vc.m_252986_(m, x2, y2, z2).m_6122_(cr, cg, cb, 225).m_7421_(1f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0f, 1f, 0f).m_5752_();
        vc.m_252986_(m, x3, y3, z3).m_6122_(255, 255, 255, 235).m_7421_(1f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0f, 1f, 0f).m_5752_();
        vc.m_252986_(m, x4, y4, z4).m_6122_(255, 255, 255, 235).m_7421_(0f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_5601_(0f, 1f, 0f).m_5752_();
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.BLADE_PROJECTILE.get(), BladeProjectileRenderer::new);
    }
}
