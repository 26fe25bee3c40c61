// Stand-in for Minecraft's Tag: only the members un_origin calls.
package net.minecraft.nbt;

public interface Tag {
    Tag m_6426_();
}
