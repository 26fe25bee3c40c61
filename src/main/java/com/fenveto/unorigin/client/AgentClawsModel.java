/*
 * Defines the mesh for the claws layer, a HumanoidModel whose only visible geometry is on the two
 * arms. Each arm has a 5×9×5 forearm box and four zero-depth claw planes hanging below it.
 * createLayer builds that mesh on a 32×32 texture, and AgentRenderer registers it under
 * AgentClawsLayer.CLAWS_LAYER.
 */
package com.fenveto.unorigin.client;

import com.fenveto.unorigin.entity.AgentEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class AgentClawsModel extends HumanoidModel<AgentEntity> {

    public AgentClawsModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The head, hat, body and leg parts are empty but must exist, because the HumanoidModel
        // constructor looks them up by name.
        root.m_171599_("head",    CubeListBuilder.m_171558_(), PartPose.m_171419_(0, 0, 0));
        root.m_171599_("hat",     CubeListBuilder.m_171558_(), PartPose.m_171419_(0, 0, 0));
        root.m_171599_("body",    CubeListBuilder.m_171558_(), PartPose.m_171419_(0, 0, 0));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9f, 12f, 0));
        root.m_171599_("left_leg",  CubeListBuilder.m_171558_(), PartPose.m_171419_( 1.9f, 12f, 0));

        // Right arm: forearm box plus four claw planes below it
        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-3.5f, 1.5f, -2.5f, 5f, 9f, 5f)
                .m_171514_(20, 0).m_171481_(-3.5f, 10.5f, -2.5f, 3f, 5f, 0f)
                .m_171514_(20, 10).m_171481_(-3.5f, 10.5f, -0.75f, 3f, 5f, 0f)
                .m_171514_(20, 20).m_171481_(-3.5f, 10.5f, 0.75f, 3f, 5f, 0f)
                .m_171514_(23, 5).m_171480_().m_171481_(-3.5f, 10.5f, 2.5f, 3f, 5f, 0f).m_171555_(false),
                PartPose.m_171419_(-5f, 2f, 0f));

        // Left arm: forearm box plus four claw planes below it
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(0, 14).m_171481_(-1.5f, 1.5f, -2.5f, 5f, 9f, 5f)
                .m_171514_(23, 15).m_171481_(0.5f, 10.5f, -2.5f, 3f, 5f, 0f)
                .m_171514_(20, 25).m_171480_().m_171481_(0.5f, 10.5f, -0.75f, 3f, 5f, 0f).m_171555_(false)
                .m_171514_(26, 0).m_171481_(0.5f, 10.5f, 0.75f, 3f, 5f, 0f)
                .m_171514_(26, 10).m_171481_(0.5f, 10.5f, 2.5f, 3f, 5f, 0f),
                PartPose.m_171419_(5f, 2f, 0f));

        // The UV offsets above, up to (26, 10), must fit inside this 32×32 texture.
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }
}
