/*
 * Defines twelve client-side humanoid armour meshes from the LAYERS table and publishes each one
 * as a static HumanoidModel field. On the mod event bus, the layer-definition event registers one
 * location per table row, with a supplier that builds that row's mesh through createLayer and
 * cubes. The later add-layers event turns each location into a HumanoidModel and copies it into
 * its named field. Rows, locations and fields are tied only by array index, so the table order and
 * the assignments in onAddLayers must change together.
 */
package com.fenveto.unorigin.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The armour meshes of the cosmetic outfits and the joker mask, defined on the mod bus and built
 * once layer definitions are available, the way SchoolUniformArmorModel does for the uniform.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD,
                        value = Dist.CLIENT)
public class CosmeticArmorModels {

    /** These stay null until onAddLayers runs; the items fall back to the vanilla model until then. */
    public static HumanoidModel<LivingEntity> chestModel;
    /**
     * Its row also turns on the body part, so this leg model carries a body box as well as both
     * legs.
     */
    public static HumanoidModel<LivingEntity> legsModel;
    public static HumanoidModel<LivingEntity> bootsModel;
    public static HumanoidModel<LivingEntity> girlChestModel;
    public static HumanoidModel<LivingEntity> girlLegsModel;
    /**
     * Its row shows the left arm but not the right one, so only one sleeve gets a box.
     */
    public static HumanoidModel<LivingEntity> oneShoulderChestModel;
    public static HumanoidModel<LivingEntity> tightChestModel;
    public static HumanoidModel<LivingEntity> tightLegsModel;
    public static HumanoidModel<LivingEntity> tightBootsModel;
    /**
     * Its row is the only one that turns on body, both arms and the legs together, so the coat
     * also covers the legs.
     */
    public static HumanoidModel<LivingEntity> trenchChestModel;
    /**
     * Its row, like the mask row below it, shows only the head, with the largest inflation in the
     * table.
     */
    public static HumanoidModel<LivingEntity> emberHatModel;
    public static HumanoidModel<LivingEntity> slimMaskModel;

    /** Layer name, then which parts get cubes: head, body, right arm, left arm, legs; then the inflation. */
    private static final Object[][] LAYERS = {
            {"outfit_chest", false, true, true, true, false, 0.50f},
            {"outfit_legs", false, true, false, false, true, 0.35f},
            {"outfit_boots", false, false, false, false, true, 0.65f},
            {"outfit_girl_chest", false, true, true, true, false, 0.40f},
            {"outfit_girl_legs", false, true, false, false, true, 0.30f},
            {"outfit_one_shoulder_chest", false, true, false, true, false, 0.45f},
            {"outfit_tight_chest", false, true, true, true, false, 0.10f},
            {"outfit_tight_legs", false, true, false, false, true, 0.10f},
            {"outfit_tight_boots", false, false, false, false, true, 0.15f},
            {"outfit_trench_chest", false, true, true, true, true, 0.60f},
            {"outfit_ember_hat", true, false, false, false, false, 0.75f},
            {"outfit_slim_mask", true, false, false, false, false, 0.10f},
    };

    /**
     * Registration and lookup both call this with the same row index, so both build the same
     * location: for row 0 that is namespace un_origin, path outfit_chest, layer main.
     */
    private static ModelLayerLocation layer(int i) {
        // The cast needs column 0 of every row to hold a String, or it throws ClassCastException.
        return new ModelLayerLocation(new ResourceLocation("un_origin", (String) LAYERS[i][0]), "main");
    }

    /**
     * A shown part passes u and v to m_171514_, calls m_171480_ when mirror is set, and then
     * passes the corner, the size and a CubeDeformation of inflate to m_171488_.
     */
    private static CubeListBuilder cubes(boolean shown, int u, int v, boolean mirror,
                                         float x, float y, float z, float w, float h, float d, float inflate) {
        // A hidden part still gets a builder, so the part exists under its name, but the m_171488_
        // call that takes the dimensions is skipped.
        if (!shown) return CubeListBuilder.m_171558_();
        CubeListBuilder b = CubeListBuilder.m_171558_().m_171514_(u, v);
        // The builder returned by the mirror call is kept, and the chain continues from it.
        if (mirror) b = b.m_171480_();
        return b.m_171488_(x, y, z, w, h, d, new CubeDeformation(inflate));
    }

    /** All six humanoid parts are always added, because HumanoidModel looks each one up by name. */
    private static LayerDefinition createLayer(Object[] spec) {
        // The column is unboxed as a Float, so the table must hold float literals (0.50f and not
        // 0.50). For the chest row f is 0.5, and every shown part gets that same inflation.
        float f = (Float) spec[6];
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", cubes((Boolean) spec[1], 0, 0, false, -4F, -8F, -4F, 8F, 8F, 8F, f),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // The hat part ignores the row and never receives cubes, so no table entry can give the
        // overlay layer any geometry.
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        root.m_171599_("body", cubes((Boolean) spec[2], 16, 16, false, -4F, 0F, -2F, 8F, 12F, 4F, f),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // The right arm's box starts at x -3 around a pivot at x -5. The left arm below mirrors it
        // with x -1 and a pivot at x +5.
        root.m_171599_("right_arm", cubes((Boolean) spec[3], 40, 16, false, -3F, -2F, -2F, 4F, 12F, 4F, f),
                PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", cubes((Boolean) spec[4], 40, 16, true, -1F, -2F, -2F, 4F, 12F, 4F, f),
                PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // Both legs read column 5, so a row can show both legs or neither, never just one.
        root.m_171599_("right_leg", cubes((Boolean) spec[5], 0, 16, false, -2F, 0F, -2F, 4F, 12F, 4F, f),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", cubes((Boolean) spec[5], 0, 16, true, -2F, 0F, -2F, 4F, 12F, 4F, f),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    /**
     * Registers a supplier and not a finished mesh, so createLayer runs only when the event's
     * consumer asks for it.
     */
    @SubscribeEvent
    public static void onLayerDefs(EntityRenderersEvent.RegisterLayerDefinitions event) {
        for (int i = 0; i < LAYERS.length; i++) {
            // The row is copied into a local because the lambda cannot capture the changing loop
            // variable i, and each supplier must keep its own row.
            Object[] spec = LAYERS[i];
            event.registerLayerDefinition(layer(i), () -> createLayer(spec));
        }
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Built as a raw array because Java cannot create an array of a generic type, so the
        // assignment is unchecked.
        HumanoidModel<LivingEntity>[] m = new HumanoidModel[LAYERS.length];
        for (int i = 0; i < LAYERS.length; i++) {
            // layer(i) rebuilds the same location that onLayerDefs registered for this index, so
            // each model comes from its own row's mesh.
            m[i] = new HumanoidModel<>(event.getEntityModels().m_171103_(layer(i)));
        }
        // The indices follow the LAYERS order: m[5], for example, is outfit_one_shoulder_chest.
        // Reordering the table without updating these lines would put a mesh in the wrong field.
        chestModel = m[0];
        legsModel = m[1];
        bootsModel = m[2];
        girlChestModel = m[3];
        girlLegsModel = m[4];
        oneShoulderChestModel = m[5];
        tightChestModel = m[6];
        tightLegsModel = m[7];
        tightBootsModel = m[8];
        trenchChestModel = m[9];
        emberHatModel = m[10];
        slimMaskModel = m[11];
    }
}
