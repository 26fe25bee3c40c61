/*
 * Defines and builds three humanoid armour models for a school uniform: chest, legs and boots. One
 * shared builder always creates the seven humanoid parts, gives cubes only to the parts its flags
 * enable, and applies the inflation passed to it. Layer definitions are registered on
 * RegisterLayerDefinitions. The models are then created on AddLayers from those same locations and
 * stored in public static fields.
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

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD,
                        value = Dist.CLIENT)
public class SchoolUniformArmorModel {

    public static final ModelLayerLocation CHEST_LAYER = new ModelLayerLocation(
            new ResourceLocation("un_origin", "school_uniform_chest"), "main");
    public static final ModelLayerLocation LEGS_LAYER = new ModelLayerLocation(
            new ResourceLocation("un_origin", "school_uniform_legs"), "main");
    public static final ModelLayerLocation BOOTS_LAYER = new ModelLayerLocation(
            new ResourceLocation("un_origin", "school_uniform_boots"), "main");

    /**
     * Null until AddLayers has fired, and replaced each time it fires, so armour rendering must
     * not read these before then.
     */
    public static HumanoidModel<LivingEntity> chestModel;
    public static HumanoidModel<LivingEntity> legsModel;
    public static HumanoidModel<LivingEntity> bootsModel;

    /**
     * Every part is added even when hidden, because HumanoidModel looks its children up by these
     * names; a false flag leaves that part as an empty cube list. Inflation grows each cube on
     * every side, so the 8x12x4 body at 0.50 becomes 9x13x5.
     */
    private static LayerDefinition createLayer(
            boolean showBody, boolean showArms, boolean showLegs, float inflate) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation deform = new CubeDeformation(inflate);

        // Head and hat never get cubes in any of the three layers.
        root.m_171599_("head",     CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        root.m_171599_("hat",      CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Body is a plain 8x12x4 box
        root.m_171599_("body",
                showBody
                        ? CubeListBuilder.m_171558_().m_171514_(16, 16)
                        .m_171488_(-4F, 0F, -2F, 8F, 12F, 4F, deform)
                        : CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Arm boxes are placed relative to their pivots. The right arm's x of -3 to 1 around -5
        // covers -8 to -4, and the left arm's -1 to 3 around 5 covers 4 to 8, on either side of
        // the body's -4 to 4.
        root.m_171599_("right_arm",
                showArms
                        ? CubeListBuilder.m_171558_().m_171514_(40, 16)
                        .m_171488_(-3.0F, -2.0F, -2F, 4F, 12F, 4F, deform)
                        : CubeListBuilder.m_171558_(),
                PartPose.m_171419_(-5.0F,  2.0F, 0.0F));

        // Uses the same texture offset (40, 16) as the right arm, with an extra m_171480_ in the
        // chain; the left leg does the same with (0, 16).
        root.m_171599_("left_arm",
                showArms
                        ? CubeListBuilder.m_171558_().m_171514_(40, 16).m_171480_()
                        .m_171488_(-1.0F, -2.0F, -2F, 4F, 12F, 4F, deform)
                        : CubeListBuilder.m_171558_(),
                PartPose.m_171419_( 5.0F,  2.0F, 0.0F));

        // Leg pivots sit at y 12, where the body box ends, and at x ±1.9, so the right leg covers
        // x -3.9 to 0.1 and the left leg -0.1 to 3.9.
        root.m_171599_("right_leg",
                showLegs
                        ? CubeListBuilder.m_171558_().m_171514_(0, 16)
                        .m_171488_(-2F, 0F, -2F, 4F, 12F, 4F, deform)
                        : CubeListBuilder.m_171558_(),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));

        root.m_171599_("left_leg",
                showLegs
                        ? CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_()
                        .m_171488_(-2F, 0F, -2F, 4F, 12F, 4F, deform)
                        : CubeListBuilder.m_171558_(),
                PartPose.m_171419_( 1.9F, 12.0F, 0.0F));

        // The UV offsets above are read against this 64 by 32 texture size.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    /**
     * Chest and legs both carry a body box, inflated 0.50 and 0.35, so when worn together the two
     * boxes never share a surface; boots at 0.65 enclose the 0.35 leg boxes of the legs layer.
     */
    @SubscribeEvent
    public static void onLayerDefs(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Chest: body and arms.
        event.registerLayerDefinition(CHEST_LAYER, () -> createLayer(true, true, false, 0.50f));
        // Legs: body and legs.
        event.registerLayerDefinition(LEGS_LAYER, () -> createLayer(true, false, true, 0.35f));
        // Boots: legs only.
        event.registerLayerDefinition(BOOTS_LAYER, () -> createLayer(false, false, true, 0.65f));
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Each model is made from the part looked up for its layer location, so these three
        // locations must match the ones registered in onLayerDefs.
        chestModel = new HumanoidModel<>(event.getEntityModels().m_171103_(CHEST_LAYER));
        legsModel  = new HumanoidModel<>(event.getEntityModels().m_171103_(LEGS_LAYER));
        bootsModel = new HumanoidModel<>(event.getEntityModels().m_171103_(BOOTS_LAYER));
    }
}
