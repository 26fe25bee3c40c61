// Stand-in for Minecraft's SpriteSet: only the members un_origin calls.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    /** get: the sprite for this point of the particle's life */
    TextureAtlasSprite m_5819_(int age, int lifetime);
}
