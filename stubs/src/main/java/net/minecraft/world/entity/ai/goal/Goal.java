// Stand-in for Minecraft's Goal: only the members un_origin calls.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    /** Whether the goal may start now. */
    public abstract boolean m_8036_();

    /** Whether a running goal goes on. */
    public boolean m_8045_() { return m_8036_(); }

    public void m_8056_() {}

    public void m_8041_() {}

    public void m_8037_() {}
}
