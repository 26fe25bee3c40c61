// Stand-in for Minecraft's SoundInstance: only the members un_origin calls.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {}
