// Stand-in for Minecraft's PartPose: only the members un_origin calls.
package net.minecraft.client.model.geom;

/** A part's pivot offset and rotation. */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose f_171404_ = new PartPose(0, 0, 0, 0, 0, 0); // ZERO

    /** offset */
    public static PartPose m_171419_(float x, float y, float z) {
        return new PartPose(x, y, z, 0, 0, 0);
    }
}
