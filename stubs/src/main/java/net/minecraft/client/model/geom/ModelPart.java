// Stand-in for Minecraft's ModelPart: only the members un_origin calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A baked part: pose, boxes and named children. Renders each box as six quads. */
public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_; // x, y, z (pixels)
    public float f_104203_, f_104204_, f_104205_; // xRot, yRot, zRot (radians)
    public boolean f_104207_ = true;               // visible
    private final List<CubeListBuilder.Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<CubeListBuilder.Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** getChild */
    public ModelPart m_171324_(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    /** loadPose */
    public void m_171322_(PartPose pose) {
        f_104200_ = pose.x();
        f_104201_ = pose.y();
        f_104202_ = pose.z();
        f_104203_ = pose.xRot();
        f_104204_ = pose.yRot();
        f_104205_ = pose.zRot();
    }

    /** copyFrom */
    public void m_104315_(ModelPart other) {
        m_171322_(new PartPose(other.f_104200_, other.f_104201_, other.f_104202_, other.f_104203_, other.f_104204_, other.f_104205_));
    }

    /** translateAndRotate */
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16.0f, f_104201_ / 16.0f, f_104202_ / 16.0f);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }

    /** render with a colour */
    public void m_104306_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_) return;
        pose.m_85836_();
        m_104299_(pose);
        Matrix4f m = pose.m_85850_().m_252922_();
        for (CubeListBuilder.Cube c : cubes) {
            float x0 = (c.x() - c.grow()) / 16, y0 = (c.y() - c.grow()) / 16, z0 = (c.z() - c.grow()) / 16;
            float x1 = (c.x() + c.w() + c.grow()) / 16, y1 = (c.y() + c.h() + c.grow()) / 16, z1 = (c.z() + c.d() + c.grow()) / 16;
            for (int corner = 0; corner < 24; corner++) {
                // 6 faces x 4 corners; each face fixes one axis at its min or max
                int face = corner / 4, k = corner % 4, axis = face / 2;
                boolean s = (k == 1 || k == 2), t = k >= 2, hi = face % 2 == 1;
                float x = axis == 0 ? (hi ? x1 : x0) : (s ? x1 : x0);
                float y = axis == 1 ? (hi ? y1 : y0) : (axis == 0 ? (s ? y1 : y0) : (t ? y1 : y0));
                float z = axis == 2 ? (hi ? z1 : z0) : (t ? z1 : z0);
                // Every vertex gets texture coordinates 0,0 and an unturned face normal, unlike
                // Minecraft, whose ModelPart maps each face onto the skin from the cube's texture
                // offset, mirror flag and texture size, and turns normals by the pose's normal
                // matrix.
                vc.m_252986_(m, x, y, z).m_85950_(r, g, b, a).m_7421_(0, 0).m_86008_(overlay).m_85969_(light)
                    .m_5601_(axis == 0 ? (hi ? 1 : -1) : 0, axis == 1 ? (hi ? 1 : -1) : 0, axis == 2 ? (hi ? 1 : -1) : 0).m_5752_();
            }
        }
        for (ModelPart child : children.values()) child.m_104306_(pose, vc, light, overlay, r, g, b, a);
        pose.m_85849_();
    }
}
