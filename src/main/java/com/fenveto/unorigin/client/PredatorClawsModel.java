/*
 * Wraps a model part tree as a plain humanoid model for client players, adding nothing beyond the
 * superclass.
 */
package com.fenveto.unorigin.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;

public class PredatorClawsModel extends HumanoidModel<AbstractClientPlayer>{
    public PredatorClawsModel(ModelPart root){super(root);}
}
