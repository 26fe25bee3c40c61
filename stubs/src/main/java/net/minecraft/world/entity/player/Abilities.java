// Stand-in for Minecraft's Abilities: only the members un_origin calls (reached through Player.m_150110_).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_;        // invulnerable
    public boolean f_35935_;        // flying
    public boolean f_35936_;        // mayfly
    public boolean f_35937_;        // instabuild
    public boolean f_35938_ = true; // mayBuild
    private float flyingSpeed = 0.05f;

    public float m_35942_() { return flyingSpeed; }
    public void m_35943_(float speed) { flyingSpeed = speed; }
}
