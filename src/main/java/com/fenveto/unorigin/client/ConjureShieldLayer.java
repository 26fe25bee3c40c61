/*
 * A player render layer that draws two tinted, spinning square discs on opposite sides of a circle
 * while any of the player's power holders has an enabled orbit_shield ability. The render method
 * chooses the tint and derives an orbit angle from age in ticks. It then passes each disc to
 * diskQuad, which places and turns four corners and sends them through vertex, front face then
 * back face.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerHandler;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.power.ability.AbilityInstance;

/** Coloured disks orbiting the player while the orbit shield ability is
 *  enabled, rendered procedurally as small quads circling the player. */
public class ConjureShieldLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation DISK =
            new ResourceLocation("un_origin", "textures/misc/conjure_shield_disk.png");
    private static final int FULL_BRIGHT = 15728880;

    public ConjureShieldLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (player.m_20145_()) return;
        if (!shieldEnabled(player)) return;

        // AM uses a fixed dark tint; otherwise the character's chosen aura
        // colour tints the disks.
        int color = 0xE84040;
        // Unlike the blade renderer, AM takes priority here and hides any chosen colour. Otherwise
        // a stored colour replaces the red default.
        if (ClientSettingsCache.isAM(player.m_20148_())) {
            color = 0x50505A;
        } else {
            int customColor = ClientSettingsCache.getColor(player.m_20148_());
            if (customColor != -1) color = customColor;
        }
        // Channels become 0-1 floats. For example, the default 0xE84040 gives about 0.91, 0.25 and
        // 0.25.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110488_(DISK));
        PoseStack.Pose pose = poseStack.m_85850_();
        // At 0.06 radians per tick, one orbit takes about 105 ticks. The second disc is offset by
        // π so it sits opposite the first.
        float orbit = ageInTicks * 0.06f;
        diskQuad(vc, pose, orbit, 1.15f, 0.45f, 0.70f, r, g, b);
        diskQuad(vc, pose, orbit + (float) Math.PI, 1.15f, 0.45f, 0.70f, r, g, b);
    }

    private static boolean shieldEnabled(AbstractClientPlayer player) {
        Optional<PowerHandler> handler = PowerManager.getPowerHandler(player);
        if (handler.isEmpty()) return false;
        // One holder with the ability enabled is enough. With no handler, or no holder that has
        // it, there is no shield.
        for (IPowerHolder holder : handler.get().getPowerHolders().values()) {
            AbilityInstance inst = holder.getAbilities().get("orbit_shield");
            if (inst != null && inst.isEnabled()) return true;
        }
        return false;
    }

    /** One disc facing outward from the player at the given orbit angle. */
    private static void diskQuad(VertexConsumer vc, PoseStack.Pose pose,
                                 float angle, float radius, float cy, float size,
                                 float r, float g, float b) {
        // The centre lies on a circle of the given radius, and (tx, tz) is the tangent there, so
        // the square's width runs along the orbit. For example, at angle 0 the centre is (1.15,
        // cy, 0) and the width runs along z.
        float cx = (float) Math.cos(angle) * radius;
        float cz = (float) Math.sin(angle) * radius;
        float tx = (float) -Math.sin(angle);
        float tz = (float) Math.cos(angle);

        // Spin the disc in its own plane.
        float spin = angle * 3f;
        float cs = (float) Math.cos(spin);
        float sn = (float) Math.sin(spin);

        // Corners go around the square in the same order as the UVs below, so the four vertices
        // form a quad rather than a bow tie.
        float[][] corner = {{-size, -size}, {-size, size}, {size, size}, {size, -size}};
        float[] px = new float[4], py = new float[4], pz = new float[4];
        for (int i = 0; i < 4; i++) {
            // Each corner is rotated by the spin angle (three times the orbit angle) before u maps
            // onto the tangent and v onto the height.
            float u = corner[i][0] * cs - corner[i][1] * sn;
            float v = corner[i][0] * sn + corner[i][1] * cs;
            px[i] = cx + tx * u;
            py[i] = cy + v;
            pz[i] = cz + tz * u;
        }

        vertex(vc, pose, px[0], py[0], pz[0], 0f, 0f, r, g, b);
        vertex(vc, pose, px[1], py[1], pz[1], 0f, 1f, r, g, b);
        vertex(vc, pose, px[2], py[2], pz[2], 1f, 1f, r, g, b);
        vertex(vc, pose, px[3], py[3], pz[3], 1f, 0f, r, g, b);
        // Back face so the disc shows from either side.
        vertex(vc, pose, px[3], py[3], pz[3], 1f, 0f, r, g, b);
        vertex(vc, pose, px[2], py[2], pz[2], 1f, 1f, r, g, b);
        vertex(vc, pose, px[1], py[1], pz[1], 0f, 1f, r, g, b);
        vertex(vc, pose, px[0], py[0], pz[0], 0f, 0f, r, g, b);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose,
                               float x, float y, float z, float u, float v,
                               float r, float g, float b) {
        // Every vertex uses alpha 0.8 and the same normal, so the back face reuses the front's
        // normal.
        vc.m_252986_(pose.m_252922_(), x, y, z)
                .m_85950_(r, g, b, 0.8f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(pose.m_252943_(), 0f, 0f, -1f)
                .m_5752_();
    }
}
