// Stand-in for Minecraft's CubeListBuilder: only the members un_origin calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** Collects boxes with the texture offset and mirror flag current when each is added. */
public class CubeListBuilder {
    public final List<Cube> cubes = new ArrayList<>();
    private int u, v;
    private boolean mirror;

    /** A box: origin, size, growth, texture offset, mirrored. */
    public record Cube(float x, float y, float z, float w, float h, float d, float grow, int u, int v, boolean mirror) {}

    /** create */
    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }

    /** texOffs */
    public CubeListBuilder m_171514_(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    /** mirror */
    public CubeListBuilder m_171480_() { return m_171555_(true); }

    /** mirror(boolean) */
    public CubeListBuilder m_171555_(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    /** addBox */
    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) {
        return m_171488_(x, y, z, w, h, d, CubeDeformation.f_171458_);
    }

    /** addBox with a deformation */
    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation def) {
        cubes.add(new Cube(x, y, z, w, h, d, def.grow, u, v, mirror));
        return this;
    }
}
