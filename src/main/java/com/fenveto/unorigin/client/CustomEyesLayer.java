/*
 * Overlays two small coloured rectangles on a player's head for players whose power id is cached
 * in ClientEyeCache. The layer method returns early for players with no power, invisible players
 * and AM players. Otherwise it resolves a colour and reads per-player style, size, visibility and
 * offset values from the player's CompoundTag, clamping each one. It then applies the parent
 * model's f_102808_ part transform and has quad emit each eye as a two-sided rectangle through
 * vertex. intOr and clamp guard every tag read, so a missing tag or out-of-range values fall back
 * to defaults or bounds.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class CustomEyesLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Indexed by EyeStyle after it is clamped to 0..2, so any stored value selects one of these
     * three textures.
     */
    private static final ResourceLocation[] STYLES = {
            new ResourceLocation("un_origin", "textures/gui/eye_sharp.png"),
            new ResourceLocation("un_origin", "textures/gui/eye_round.png"),
            new ResourceLocation("un_origin", "textures/gui/eye_ring.png")
    };

    /**
     * Keyed by the power id string from ClientEyeCache; it is filled once in the static block and
     * only read afterwards. Ids not listed here fall back to white through getOrDefault.
     */
    private static final Map<String, Integer> DEFAULTS = new HashMap<>();
    static {
        DEFAULTS.put("ability_gauging",  0xFFDA8A);
        DEFAULTS.put("barrier",          0xFFD800);
        DEFAULTS.put("conjure_disks",    0xE32400);
        DEFAULTS.put("contact_shred",    0xEBAC36);
        DEFAULTS.put("demon_claw",       0xC8102E);
        DEFAULTS.put("dizzy_punch",      0xDB663F);
        DEFAULTS.put("energy_discharge", 0xFF0000);
        DEFAULTS.put("explosion",        0x873D30);
        DEFAULTS.put("flame_claw",       0xDE3400);
        DEFAULTS.put("healing",          0x51DB53);
        DEFAULTS.put("heat_palm",        0x22CFFF);
        DEFAULTS.put("hydrofreeze",      0x00FF87);
        DEFAULTS.put("hypnosis",         0xB04E31);
        DEFAULTS.put("illumination",     0xFAA038);
        DEFAULTS.put("lightning",        0x3FB0FF);
        DEFAULTS.put("needles",          0xCDF780);
        DEFAULTS.put("nightmare",        0xE3C700);
        DEFAULTS.put("phase_shift",      0x29DBCF);
        DEFAULTS.put("regeneration",     0x007F0E);
        DEFAULTS.put("rock_arm",         0xB58A26);
        DEFAULTS.put("shadow_flame",     0x7200E6);
        DEFAULTS.put("speed",            0xFCFF33);
        DEFAULTS.put("stone_skin",       0x9358F9);
        DEFAULTS.put("strong_kick",      0x21A58B);
        DEFAULTS.put("strong_punch",     0x278C57);
        DEFAULTS.put("predator",         0xE89410);
        DEFAULTS.put("whirlwind",        0xEBF0F5);
        DEFAULTS.put("time_manipulation",0xFF6FC0);
        DEFAULTS.put("catalyst_ray",     0xE8D53A);
        DEFAULTS.put("armor_suit",       0x4FA8FF);
        DEFAULTS.put("vine_barrier",     0x7CE06A);
        DEFAULTS.put("explosive_missile", 0xFF7A3C);
        DEFAULTS.put("homing_explosive_missile", 0xFF5A2A);
        DEFAULTS.put("blizzard",         0x9FE8FF);
        DEFAULTS.put("livewire",         0xC8FF5A);
        DEFAULTS.put("arcroot",          0xBFE84A);
        DEFAULTS.put("warhead",          0xC8CDD4);
        DEFAULTS.put("fusework",         0xD98A4A);
        DEFAULTS.put("missile_punch",    0xFFB347);
        DEFAULTS.put("hand_blade",       0xF0D060);
        DEFAULTS.put("spikes",           0xBF7FFF);
        DEFAULTS.put("crescent_slash",   0x7FD4FF);
        DEFAULTS.put("quick_strike",     0xFF9040);
        DEFAULTS.put("arcane_shot",      0xB07FE8);
        DEFAULTS.put("missiles",         0xFF7050);
        DEFAULTS.put("conjure_vines",    0x3DE05A);
        DEFAULTS.put("energy_conduit",   0x6ED8E8);
        DEFAULTS.put("phantom_push",     0x59C8FF);
        DEFAULTS.put("phantom_fist",     0x4FE0E8);
        DEFAULTS.put("tremor",           0xD8A855);
        DEFAULTS.put("spectral_claw",    0x9B4FD8);
        DEFAULTS.put("umbral_shift",     0x8A5CE8);
        DEFAULTS.put("azure_storm",      0x4FA8E8);
        DEFAULTS.put("arachnid",         0xD84A5F);
    }

    /**
     * Every eye vertex gets this fixed value; the packedLight argument is not used.
     */
    private static final int FULL_BRIGHT = 15728880;

    public CustomEyesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                         AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                         float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        // Skip players without a power, invisible players and AM
        String power = ClientEyeCache.get(player.m_20148_());
        // All three early returns happen before any pose change, so no rendering state is touched
        // for skipped players.
        if (power.isEmpty()) return;
        if (player.m_20145_()) return;
        if (ClientSettingsCache.isAM(player.m_20148_())) return;

        // t may be null; every read goes through intOr, which then returns the given default.
        CompoundTag t = ClientSettingsCache.getTag(player.m_20148_());

        // Color: custom eye hex > general custom color > power default.
        int color = ClientSettingsCache.getEyeColor(player.m_20148_());
        if (color == -1) color = ClientSettingsCache.getColor(player.m_20148_());
        // Example: with no eye colour and no general colour, power "healing" gives 0x51DB53, while
        // an id missing from DEFAULTS gives 0xFFFFFF.
        if (color == -1) color = DEFAULTS.getOrDefault(power, 0xFFFFFF);

        // Clamping keeps the STYLES index in range: a stored 7 becomes 2 and -1 becomes 0.
        int style = clamp(intOr(t, "EyeStyle", 0), 0, 2);
        // Defaults: 2 px wide, 1 px tall, at eye height (y -4..-3).
        int w   = clamp(intOr(t, "EyeW", 2), 1, 4);
        int h   = clamp(intOr(t, "EyeH", 1), 1, 3);
        // Both eyes on by default.
        boolean leftOn  = intOr(t, "EyeL", 1) == 1;
        boolean rightOn = intOr(t, "EyeR", 1) == 1;
        // Offsets are in model pixels and limited to ±4; each is divided by 16 with the rest of
        // the coordinates below.
        int rxOff = clamp(intOr(t, "EyeRX", 0), -4, 4);
        int ryOff = clamp(intOr(t, "EyeRY", 0), -4, 4);
        int lxOff = clamp(intOr(t, "EyeLX", 0), -4, 4);
        int lyOff = clamp(intOr(t, "EyeLY", 0), -4, 4);

        // Example: 0x51DB53 gives r = 81/255 ≈ 0.318, g = 219/255 ≈ 0.859, b = 83/255 ≈ 0.325.
        float r = ((color >> 16) & 0xFF) / 255f, g = ((color >> 8) & 0xFF) / 255f, b = (color & 0xFF) / 255f;

        poseStack.m_85836_();
        // Applies the head part's transform so the eye coordinates below, in sixteenths, follow
        // the head as it moves.
        this.m_117386_().f_102808_.m_104299_(poseStack);

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110488_(STYLES[style]));
        // Both eyes use this same depth; only x and y vary between them.
        float z = -0.296875f;

        if (rightOn) {
            // Right eye: ends at x = -1 and extends w px outward.
            float x1 = (-1 - w + rxOff) / 16f, x2 = (-1 + rxOff) / 16f;
            // Height grows from y1 downward in y: with h = 3 and ryOff = -4, y runs from -8/16 to
            // -5/16.
            float y1 = (-4 + ryOff) / 16f,   y2 = y1 + h / 16f;
            quad(poseStack, vc, x1, y1, x2, y2, z, r, g, b);
        }
        if (leftOn) {
            // Left eye: mirrored, starts at x = 1 and extends w px outward.
            float x1 = (1 + lxOff) / 16f,  x2 = x1 + w / 16f;
            float y1 = (-4 + lyOff) / 16f, y2 = y1 + h / 16f;
            quad(poseStack, vc, x1, y1, x2, y2, z, r, g, b);
        }

        poseStack.m_85849_();
    }

    /**
     * Writes eight vertices: the rectangle once in the order (x1,y1), (x1,y2), (x2,y2), (x2,y1),
     * then the same four corners in reverse order with matching UVs.
     */
    private static void quad(PoseStack ps, VertexConsumer vc,
                             float x1, float y1, float x2, float y2, float z, float r, float g, float b) {
        PoseStack.Pose pose = ps.m_85850_();
        vertex(vc, pose, x1, y1, z, 0f, 0f, r, g, b);
        vertex(vc, pose, x1, y2, z, 0f, 1f, r, g, b);
        vertex(vc, pose, x2, y2, z, 1f, 1f, r, g, b);
        vertex(vc, pose, x2, y1, z, 1f, 0f, r, g, b);
        // back face so the eye reads from any angle
        vertex(vc, pose, x2, y1, z, 1f, 0f, r, g, b);
        vertex(vc, pose, x2, y2, z, 1f, 1f, r, g, b);
        vertex(vc, pose, x1, y2, z, 0f, 1f, r, g, b);
        vertex(vc, pose, x1, y1, z, 0f, 0f, r, g, b);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z,
                               float u, float v, float r, float g, float b) {
        // Alpha is fixed at 1.0, and every vertex, front or back face, gets the same (0, 0, -1)
        // normal transformed by the pose's normal matrix.
        vc.m_252986_(pose.m_252922_(), x, y, z)
                .m_85950_(r, g, b, 1.0f).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, -1.0F).m_5752_();
    }

    // 99 = any numeric tag type
    private static int intOr(CompoundTag t, String key, int def) {
        // Returns def when the tag is null, the key is absent or the value is not numeric;
        // otherwise the stored number is used unclamped, so callers clamp it.
        return (t != null && t.m_128425_(key, 99)) ? t.m_128451_(key) : def;
    }
    /**
     * Keeps lo ≤ result ≤ hi when lo ≤ hi; for example clamp(-7, -4, 4) = -4 and clamp(9, 1, 4) =
     * 4.
     */
    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }
}
