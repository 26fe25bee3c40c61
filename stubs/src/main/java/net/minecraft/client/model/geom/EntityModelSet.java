// Stand-in for Minecraft's EntityModelSet: only the members un_origin calls.
package net.minecraft.client.model.geom;

import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The registered layer definitions; vanilla layers not registered here bake as a plain humanoid. */
public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots;

    public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> roots) {
        this.roots = roots;
    }

    /** bakeLayer */
    public ModelPart m_171103_(ModelLayerLocation location) {
        LayerDefinition def = roots.get(location);
        if (def == null && !location.model().m_135827_().equals("minecraft")) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        if (def == null) def = LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0), 64, 64);
        return def.m_171564_();
    }
}
