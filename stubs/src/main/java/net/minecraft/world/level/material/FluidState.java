// Stand-in for Minecraft's FluidState: only the members un_origin calls.
package net.minecraft.world.level.material;

/** Empty, or the named fluid (water, lava) a block holds. */
public class FluidState {
    public static final FluidState f_76143_ = new FluidState("empty");
    private final String fluid;

    public FluidState(String fluid) { this.fluid = fluid; }

    public boolean m_76178_() { return this == f_76143_; }
    public boolean m_76170_() { return !m_76178_(); }
    @Override public String toString() { return fluid; }
}
