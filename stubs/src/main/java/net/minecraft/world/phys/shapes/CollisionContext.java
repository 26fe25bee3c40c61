// Stand-in for Minecraft's CollisionContext: only the members un_origin calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext m_82749_() { return new CollisionContext() {}; }
}
