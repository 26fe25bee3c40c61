// Stand-in for Minecraft's PlayerModel: only the members un_origin calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

/** A humanoid model with wide or slim arms. */
public class PlayerModel<T extends net.minecraft.world.entity.LivingEntity> extends HumanoidModel<T> {
    public final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
    }
}
