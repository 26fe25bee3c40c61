// Stand-in for Minecraft's CubeDeformation: only the members un_origin calls.
package net.minecraft.client.model.geom.builders;

/** How far a cube grows on each side. */
public class CubeDeformation {
    public static final CubeDeformation f_171458_ = new CubeDeformation(0); // NONE
    public final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }
}
