package com.fenveto.unorigin.client;

import com.fenveto.unorigin.entity.ValerieEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Humanoid claw model for Valerie, baked from the
 * {@link AgentClawsLayer#CLAWS_LAYER} model layer definition.
 */
public class ValerieClawsModel extends HumanoidModel<ValerieEntity> {

    /**
     * The root must contain every part that HumanoidModel looks up by name.
     */
    public ValerieClawsModel(ModelPart root) {
        super(root);
    }
}
